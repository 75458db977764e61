package com.solvidor.tv.feature.ai

import androidx.compose.runtime.Composer

// A guide step's card as a composable lambda: receives the composer and its change flags.
internal class GuideStepPanel(
    private val title: String,
    private val subtitle: String,
    private val inputLabel: String,
    private val options: List<*>,
    private val customText: String,
    private val showCustomInput: Boolean,
    private val searchStep: Boolean,
    private val onOptionSelected: (Any?) -> Unit,
    private val onShowCustomInput: () -> Unit,
    private val onCustomTextChange: (Any?) -> Unit,
    private val onSubmitCustom: () -> Unit,
    private val onBack: () -> Unit,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // changed, changedFlags and defaultFlags pass through exactly as received.
        guideStepPanel(title, subtitle, inputLabel, options, customText, showCustomInput, searchStep, onOptionSelected, onShowCustomInput, onCustomTextChange, onSubmitCustom, onBack, changedFlags, defaultFlags, composer, changed)
    }
}
