/*
 * Draws the filter sheet inside a column. It forwards its title, selected label, options, selected
 * key and onSelect, then the column scope, composer and change flags, to browseFilterSheetContent.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

/** The filter sheet's content: its title, the current choice and the list of options. */
class BrowseFilterSheetContent(
    @JvmField val title: String,
    @JvmField val selectedLabel: String?,
    @JvmField val options: List<Pair<String?, String>>,
    @JvmField val selectedKey: String?,
    @JvmField val onSelect: (String?) -> Unit,
) : (ColumnScope, Composer, Int) -> Any? {

    /**
     * Returns whatever browseFilterSheetContent returns, typed only as Any?.
     */
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int): Any? =
        browseFilterSheetContent(
            title,
            selectedLabel,
            options,
            selectedKey,
            onSelect,
            scope,
            composer,
            changed,
        )
}
