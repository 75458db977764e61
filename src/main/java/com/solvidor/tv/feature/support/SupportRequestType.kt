package com.solvidor.tv.feature.support

import com.solvidor.tv.core.ui.AppStrings

/**
 * A request category: the key sent as the request's category, and its label.
 */
data class SupportRequestType(val key: String, val label: String)

internal fun supportRequestTypes(strings: AppStrings): List<SupportRequestType> = listOf(
    SupportRequestType("technical", strings.supportCategoryTechnical),
    SupportRequestType("suggestion", strings.supportCategorySuggestion),
    SupportRequestType("complaint", strings.supportCategoryComplaint),
    SupportRequestType("support", strings.supportCategorySupport),
)
