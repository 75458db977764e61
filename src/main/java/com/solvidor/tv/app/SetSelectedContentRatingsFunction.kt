/*
 * Adapts a ContentPreferencesStore to a callback taking a set of rating strings, forwarding each
 * set to setSelectedContentRatings.
 */
package com.solvidor.tv.app

import com.solvidor.tv.core.preferences.ContentPreferencesStore

internal class SetSelectedContentRatingsFunction(
    private val store: ContentPreferencesStore,
) : (Set<String>) -> Unit {
    override fun invoke(ratings: Set<String>) = store.setSelectedContentRatings(ratings)
}
