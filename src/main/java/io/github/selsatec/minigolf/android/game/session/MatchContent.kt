/*
 * Rebuilds a match's course, tuning and player list from the host's MatchInfo. Decoding is
 * all-or-nothing: if the course or the tuning cannot be decoded, no content is produced at all.
 */
package io.github.selsatec.minigolf.android.game.session

import io.github.selsatec.minigolf.android.net.MatchInfo
import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.format.CourseCodec
import io.github.selsatec.minigolf.core.course.format.CourseLoadResult
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.tuning.InvalidTuningException
import io.github.selsatec.minigolf.core.tuning.Tuning
import io.github.selsatec.minigolf.core.tuning.TuningCodec

/**
 * The authoritative match content a LAN client needs to mirror the host: the course and
 * the host's resolved tuning are part of [io.github.selsatec.minigolf.android.net.MatchInfo]
 * so the client's engine uses the same physics and renders the correct layout.
 */
data class MatchContent(
    val course: Course,
    val tuning: Tuning,
    val players: List<Player>,
) {
    companion object {
        /**
         * Build the content from an accepted [MatchInfo], or null if the course or the
         * tuning can't be decoded.
         */
        fun decode(match: MatchInfo): MatchContent? {
            // Any CourseLoadResult other than Success maps to null, and its failure details are
            // discarded.
            val course = (CourseCodec.decode(match.courseJson) as? CourseLoadResult.Success)?.course
                ?: return null
            // An undecodable tuning drops the match.
            val tuning = try {
                TuningCodec.decode(match.tuningJson)
            } catch (e: InvalidTuningException) {
                // Only InvalidTuningException is caught here; any other exception from the codec
                // propagates to the caller.
                return null
            }
            // The host's player order is preserved, and ids and names are taken as given, with no
            // check for duplicates.
            val players = match.players.map { Player(PlayerId(it.id), it.name) }
            return MatchContent(course, tuning, players)
        }
    }
}
