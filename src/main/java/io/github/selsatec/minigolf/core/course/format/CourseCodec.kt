/*
 * Converts course JSON text into a domain course and back, through an intermediate tree of
 * serializable data classes. Decoding is a pipeline whose stages each return early with a
 * CourseLoadResult.Failure, so callers get a list of path-and-message problems rather than an
 * exception. Encoding runs the mapping in reverse and always stamps the current format version.
 * Both directions share one Json configuration, so field names and type tags are written the same
 * way they are read.
 */
package io.github.selsatec.minigolf.core.course.format

import io.github.selsatec.minigolf.core.course.Block
import io.github.selsatec.minigolf.core.course.Course
import io.github.selsatec.minigolf.core.course.Hole
import io.github.selsatec.minigolf.core.course.Mine
import io.github.selsatec.minigolf.core.course.OneWayBlock
import io.github.selsatec.minigolf.core.course.SurfaceZone
import io.github.selsatec.minigolf.core.course.Wall
import io.github.selsatec.minigolf.core.math.Vec2
import io.github.selsatec.minigolf.core.physics.CircleObstacle
import io.github.selsatec.minigolf.core.physics.Cup
import io.github.selsatec.minigolf.core.physics.Magnet
import io.github.selsatec.minigolf.core.physics.Teleporter

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/**
 * Reads and writes courses in the v1 file format.
 *
 * Version gate: the `formatVersion` field is inspected before anything is decoded
 * strictly, so a file with an unsupported version is reported as a version
 * error rather than as arbitrary schema errors. Unknown fields are rejected
 * (`ignoreUnknownKeys = false`).
 *
 * After decoding, [CourseValidator] runs the semantic checks and the DTO tree is mapped
 * to the domain [Course].
 */
public object CourseCodec {
    /** The format version this codec produces and accepts. */
    public const val CURRENT_FORMAT_VERSION: Int = 1

    /**
     * Subtypes in the data tree are tagged by a JSON field named "type". The same instance serves
     * decode and encode, and prettyPrint affects only encoded output.
     */
    private val json = Json {
        classDiscriminator = "type"
        ignoreUnknownKeys = false
        prettyPrint = true
    }

    /** Parses [text] into a validated domain [Course], or a list of human-readable problems. */
    public fun decode(text: String): CourseLoadResult {
        // 1. Version gate, on the raw tree, before strict schema decoding.
        val element = try {
            // Parsing to a raw tree, with no schema, lets the version be read even when the rest
            // of the file would not match the schema. Malformed JSON becomes a single problem at
            // the root path "$".
            json.parseToJsonElement(text)
        } catch (e: SerializationException) {
            // A null exception message falls back to a generic text, so every problem carries a
            // message.
            return failure("$", e.message ?: "invalid course file")
        } catch (e: IllegalArgumentException) {
            return failure("$", e.message ?: "invalid course file")
        }
        // A root that is not an object, a missing field, or a field that is an object or array all
        // give null here.
        val version = (element as? JsonObject)?.get("formatVersion") as? JsonPrimitive
        // A value that is not an integer, such as 1.5, gives null and is reported as not a number.
        val versionNumber = version?.intOrNull
            ?: return failure("formatVersion", "missing or not a number")
        // For example, a file with formatVersion 2 yields the single problem "unsupported format
        // version 2 (supported: 1)".
        if (versionNumber != CURRENT_FORMAT_VERSION) {
            return failure("formatVersion", "unsupported format version $versionNumber (supported: $CURRENT_FORMAT_VERSION)")
        }

        // 2. Strict schema decoding (unknown fields and type errors fail here).
        val courseFile = try {
            // Decodes the tree that was already parsed, so the text is not parsed twice.
            json.decodeFromJsonElement(CourseFile.serializer(), element)
        } catch (e: SerializationException) {
            return failure("$", e.message ?: "invalid course file")
        } catch (e: IllegalArgumentException) {
            return failure("$", e.message ?: "invalid course file")
        }

        // 3. Semantic validation.
        val problems = CourseValidator.validate(courseFile)
        // All validator problems are returned together, so one load can report several faults.
        if (problems.isNotEmpty()) return CourseLoadResult.Failure(problems)

        // 4. Mapping to domain.
        return try {
            // An IllegalArgumentException raised while building domain objects becomes a problem
            // at the root path instead of escaping the decoder.
            CourseLoadResult.Success(courseFile.toDomain())
        } catch (e: IllegalArgumentException) {
            failure("$", e.message ?: "invalid course")
        }
    }

    /** Serializes [course] to the v1 JSON format. */
    public fun encode(course: Course): String =
        json.encodeToString(CourseFile.serializer(), course.toFile())

    /**
     * Wraps one path and message as a one-item failure list, which the early-return stages use.
     */
    private fun failure(path: String, message: String): CourseLoadResult.Failure =
        CourseLoadResult.Failure(listOf(CourseProblem(path, message)))

    // --- DTO -> domain -----------------------------------------------------

    private fun CourseFile.toDomain(): Course =
        Course(id = id, name = name, holes = holes.map { it.toDomain() })

    /**
     * Maps each data list to its domain list in the same order; the file's balls list becomes
     * freeBalls.
     */
    private fun HoleData.toDomain(): Hole = Hole(
        id = id,
        name = name,
        par = par,
        tee = tee,
        cup = Cup(cup.position, cup.radius, cup.captureSpeed),
        ground = ground.toMaterial(),
        walls = walls.map {
            // For example, if the wall type's restitution is 0.8 and the file omits the field, the
            // wall gets 0.8.
            Wall(
                points = it.points,
                closed = it.closed,
                // A missing restitution falls back to the wall type's restitution.
                restitution = it.restitution ?: it.type.toType().restitution,
                kick = it.kick,
                type = it.type.toType(),
            )
        },
        obstacles = obstacles.map {
            CircleObstacle(it.center, it.radius, it.restitution, it.kick)
        },
        zones = zones.map { SurfaceZone(it.shape.toShape(), it.material.toMaterial(), it.slope) },
        water = water.map { it.toShape() },
        acid = acid.map { it.toShape() },
        teleporters = teleporters.map {
            Teleporter(it.entry, it.exit, it.color.toColor(), it.radius)
        },
        magnets = magnets.map { Magnet(it.center, it.range, it.strength, it.repel) },
        mines = mines.map { Mine(it.center, it.big) },
        blocks = blocks.map { Block(it.position, it.kind.toKind(), it.size, it.hits) },
        oneWays = oneWays.map {
            // The file stores the block's extent as one vector; its x becomes the width and its y
            // the height.
            OneWayBlock(it.position, it.size.x, it.size.y, it.direction.toDirection())
        },
        freeBalls = balls,
    )

    // --- domain -> DTO -----------------------------------------------------

    private fun Course.toFile(): CourseFile = CourseFile(
        formatVersion = CURRENT_FORMAT_VERSION,
        id = id,
        name = name,
        holes = holes.map { it.toFile() },
    )

    private fun Hole.toFile(): HoleData = HoleData(
        id = id,
        name = name,
        par = par,
        tee = tee,
        cup = CupData(cup.position, cup.radius, cup.captureSpeed),
        ground = ground.toData(),
        walls = walls.map {
            // Together with the fallback in decode, this round-trips. A restitution of 0.8 on a
            // type whose default is 0.8 is written as null and read back as 0.8, while 0.5 is
            // written as 0.5.
            WallData(
                points = it.points,
                closed = it.closed,
                // Write the field only when it deviates from the type's default.
                restitution = if (it.restitution == it.type.restitution) null else it.restitution,
                kick = it.kick,
                type = WallTypeData.of(it.type),
            )
        },
        obstacles = obstacles.map {
            ObstacleData(it.center, it.radius, it.restitution, it.kick)
        },
        zones = zones.map { ZoneData(it.shape.toData(), it.material.toData(), it.slope) },
        water = water.map { it.toData() },
        acid = acid.map { it.toData() },
        teleporters = teleporters.map {
            TeleporterData(it.entry, it.exit, TeleporterColorData.of(it.color), it.radius)
        },
        magnets = magnets.map { MagnetData(it.center, it.range, it.strength, it.repel) },
        mines = mines.map { MineData(it.center, it.big) },
        blocks = blocks.map { BlockData(it.position, BlockKindData.of(it.kind), it.size, it.hits) },
        oneWays = oneWays.map {
            // Packs width and height back into the single size vector that decode splits apart.
            OneWayData(it.center, Vec2(it.width, it.height), DirectionData.of(it.direction))
        },
        balls = freeBalls,
    )
}
