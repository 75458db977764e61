/*
 * Wraps a creator lambda as a ViewModelProvider.Factory that returns its result for whatever class
 * is requested.
 */
package com.solvidor.tv.core.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SimpleViewModelFactory<T : ViewModel>(
    private val creator: () -> T,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = creator() as VM
}
