package com.solvidor.tv.feature.browse

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solvidor.tv.core.model.CatalogPageResponse
import com.solvidor.tv.core.model.ContentCardDto
import com.solvidor.tv.core.ui.AppStrings

/** Holds the captured values of the grid content builder and forwards them when invoked. */
class BrowseScreenKtExternalSyntheticLambda12(
    @JvmField val card: ContentCardDto?,
    @JvmField val items: List<*>,
    @JvmField val page: CatalogPageResponse?,
    @JvmField val secondItems: List<*>,
    @JvmField val firstText: String,
    @JvmField val secondText: String,
    @JvmField val strings: AppStrings,
    @JvmField val action: Function0<*>?,
    @JvmField val state: MutableState<*>,
    @JvmField val firstFlag: Boolean,
    @JvmField val secondFlag: Boolean,
    @JvmField val thirdText: String,
    @JvmField val fourthText: String,
    @JvmField val fifthText: String,
    @JvmField val thirdFlag: Boolean,
    @JvmField val secondState: MutableState<*>,
    @JvmField val viewModel: BrowseViewModel,
    @JvmField val sixthText: String,
    @JvmField val seventhText: String?,
    @JvmField val observedState: State<*>,
    @JvmField val callback: Function1<*, *>,
    @JvmField val eighthText: String,
    @JvmField val ninthText: String,
    @JvmField val tenthText: String,
    @JvmField val eleventhText: String?,
) : (LazyGridScope) -> Any? {

    /**
     * Forwards all twenty-five captured values, then the grid scope, in the target's declaration
     * order. Many share a type (eleven String, three Boolean, two MutableState), so a reordered
     * argument still compiles but reaches the wrong parameter. The result is returned unchanged
     * and never inspected here.
     */
    override fun invoke(scope: LazyGridScope): Any? =
        `BrowseContent$lambda$22$lambda$21`(
            card,
            items,
            page,
            secondItems,
            firstText,
            secondText,
            strings,
            action,
            state,
            firstFlag,
            secondFlag,
            thirdText,
            fourthText,
            fifthText,
            thirdFlag,
            secondState,
            viewModel,
            sixthText,
            seventhText,
            observedState,
            callback,
            eighthText,
            ninthText,
            tenthText,
            eleventhText,
            scope,
        )
}
