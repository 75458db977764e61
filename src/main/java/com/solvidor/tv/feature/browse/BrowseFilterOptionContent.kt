/*
 * Builds the inside of one filter option card as a composable lambda over ColumnScope, exposed as
 * a property so it can be handed on as a content slot. The label shown comes from the second
 * element of the option pair; the first element is never read here. The selection flag is fixed
 * when the object is constructed and drives the label's colour and weight and whether a check
 * badge appears. A changed selection therefore needs a new instance.
 */
package com.solvidor.tv.feature.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Card content of one filter option: its label and, when selected, a check mark. */
internal class BrowseFilterOptionContent(
    private val option: Pair<String, String>,
    private val isSelected: Boolean,
) {

    /**
     * Held in a property, so one instance always yields the same function object. It reads the
     * option and isSelected values captured at construction.
     */
    val content: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the label all width left over after the badge. A long label then
            // ellipsizes on one line instead of pushing the check mark out of the row.
            Text(
                text = option.second,
                modifier = Modifier.weight(1f),
                color = if (isSelected) {
                    // The selected label uses primary, the same colour as the check mark tint
                    // below.
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
            // When the option is unselected nothing is emitted here, so SpaceBetween leaves the
            // label alone at the start of the row.
            if (isSelected) {
                // A 28dp circle filled with primary at 16% alpha forms the badge behind the 18dp
                // icon centred in it.
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // A null contentDescription marks the icon as decorative, so accessibility
                    // services skip it.
                    Icon(
                        imageVector = Icons.Outlined.Check,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
        }
    }
}
