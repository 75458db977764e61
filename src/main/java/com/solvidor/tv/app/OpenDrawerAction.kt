/*
 * Wraps openDrawer, with the scope and drawer state it needs, as a no-argument callback.
 */
package com.solvidor.tv.app

import androidx.compose.material3.DrawerState

import kotlinx.coroutines.CoroutineScope

internal class OpenDrawerAction(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() = openDrawer(drawerScope, drawerState)
}
