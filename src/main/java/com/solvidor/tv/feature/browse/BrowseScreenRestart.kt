/*
 * Captures every argument of one browse screen call together with the integer masks changed,
 * changed1 and defaults. When invoked with a Composer, it forwards all of them unchanged and in
 * declaration order to browseScreenRestart. Implementing (Composer, Int) -> Any? lets an instance
 * be passed wherever such a function is expected. The @JvmField fields expose the stored values
 * directly, without getters.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.solvidor.tv.core.data.CatalogRepository

/** Holds BrowseScreen's arguments and shows the screen again with them when invoked. */
class BrowseScreenRestart(
    @JvmField val repository: CatalogRepository,
    @JvmField val onOpenDetails: (String) -> Unit,
    @JvmField val modifier: Modifier,
    @JvmField val title: String?,
    @JvmField val continueLabel: String?,
    @JvmField val defaultContentType: String,
    @JvmField val lockContentType: Boolean,
    @JvmField val initialSectionSlug: String?,
    @JvmField val lockSectionSlug: Boolean,
    @JvmField val refreshKeys: Set<String>,
    @JvmField val onBack: (() -> Unit)?,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val defaults: Int,
) : (Composer, Int) -> Any? {

    /**
     * The force value from the caller is appended after the stored masks and the composer.
     * Whatever browseScreenRestart returns is passed back as the result.
     */
    override fun invoke(composer: Composer, force: Int): Any? =
        browseScreenRestart(
            repository,
            onOpenDetails,
            modifier,
            title,
            continueLabel,
            defaultContentType,
            lockContentType,
            initialSectionSlug,
            lockSectionSlug,
            refreshKeys,
            onBack,
            changed,
            changed1,
            defaults,
            composer,
            force,
        )
}
