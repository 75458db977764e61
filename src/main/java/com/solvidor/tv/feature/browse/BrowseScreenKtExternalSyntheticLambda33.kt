package com.solvidor.tv.feature.browse

import androidx.compose.runtime.Composer

import com.solvidor.tv.core.ui.AppStrings

/** Holds the captured values of a recomposition callback and forwards them when invoked. */
class BrowseScreenKtExternalSyntheticLambda33(
    @JvmField val firstFlag: Boolean,
    @JvmField val secondFlag: Boolean,
    @JvmField val thirdFlag: Boolean,
    @JvmField val firstText: String,
    @JvmField val secondText: String,
    @JvmField val thirdText: String,
    @JvmField val fourthFlag: Boolean,
    @JvmField val fifthFlag: Boolean,
    @JvmField val sixthFlag: Boolean,
    @JvmField val seventhFlag: Boolean,
    @JvmField val firstAction: Function0<*>,
    @JvmField val secondAction: Function0<*>,
    @JvmField val thirdAction: Function0<*>,
    @JvmField val fourthAction: Function0<*>,
    @JvmField val strings: AppStrings,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
) : (Composer, Int) -> Any? {

    /**
     * changed and changed1 are fixed at construction, while force comes from each invocation.
     * Seven Boolean flags, three strings and four actions share types, so their order must match
     * the target's parameters exactly or values silently land in the wrong slot.
     */
    override fun invoke(composer: Composer, force: Int): Any? =
        `BrowseTopBar$lambda$24`(
            firstFlag,
            secondFlag,
            thirdFlag,
            firstText,
            secondText,
            thirdText,
            fourthFlag,
            fifthFlag,
            sixthFlag,
            seventhFlag,
            firstAction,
            secondAction,
            thirdAction,
            fourthAction,
            strings,
            changed,
            changed1,
            composer,
            force,
        )
}
