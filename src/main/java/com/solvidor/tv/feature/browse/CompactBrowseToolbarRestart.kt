package com.solvidor.tv.feature.browse

import androidx.compose.runtime.Composer

import com.solvidor.tv.core.ui.AppStrings

/** Holds the browse toolbar's arguments and shows the toolbar again with them when invoked. */
class CompactBrowseToolbarRestart(
    @JvmField val showContentType: Boolean,
    @JvmField val showSections: Boolean,
    @JvmField val showGenres: Boolean,
    @JvmField val typeLabel: String,
    @JvmField val sectionLabel: String,
    @JvmField val genreLabel: String,
    @JvmField val typeActive: Boolean,
    @JvmField val sectionActive: Boolean,
    @JvmField val genreActive: Boolean,
    @JvmField val hasActiveFilters: Boolean,
    @JvmField val onOpenContentType: Function0<*>,
    @JvmField val onOpenSections: Function0<*>,
    @JvmField val onOpenGenres: Function0<*>,
    @JvmField val onReset: Function0<*>,
    @JvmField val strings: AppStrings,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
) : (Composer, Int) -> Any? {

    /**
     * changed and changed1 are fixed at construction, while force comes from each invocation.
     */
    override fun invoke(composer: Composer, force: Int): Any? =
        compactBrowseToolbarRestart(
            showContentType,
            showSections,
            showGenres,
            typeLabel,
            sectionLabel,
            genreLabel,
            typeActive,
            sectionActive,
            genreActive,
            hasActiveFilters,
            onOpenContentType,
            onOpenSections,
            onOpenGenres,
            onReset,
            strings,
            changed,
            changed1,
            composer,
            force,
        )
}
