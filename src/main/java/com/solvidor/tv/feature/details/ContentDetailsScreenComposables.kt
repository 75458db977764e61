/*
 * Holds ready-made composable lambdas as fields of a singleton object, so the details screen can
 * pass the same instances into slot parameters instead of building new lambdas at each call site.
 * Placeholder lambdas have LazyItemScope receivers and fit only inside lazy list item builders.
 * Icon lambdas have ColumnScope receivers for column-scoped slots. posterPlaceholderRow reuses
 * posterPlaceholder as its item content, so that field feeds every loading row. No state is kept;
 * theme colours are read when each lambda composes.
 */
package com.solvidor.tv.feature.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.OpenInNew
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solvidor.tv.core.ui.LoadingHeroPlaceholder
import com.solvidor.tv.core.ui.LoadingPosterPlaceholder
import com.solvidor.tv.core.ui.ScreenStateCard

/**
 * Shared composable lambdas used by the content details screen.
 */
@Suppress("FunctionName", "KotlinNames", "ObjectPropertyName")
object ContentDetailsScreenComposables {
    /**
     * A null contentDescription makes the arrow decorative, so any accessibility label has to come
     * from the control that hosts this slot.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = null,
            modifier = Modifier
        )
    }

    internal val heroPlaceholder: @Composable LazyItemScope.() -> Unit = {
        LoadingHeroPlaceholder()
    }

    /**
     * The Int is the item index supplied by items(); it is ignored, so every placeholder is
     * identical at 148dp wide.
     */
    internal val posterPlaceholder: @Composable LazyItemScope.(Int) -> Unit = {
        LoadingPosterPlaceholder(
            modifier = Modifier.width(148.dp)
        )
    }

    // A row of four poster placeholders shown while suggestions are loading.
    internal val posterPlaceholderRow: @Composable LazyItemScope.() -> Unit = {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // posterPlaceholder already has the LazyItemScope.(Int) -> Unit shape that items()
            // expects, so it is passed directly and receives indices 0 to 3.
            items(
                count = 4,
                itemContent = posterPlaceholder
            )
        }
    }

    /**
     * The two string literals are passed by position, so their order has to follow
     * ScreenStateCard's parameter order.
     */
    internal val emptySuggestionsCard: @Composable LazyItemScope.() -> Unit = {
        ScreenStateCard(
            "لا توجد اقتراحات مناسبة حالياً",
            "عند توفر محتوى قريب من هذا العنوان سيظهر هنا تلقائياً."
        )
    }

    /**
     * Draws nothing, for slots that require content but should stay blank.
     */
    internal val emptyContent: @Composable () -> Unit = {
    }

    /**
     * 12dp padding on each side of a 22dp icon gives a 46dp box. With propagateMinConstraints
     * false, a parent minimum size is not forced onto the icon, so it keeps 22dp.
     */
    internal val openInNewIcon: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier.padding(12.dp),
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false,
            content = {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.OpenInNew,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme
                        .colorScheme.primary
                )
            }
        )
    }

    /**
     * No size modifier is set, so the icon takes Icon's default size. It shares the same 12dp
     * frame and primary tint as the other icon slots.
     */
    internal val notificationsIcon: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier.padding(12.dp),
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false,
            content = {
                Icon(
                    imageVector = Icons.Outlined.Notifications,
                    contentDescription = null,
                    modifier = Modifier,
                    tint = MaterialTheme
                        .colorScheme.primary
                )
            }
        )
    }

    /**
     * The explicit 24dp size plus 12dp padding on each side gives a 48dp square.
     */
    internal val playIcon: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier.padding(12.dp),
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false,
            content = {
                Icon(
                    imageVector = Icons.Outlined.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = MaterialTheme
                        .colorScheme.primary
                )
            }
        )
    }

    /**
     * Vertical padding is 10dp rather than 12dp, so with a default-size icon the box is 4dp
     * shorter than playIcon while keeping the same width.
     */
    internal val compactPlayIcon: @Composable ColumnScope.() -> Unit = {
        Box(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
            propagateMinConstraints = false,
            content = {
                Icon(
                    imageVector = Icons.Outlined.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier,
                    tint = MaterialTheme
                        .colorScheme.primary
                )
            }
        )
    }

    /**
     * No style is passed, so the text uses whatever default style the surrounding theme provides.
     */
    internal val checkingServerText: @Composable () -> Unit = {
        Text(
            text = "جاري التحقق من السيرفر"
        )
    }
}
