package com.telriro.korindo.core.provider

import com.telriro.korindo.core.model.Episode

/**
 * Orders episodes by episode number when sorting the list in DramaidProvider.getEpisodes.
 */
class EpisodeNumberComparator : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int {
        // Sorts ascending by epNum; equal numbers compare as zero.
        return compareValues(a.epNum, b.epNum)
    }
}
