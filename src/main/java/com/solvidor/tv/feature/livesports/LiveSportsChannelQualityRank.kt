/*
 * Function object that ranks a quality label via liveSportsQualityRank.
 */
package com.solvidor.tv.feature.livesports

internal object LiveSportsChannelQualityRank : (String) -> Int {
    override fun invoke(quality: String): Int = liveSportsQualityRank(quality)
}
