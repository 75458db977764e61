/*
 * Holds fixed Arabic-text composable lambdas for field labels, a placeholder hint and a button
 * body. Each is stored once in the object, so every caller passes the same lambda instance.
 */
package com.solvidor.tv.feature.requests

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Composable lambdas shared by the content request screen. */
object ContentRequestScreenComposables {
    /**
     * Label for the title field: the name of a movie, series or episode.
     */
    val movieNameLabel: @Composable () -> Unit = {
        Text("اسم الفيلم أو المسلسل أو الحلقة")
    }

    val additionalDetailsLabel: @Composable () -> Unit = {
        Text("تفاصيل إضافية")
    }

    /**
     * Placeholder example that mentions a season, an episode number and a subtitled version.
     */
    val exampleHint: @Composable () -> Unit = {
        Text("مثال: الموسم الثاني، الحلقة 10، النسخة المترجمة...")
    }

    val optionalContactLabel: @Composable () -> Unit = {
        Text("وسيلة تواصل اختيارية")
    }

    /**
     * Has a RowScope receiver, so it fits row-content slots such as a button's; the icon has a
     * null description and sits 6dp before the "watch" text.
     */
    val watchButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.PlayArrow,
            contentDescription = null,
            modifier = Modifier.padding(end = 6.dp),
        )
        Text("مشاهدة")
    }

}
