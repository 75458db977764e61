/*
 * Wraps the drawer body in an object that holds every value drawerContent needs and forwards them,
 * together with the Composer and change flags, when Compose invokes it as content. The plain
 * fields are fixed at construction, so drawerContent sees a different destination, title or flag
 * only through a new instance. The MutableState, State and DrawerState fields are shared objects,
 * so changes to them stay visible through the same instance.
 */
package com.solvidor.tv.app

import android.content.Context

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController

import com.solvidor.tv.core.data.AppContainer
import com.solvidor.tv.core.ui.AppStrings

import kotlinx.coroutines.CoroutineScope

/**
 * Drawer body carried as a (Composer, Int) -> Unit object, so it can be passed where composable
 * content is expected.
 */
internal class AppDrawerContent(
    private val drawerState: DrawerState,
    private val strings: AppStrings,
    private val destination: NavDestination?,
    private val controller: NavHostController,
    private val drawerScope: CoroutineScope,
    private val isCompact: Boolean,
    private val items: List<AppRoute>,
    private val title: String?,
    private val showBack: Boolean,
    private val showDrawer: Boolean,
    private val isTv: Boolean,
    private val currentTab: MutableState<String?>,
    private val container: AppContainer,
    private val backStack: State<NavBackStackEntry?>,
    private val context: Context,
) : (Composer, Int) -> Unit {
    /**
     * Arguments go in the order drawerContent declares them, with composer and changed appended
     * last.
     */
    override fun invoke(composer: Composer, changed: Int) = drawerContent(
        drawerState,
        strings,
        destination,
        controller,
        drawerScope,
        isCompact,
        items,
        title,
        showBack,
        showDrawer,
        isTv,
        currentTab,
        container,
        backStack,
        context,
        composer,
        changed,
    )
}
