package com.solvidor.tv.feature.favorites

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.solvidor.tv.core.ui.ScreenStateCard

/**
 * Each lambda is held in one private val and returned by its getter, so every call hands back the
 * same instance rather than a new one.
 */
object `ComposableSingletons$FavoritesScreenKt` {
    // Shown when there are no favorites at all
    private val `lambda$855512927`: @Composable LazyItemScope.() -> Unit =
        {
            ScreenStateCard(
                "لا توجد مفضلات بعد",
                "اضغط على أيقونة القلب في البطاقات أو صفحة التفاصيل لحفظ المحتوى هنا.",
            )
        }

    // Shown when the selected tab has no items
    private val `lambda$1538163784`: @Composable LazyItemScope.() -> Unit =
        {
            ScreenStateCard(
                "لا توجد عناصر في هذا التبويب",
                "جرّب تبويب الكل أو أضف عناصر من هذا النوع إلى المفضلة.",
            )
        }

    // Delete icon content
    private val `lambda$-853814782`: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Outlined.DeleteOutline,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
        }

    /**
     * JvmName pins the JVM method name to this exact string, independent of the Kotlin name.
     */
    @JvmName("getLambda\$855512927\$app_release")
    fun `getLambda$855512927$app_release`(): @Composable LazyItemScope.() -> Unit = `lambda$855512927`

    @JvmName("getLambda\$1538163784\$app_release")
    fun `getLambda$1538163784$app_release`(): @Composable LazyItemScope.() -> Unit = `lambda$1538163784`

    /**
     * The JVM name uses an underscore where the field name has a minus sign. The returned icon has
     * a null content description, so accessibility services do not announce it.
     */
    @JvmName("getLambda\$_853814782\$app_release")
    fun `getLambda$_853814782$app_release`(): @Composable () -> Unit = `lambda$-853814782`
}
