/*
 * Renders one result card for each list index, with a click handler that passes that result to
 * onOpenDetails.
 */
package com.solvidor.tv.feature.ai

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import com.solvidor.tv.core.model.MobileAiAssistantResultDto
import com.solvidor.tv.core.ui.runComposable

class AiResultCardItem(
    private val items: List<MobileAiAssistantResultDto>,
    private val onOpenDetails: (MobileAiAssistantResultDto) -> Unit,
) : Function4<LazyItemScope, Int, Composer?, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer?,
        changed: Int,
    ) = runComposable(composer, changed) {
        with(scope) {
            // An index outside items throws.
            val item = items[index]
            // The lambda is remembered on the callback and the item, so recomposition with the
            // same pair reuses it instead of creating a new one.
            val callback = remember(onOpenDetails, item) {
                { onOpenDetails.invoke(item) }
            }
            AiResultCard(
                item = item,
                onClick = callback,
            )
        }
    }
}
