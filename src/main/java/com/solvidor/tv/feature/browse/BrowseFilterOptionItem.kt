/*
 * Draws one selectable option row as a card: invoke reads the (value, label) pair at the index and
 * compares value with selected to choose the colors and the check mark. A click hands that value
 * to onSelect, and the caller decides what happens next. Invoke takes its scope argument but does
 * not use it.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class BrowseFilterOptionItem(
    private val items: List<Pair<String?, String>>,
    private val selected: String?,
    private val onSelect: (String?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (value, label) = items[index]
        // Plain equality, so an option whose value is null counts as active when selected is null.
        val active = value == selected
        Card(
            onClick = { onSelect(value) },
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (active) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.32f),
            ),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(text = label, style = MaterialTheme.typography.titleMedium)
                // contentDescription is null, so the check is treated as decorative, and the label
                // alone identifies the option.
                if (active) {
                    Icon(Icons.Rounded.Check, contentDescription = null)
                }
            }
        }
    }
}
