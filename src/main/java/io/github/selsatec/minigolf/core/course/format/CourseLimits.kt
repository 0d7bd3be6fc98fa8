/*
 * Collects the hard caps that course content is measured against: integer counts per course and
 * per hole, Double bounds for coordinates and physics values, and one pattern for ids.
 */
package io.github.selsatec.minigolf.core.course.format

/**
 * Harte Mengen- und Wertegrenzen für Courses.
 */
object CourseLimits {
    const val MAX_HOLES = 18
    const val MAX_NAME_LENGTH = 60
    const val MAX_PAR = 10

    /** Schlichte Kebab-Slugs: Kleinbuchstaben, Ziffern und Bindestriche,
     * 1 bis 40 Zeichen, kein führender Bindestrich. */
    val ID_PATTERN = Regex("[a-z0-9][a-z0-9-]{0,39}")

    /**
     * One count cap per kind of element, each applied to a single hole.
     */
    const val MAX_WALL_SEGMENTS_PER_HOLE = 1000
    const val MAX_ZONES_PER_HOLE = 200
    const val MAX_POINTS_PER_ZONE = 200
    const val MAX_MINES_PER_HOLE = 50
    const val MAX_TELEPORTERS_PER_HOLE = 16
    const val MAX_MAGNETS_PER_HOLE = 16
    const val MAX_FREE_BALLS_PER_HOLE = 15
    const val MAX_BLOCKS_PER_HOLE = 100
    const val MAX_BLOCK_HITS = 10
    const val MAX_OBSTACLES_PER_HOLE = 200

    const val MAX_COORDINATE = 20_000.0

    /**
     * This is the only lower bound in this object; every other constant is a maximum.
     */
    const val MIN_TEE_CUP_GAP = 60.0

    const val MAX_SLOPE = 2000.0

    const val MAX_MAGNET_STRENGTH = 3000.0

    const val MAX_MAGNET_RANGE = 1000.0

    const val MAX_RESTITUTION = 3.0

    const val MAX_KICK = 2000.0

}
