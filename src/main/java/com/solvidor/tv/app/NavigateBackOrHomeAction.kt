/*
 * Wraps navigateBackOrHome for the given controller as a no-argument callback.
 */
package com.solvidor.tv.app

import androidx.navigation.NavHostController

internal class NavigateBackOrHomeAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() = navigateBackOrHome(navController)
}
