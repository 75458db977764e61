package com.solvidor.tv.feature.browse

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.solvidor.tv.core.data.CatalogRepository

/** Holds the captured values of a recomposition callback and forwards them when invoked. */
class BrowseScreenKtExternalSyntheticLambda7(
    @JvmField val repository: CatalogRepository,
    @JvmField val callback: (String) -> Unit,
    @JvmField val modifier: Modifier,
    @JvmField val firstText: String?,
    @JvmField val secondText: String?,
    @JvmField val thirdText: String,
    @JvmField val firstFlag: Boolean,
    @JvmField val fourthText: String?,
    @JvmField val secondFlag: Boolean,
    @JvmField val values: Set<String>,
    @JvmField val action: (() -> Unit)?,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val defaults: Int,
) : (Composer, Int) -> Any? {

    /**
     * changed, changed1 and defaults are captured once and passed before the composer, so every
     * invocation gives the target the same values it was first given; force is the only value
     * taken per call.
     */
    override fun invoke(composer: Composer, force: Int): Any? =
        `BrowseGenrePicker$lambda$32`(
            repository,
            callback,
            modifier,
            firstText,
            secondText,
            thirdText,
            firstFlag,
            fourthText,
            secondFlag,
            values,
            action,
            changed,
            changed1,
            defaults,
            composer,
            force,
        )
}
