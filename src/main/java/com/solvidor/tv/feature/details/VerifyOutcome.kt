/*
 * Pairs a health flag with an optional reason that may be null.
 */
package com.solvidor.tv.feature.details

internal data class VerifyOutcome(val healthy: Boolean, val reason: String?)
