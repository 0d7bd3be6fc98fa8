/*
 * Validates a parsed course file and collects every problem found, each tagged with a dotted,
 * indexed path such as holes[2].walls[0].points[3]. validate creates a Collector that runs
 * checkCourse. checkCourse checks course-level fields and then calls checkHole for each hole.
 * checkHole checks counts, ranges and coordinates per element kind. It runs the geometric checks
 * in checkClearances only if that hole added no problems of its own. All state is the Collector's
 * problem list, so problems appear in the order the checks run.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.course.Shape
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.CircleObstacle
import io.github.selsatec.minigolf.core.physics.Collider
import io.github.selsatec.minigolf.core.physics.WallSegment
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Checks a [CourseFile] against the format profile: structural ranges, counts per hole, per-kind
 * parameter ranges, and geometric plausibility.
 * Returns all problems instead of failing fast, so an editor can surface the complete list at once.
 */
object CourseValidator {

    /** All problems found in [file]; empty means the file is valid. */
    fun validate(file: CourseFile): List<CourseProblem> {
        // A fresh Collector per call keeps separate validations from sharing problems, since the
        // object itself holds no state.
        val collector = Collector()
        collector.checkCourse(file)
        return collector.problems
    }

    /**
     * Owns the only mutable state, the problem list, and every check method appends to it rather
     * than throwing, so validation always runs to the end.
     */
    private class Collector {
        val problems = mutableListOf<CourseProblem>()

        fun problem(path: String, message: String) {
            problems.add(CourseProblem(path, message))
        }

        fun checkCourse(file: CourseFile) {
            // Only version 1 is accepted, yet the remaining checks still run so the caller sees
            // every other problem too.
            if (file.formatVersion != CourseCodec.CURRENT_FORMAT_VERSION) {
                problem("formatVersion", "unsupported format version ${file.formatVersion}")
            }
            checkId("id", file.id)
            checkName("name", file.name)
            if (file.holes.isEmpty()) {
                problem("holes", "a course needs at least one hole")
            } else if (file.holes.size > CourseLimits.MAX_HOLES) {
                problem("holes", "at most 18 holes allowed, found ${file.holes.size}")
            }
            // Each repeated id is reported once however often it repeats: ids a, a, a give one
            // problem for 'a'.
            file.holes
                .groupBy { it.id }
                .filterValues { it.size > 1 }
                .keys
                .forEach { problem("holes", "hole id '$it' is used more than once") }
            file.holes.forEachIndexed { index, hole -> checkHole("holes[$index]", hole) }
        }

        private fun checkHole(path: String, hole: HoleData) {
            // Snapshot of the problem count before this hole, so the gate at the end reacts only
            // to problems this hole added, not to course-level or earlier-hole problems.
            val before = problems.size
            checkId("$path.id", hole.id)
            checkName("$path.name", hole.name)
            if (hole.par !in 1..CourseLimits.MAX_PAR) problem("$path.par", "par must be within 1..10")

            checkPoint("$path.tee", hole.tee)

            checkPoint("$path.cup.position", hole.cup.position)
            checkRange("$path.cup.radius", hole.cup.radius, 10.0, 100.0)
            checkRange("$path.cup.captureSpeed", hole.cup.captureSpeed, 1.0, 5_000.0)

            // A closed wall of n points has n segments because of its closing edge, and an open
            // one has n - 1: a closed square of 4 points counts 4, an open 4-point line counts 3.
            val segments = hole.walls.sumOf { if (it.closed) it.points.size else it.points.size - 1 }
            if (segments > CourseLimits.MAX_WALL_SEGMENTS_PER_HOLE) problem("$path.walls", "at most 1000 wall segments allowed")
            hole.walls.forEachIndexed { index, wall -> checkWall("$path.walls[$index]", wall) }

            if (hole.obstacles.size > CourseLimits.MAX_OBSTACLES_PER_HOLE) problem("$path.obstacles", "at most 200 obstacles allowed")
            hole.obstacles.forEachIndexed { index, obstacle ->
                checkPoint("$path.obstacles[$index].center", obstacle.center)
                checkRange("$path.obstacles[$index].radius", obstacle.radius, 1.0, 1_000.0)
                checkRange("$path.obstacles[$index].restitution", obstacle.restitution, 0.0, CourseLimits.MAX_RESTITUTION)
                checkRange("$path.obstacles[$index].kick", obstacle.kick, 0.0, CourseLimits.MAX_KICK)
            }

            if (hole.zones.size > CourseLimits.MAX_ZONES_PER_HOLE) problem("$path.zones", "at most 200 zones allowed")
            hole.zones.forEachIndexed { index, zone -> checkZone("$path.zones[$index]", zone) }

            if (hole.water.size > 200) problem("$path.water", "at most 200 water areas allowed")
            hole.water.forEachIndexed { index, shape -> checkShape("$path.water[$index]", shape) }

            if (hole.acid.size > 200) problem("$path.acid", "at most 200 acid areas allowed")
            hole.acid.forEachIndexed { index, shape -> checkShape("$path.acid[$index]", shape) }

            if (hole.teleporters.size > CourseLimits.MAX_TELEPORTERS_PER_HOLE) problem("$path.teleporters", "at most 16 teleporters allowed")
            hole.teleporters.forEachIndexed { index, teleporter ->
                checkPoint("$path.teleporters[$index].entry", teleporter.entry)
                checkPoint("$path.teleporters[$index].exit", teleporter.exit)
                checkRange("$path.teleporters[$index].radius", teleporter.radius, 4.0, 100.0)
            }

            if (hole.mines.size > CourseLimits.MAX_MINES_PER_HOLE) problem("$path.mines", "at most 50 mines allowed")
            hole.mines.forEachIndexed { index, mine ->
                checkPoint("$path.mines[$index].center", mine.center)
            }

            if (hole.blocks.size > CourseLimits.MAX_BLOCKS_PER_HOLE) problem("$path.blocks", "at most 100 blocks allowed")
            hole.blocks.forEachIndexed { index, block ->
                checkPoint("$path.blocks[$index].position", block.position)
                checkRange("$path.blocks[$index].size", block.size, 10.0, 200.0)
                if (block.hits !in 1..CourseLimits.MAX_BLOCK_HITS) problem("$path.blocks[$index].hits", "hits must be within 1..10")
            }

            if (hole.oneWays.size > 100) problem("$path.oneWays", "at most 100 one-way blocks allowed")
            hole.oneWays.forEachIndexed { index, oneWay ->
                checkPoint("$path.oneWays[$index].position", oneWay.position)
                // Checking both the smaller and the larger side under one path bounds both x and y
                // to 10..2000; a size of (5, 3000) yields two problems at the same path.
                checkRange("$path.oneWays[$index].size", min(oneWay.size.x, oneWay.size.y), 10.0, 2_000.0)
                checkRange("$path.oneWays[$index].size", max(oneWay.size.x, oneWay.size.y), 10.0, 2_000.0)
            }

            if (hole.balls.size > CourseLimits.MAX_FREE_BALLS_PER_HOLE) problem("$path.balls", "at most 15 free balls allowed")
            hole.balls.forEachIndexed { index, ball -> checkPoint("$path.balls[$index]", ball) }

            if (hole.magnets.size > CourseLimits.MAX_MAGNETS_PER_HOLE) problem("$path.magnets", "at most 16 magnets allowed")
            hole.magnets.forEachIndexed { index, magnet ->
                checkPoint("$path.magnets[$index].center", magnet.center)
                checkRange("$path.magnets[$index].range", magnet.range, 15.0, CourseLimits.MAX_MAGNET_RANGE)
                checkRange("$path.magnets[$index].strength", magnet.strength, 0.0, CourseLimits.MAX_MAGNET_STRENGTH)
            }

            // Geometric plausibility runs only on a structurally clean hole.
            if (problems.size == before) checkClearances(path, hole)
        }

        private fun checkWall(path: String, wall: WallData) {
            // A closed wall needs three points to enclose an area, while an open wall needs two
            // for one segment.
            val minPoints = if (wall.closed) 3 else 2
            if (wall.points.size < minPoints) {
                problem(
                    "$path.points",
                    "a ${if (wall.closed) "closed" else "open"} wall needs at least $minPoints points",
                )
            }
            wall.points.forEachIndexed { index, point -> checkPoint("$path.points[$index]", point) }
            // Restitution is optional, so it is range-checked only when present.
            wall.restitution?.let { checkRange("$path.restitution", it, 0.0, CourseLimits.MAX_RESTITUTION) }
            checkRange("$path.kick", wall.kick, 0.0, CourseLimits.MAX_KICK)
        }

        private fun checkShape(path: String, shape: ShapeData) {
            when (shape) {
                is ShapeData.Polygon -> {
                    if (shape.points.size !in 3..CourseLimits.MAX_POINTS_PER_ZONE) {
                        problem("$path.points", "a polygon needs 3..200 points")
                    }
                    shape.points.forEachIndexed { index, point ->
                        checkPoint("$path.points[$index]", point)
                    }
                }
                is ShapeData.Circle -> {
                    checkPoint("$path.center", shape.center)
                    checkRange("$path.radius", shape.radius, 1.0, 20_000.0)
                }
            }
        }

        private fun checkZone(path: String, zone: ZoneData) {
            checkShape("$path.shape", zone.shape)
            // The slope vector is limited by its length, not per axis: (1200, 1600) has length
            // 2000 and passes.
            if (!zone.slope.x.isFinite() || !zone.slope.y.isFinite() || zone.slope.length > CourseLimits.MAX_SLOPE) {
                problem("$path.slope", "slope must be finite and at most 2000.0")
            }
        }

        /** Geometric plausibility: the ball must fit at the tee, cup and free balls must stay clear of
         *  walls, obstacles and hazards, and teleporters must not swallow start positions. */
        private fun checkClearances(path: String, hole: HoleData) {
            // Segments join consecutive points, plus a closing edge for closed walls, matching the
            // count made in checkHole.
            val walls = hole.walls.flatMap { wall ->
                buildList {
                    for (i in 0 until wall.points.size - 1) {
                        add(WallSegment(wall.points[i], wall.points[i + 1]))
                    }
                    if (wall.closed) add(WallSegment(wall.points.last(), wall.points.first()))
                }
            }
            val colliders: List<Collider> = walls + hole.obstacles.map { CircleObstacle(it.center, it.radius) }

            // The tee is probed as a circle of radius 10.0, and any non-null contact with a
            // segment or obstacle counts as overlap.
            if (colliders.any { it.contact(hole.tee, Hole.BALL_RADIUS) != null }) {
                problem("$path.tee", "the tee is too close to a wall or obstacle for the ball to fit")
            }
            // The cup is probed with its own radius, so a larger cup needs more free space around
            // it.
            if (colliders.any { it.contact(hole.cup.position, hole.cup.radius) != null }) {
                problem("$path.cup", "the cup overlaps a wall or obstacle")
            }
            // Water and acid are treated alike here, so one hazard list serves every containment
            // check.
            val hazards: List<Shape> = (hole.water + hole.acid).map { it.toShape() }
            if (hazards.any { it.contains(hole.tee) }) problem("$path.tee", "the tee lies in water or acid")
            if (hazards.any { it.contains(hole.cup.position) }) problem("$path.cup", "the cup lies in water or acid")

            hole.balls.forEachIndexed { index, ball ->
                if (colliders.any { it.contact(ball, Hole.BALL_RADIUS) != null }) {
                    problem("$path.balls[$index]", "a free ball lies in a wall or obstacle")
                }
                if (hazards.any { it.contains(ball) }) {
                    problem("$path.balls[$index]", "a free ball lies in water or acid")
                }
                // A free ball closer than 24.0 to the tee is flagged: a ball at distance 20 fails,
                // one at 30 passes.
                if (ball.distanceTo(hole.tee) < 24.0) {
                    problem("$path.balls[$index]", "a free ball lies on the tee")
                }
                // Comparing only with earlier balls reports each overlapping pair once, on the
                // later ball: balls at (0,0) and (15,0) are 15 apart, so the second is flagged.
                if (hole.balls.take(index).any { it.distanceTo(ball) < 20.0 }) {
                    problem("$path.balls[$index]", "free balls overlap")
                }
            }

            hole.teleporters.forEachIndexed { index, teleporter ->
                if (hole.tee.distanceTo(teleporter.entry) < teleporter.radius + Hole.BALL_RADIUS) {
                    problem("$path.teleporters[$index].entry", "the tee lies on a teleporter entry")
                }
                // Every entry is checked, including the teleporter's own entry, so an exit placed
                // on any entry is rejected.
                if (hole.teleporters.any { it.entry.distanceTo(teleporter.exit) < it.radius + Hole.BALL_RADIUS }) {
                    problem("$path.teleporters[$index].exit", "a teleporter exit must not lie on an entry")
                }
            }

            // The tee must keep at least the cup radius plus 70.0 from the cup: with a cup radius
            // of 20, a tee 85 away fails and one 90 away passes.
            if (hole.tee.distanceTo(hole.cup.position) < hole.cup.radius + Hole.BALL_RADIUS + CourseLimits.MIN_TEE_CUP_GAP) {
                problem("$path.tee", "the tee is too close to the cup")
            }
        }

        private fun checkId(path: String, id: String) {
            // The rule itself is CourseLimits.ID_PATTERN; the message only describes it to the
            // user.
            if (!CourseLimits.ID_PATTERN.matches(id)) {
                problem(path, "id must be 1-40 lowercase letters, digits or dashes, was '$id'")
            }
        }

        private fun checkName(path: String, name: String) {
            // isBlank also rejects whitespace-only names, and length counts UTF-16 chars, not
            // visible characters.
            if (name.isBlank() || name.length > CourseLimits.MAX_NAME_LENGTH) problem(path, "name must be 1-60 characters and not blank")
        }

        private fun checkPoint(path: String, point: Vec2) {
            // NaN and infinite values fail isFinite, so they are rejected before the magnitude
            // test is used.
            if (!point.x.isFinite() || !point.y.isFinite() || abs(point.x) > CourseLimits.MAX_COORDINATE || abs(point.y) > CourseLimits.MAX_COORDINATE) {
                problem(path, "coordinates must be finite and within ±20000.0")
            }
        }

        private fun checkRange(path: String, value: Double, min: Double, max: Double) {
            // The negated form rejects NaN, because every comparison with NaN is false; both
            // bounds are inclusive, so 10.0 passes a 10.0..100.0 range.
            if (!(value >= min && value <= max)) problem(path, "must be within $min..$max, was $value")
        }
    }
}
