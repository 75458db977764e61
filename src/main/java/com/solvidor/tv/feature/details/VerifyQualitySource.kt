/*
 * Checks a quality option by passing its sourceId to verifyDirectSourceWithServer and returning
 * that outcome.
 */
package com.solvidor.tv.feature.details

import com.solvidor.tv.core.data.CatalogRepository
import com.solvidor.tv.core.model.WatchQualityOptionDto

internal suspend fun verifyQualitySource(
    repository: CatalogRepository,
    quality: WatchQualityOptionDto,
): VerifyOutcome = verifyDirectSourceWithServer(repository, quality.sourceId)
