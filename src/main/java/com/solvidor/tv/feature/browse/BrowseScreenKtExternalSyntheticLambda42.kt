package com.solvidor.tv.feature.browse

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.ui.AppStrings

/** Holds the captured values of a grid item composable and forwards them when invoked. */
class BrowseScreenKtExternalSyntheticLambda42(
    @JvmField val firstFlag: Boolean,
    @JvmField val secondFlag: Boolean,
    @JvmField val page: CatalogPageResponse?,
    @JvmField val firstText: String,
    @JvmField val secondText: String,
    @JvmField val thirdText: String,
    @JvmField val thirdFlag: Boolean,
    @JvmField val state: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val viewModel: BrowseViewModel,
    @JvmField val fourthText: String,
    @JvmField val fifthText: String?,
    @JvmField val strings: AppStrings,
    @JvmField val observedState: State<*>,
) : (LazyGridItemScope, Composer, Int) -> Any? {

    /**
     * The item scope, composer and changed flags come after the fourteen captured values. Three
     * flags, five strings and two MutableState values share types, so an argument moved out of
     * order still compiles but feeds the wrong parameter of the item content.
     */
    override fun invoke(scope: LazyGridItemScope, composer: Composer, changed: Int): Any? =
        `BrowseContent$lambda$22$lambda$20$lambda$19`(
            firstFlag,
            secondFlag,
            page,
            firstText,
            secondText,
            thirdText,
            thirdFlag,
            state,
            secondState,
            viewModel,
            fourthText,
            fifthText,
            strings,
            observedState,
            scope,
            composer,
            changed,
        )
}
