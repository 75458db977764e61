package com.solvidor.tv.feature.browse

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

/** Holds the captured values of a column-scoped composable lambda and forwards them when invoked. */
class BrowseScreenKtExternalSyntheticLambda0(
    @JvmField val firstText: String,
    @JvmField val secondText: String?,
    @JvmField val items: List<Pair<String?, String>>,
    @JvmField val thirdText: String?,
    @JvmField val callback: (String?) -> Unit,
) : (ColumnScope, Composer, Int) -> Any? {

    /**
     * Captured values go first and the scope, composer and changed flags last, matching the
     * target's parameter order; swapped same-typed values still compile.
     */
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int): Any? =
        `BrowseFilterDialogSurface$lambda$44$lambda$37`(
            firstText,
            secondText,
            items,
            thirdText,
            callback,
            scope,
            composer,
            changed,
        )
}
