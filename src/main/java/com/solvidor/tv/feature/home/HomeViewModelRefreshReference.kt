/*
 * Gives a view model's refresh as a () -> Unit bound to that instance.
 */
package com.solvidor.tv.feature.home

internal val HomeViewModel.refreshRef: () -> Unit
    get() = this::refresh
