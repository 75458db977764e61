package com.solvidor.tv.feature.browse

/** Reports the key of the clicked filter option. */
internal class BrowseFilterOptionClick(
    private val onSelect: (String) -> Unit,
    private val option: Pair<String, String>,
) : () -> Unit {

    override fun invoke() {
        // Reports the option's key (first), not its shown label (second).
        onSelect(option.first)
    }
}
