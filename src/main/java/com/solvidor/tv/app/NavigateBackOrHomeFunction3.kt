/*
 * Wraps a NavHostController in a no-argument callback that passes it to navigateBackOrHome on each
 * call.
 */
package com.solvidor.tv.app

import androidx.navigation.NavHostController

private class NavigateBackOrHomeFunction3(private val navController: NavHostController) : () -> Unit {
    override fun invoke() = navigateBackOrHome(navController)
}
