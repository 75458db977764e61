package com.solvidor.tv.feature.support

import androidx.compose.runtime.MutableState
import com.solvidor.tv.core.ui.AppStrings

/**
 * Holds the state holders themselves, not their values, so each call sees and can write whatever
 * those holders contain at that moment.
 */
class SupportScreenAction14(
    val strings: AppStrings,
    val model: SupportViewModel,
    val selectedType: MutableState<String>,
    val subject: MutableState<String>,
    val details: MutableState<String>,
    val details2: MutableState<String>,
    val requestMobile: MutableState<String>,
    val phone: MutableState<String>,
    val termsAccepted: MutableState<Boolean>,
    val informationConfirmed: MutableState<Boolean>,
    val reviewVisible: MutableState<Boolean>,
    val submissionAcknowledged: MutableState<Boolean>,
    val selectedPriority: MutableState<String>,
) : () -> Unit {
    /**
     * Arguments follow supportScreenAction14's declared order; most share MutableState<String>, so
     * a swap still compiles.
     */
    override fun invoke() = supportScreenAction14(strings, model, selectedType, subject, details, details2, requestMobile, phone, termsAccepted, informationConfirmed, reviewVisible, submissionAcknowledged, selectedPriority)
}
