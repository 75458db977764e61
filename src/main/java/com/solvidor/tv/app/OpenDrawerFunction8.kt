/*
 * Captures a coroutine scope and a DrawerState so a no-argument callback can pass both to
 * openDrawer on each call.
 */
package com.solvidor.tv.app

import androidx.compose.material3.DrawerState
import kotlinx.coroutines.CoroutineScope

private class OpenDrawerFunction8(
    private val drawerScope: CoroutineScope,
    private val drawerState: DrawerState,
) : () -> Unit {
    override fun invoke() = openDrawer(drawerScope, drawerState)
}
