package com.solvidor.tv.feature.favorites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.solvidor.tv.core.ui.ScreenStateCard

/**
 * Each lambda is built once and held in one val, so every use hands back the same instance rather
 * than a new one.
 */
object FavoritesScreenComposables {
    // Shown when there are no favorites at all
    val noFavoritesCard: @Composable LazyItemScope.() -> Unit =
        {
            ScreenStateCard(
                "لا توجد مفضلات بعد",
                "اضغط على أيقونة القلب في البطاقات أو صفحة التفاصيل لحفظ المحتوى هنا.",
            )
        }

    // Shown when the selected tab has no items
    val emptyTabCard: @Composable LazyItemScope.() -> Unit =
        {
            ScreenStateCard(
                "لا توجد عناصر في هذا التبويب",
                "جرّب تبويب الكل أو أضف عناصر من هذا النوع إلى المفضلة.",
            )
        }

    /**
     * Delete icon content. It has a null content description, so accessibility services do not
     * announce it.
     */
    val deleteIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Outlined.DeleteOutline,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
        }
}
