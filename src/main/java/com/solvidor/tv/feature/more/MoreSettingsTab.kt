/*
 * The five tabs the settings screen can switch between.
 */
package com.solvidor.tv.feature.more

internal enum class MoreSettingsTab {
    NAVIGATION,
    NOTIFICATIONS,
    AGE_RATINGS,
    SERVICES,
    ABOUT,
}
