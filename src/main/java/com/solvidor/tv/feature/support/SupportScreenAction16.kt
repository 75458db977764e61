package com.solvidor.tv.feature.support

import androidx.compose.runtime.Composer
import com.solvidor.tv.core.ui.AppStrings

/**
 * Captures plain values fixed when the instance is built, so a changed field reaches
 * supportScreenAction16 only through a new instance.
 */
class SupportScreenAction16(
    val types: List<SupportRequestType>,
    val isWide: Boolean,
    val selectedType: String,
    val subject: String,
    val details: String,
    val details2: String,
    val selectedPriority: String,
    val requestMobile: String,
    val phone: String,
    val nationalId: String,
    val primaryStatusMessage: String,
    val submissionAcknowledged: Boolean,
    val flowStepIndex: Int,
    val randomCodeCharacters: Int,
    val termsAccepted: Boolean,
    val informationConfirmed: Boolean,
    val reviewVisible: Boolean,
    val inlineHelperMessage: String,
    val strings: AppStrings,
    val onRequestMobileChange: () -> Unit,
    val onPhoneChange: (String) -> Unit,
    val onNationalIdChange: (String) -> Unit,
    val onSubjectChange: (String) -> Unit,
    val onDetailsChange: (String) -> Unit,
    val onDetails2Change: (String) -> Unit,
    val onPrioritySelected: () -> Unit,
    val onPreviousReview: () -> Unit,
    val onTermsAcceptedChange: () -> Unit,
    val onInformationConfirmedChange: () -> Unit,
    val onSelectedTypeChange: (String) -> Unit,
    val onNextReview: () -> Unit,
    val flags: Int,
    val flags1: Int,
    val flags2: Int,
    val flags3: Int,
) : (Composer?, Int) -> Unit {
    /**
     * Arguments go in supportScreenAction16's declared order. Many neighbours are String or () ->
     * Unit, so a swapped pair still compiles. The four flags words and changed pass through
     * untouched.
     */
    override fun invoke(composer: Composer?, changed: Int) = supportScreenAction16(types, isWide, selectedType, subject, details, details2, selectedPriority, requestMobile, phone, nationalId, primaryStatusMessage, submissionAcknowledged, flowStepIndex, randomCodeCharacters, termsAccepted, informationConfirmed, reviewVisible, inlineHelperMessage, strings, onRequestMobileChange, onPhoneChange, onNationalIdChange, onSubjectChange, onDetailsChange, onDetails2Change, onPrioritySelected, onPreviousReview, onTermsAcceptedChange, onInformationConfirmedChange, onSelectedTypeChange, onNextReview, flags, flags1, flags2, flags3, composer, changed)
}
