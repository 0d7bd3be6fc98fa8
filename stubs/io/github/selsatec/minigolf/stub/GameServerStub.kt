/*
 * A plain STAND-IN for the game server, for running and testing the app's online play.
 * It is NOT the real server: in-memory rooms, no persistence, no security, loopback only.
 *
 * WebSocket at ws://127.0.0.1:PORT/ws, one JSON text frame per message (protocol/ classes).
 * Each match runs the core GameEngine on the server in one coroutine at the fixed step.
 */
package io.github.selsatec.minigolf.stub

import io.github.selsatec.minigolf.core.course.BuiltInCourses
import io.github.selsatec.minigolf.core.course.format.CourseCodec
import io.github.selsatec.minigolf.core.game.CommandResult
import io.github.selsatec.minigolf.core.game.GameCommand
import io.github.selsatec.minigolf.core.game.GameEngine
import io.github.selsatec.minigolf.core.game.GamePhase
import io.github.selsatec.minigolf.core.game.GameState
import io.github.selsatec.minigolf.core.game.Player
import io.github.selsatec.minigolf.core.game.PlayerId
import io.github.selsatec.minigolf.core.game.anyBallMoving
import io.github.selsatec.minigolf.core.time.FixedStepClock
import io.github.selsatec.minigolf.core.tuning.SideSpinData
import io.github.selsatec.minigolf.core.tuning.Tuning
import io.github.selsatec.minigolf.core.tuning.TuningCodec
import io.github.selsatec.minigolf.protocol.ClientMessage
import io.github.selsatec.minigolf.protocol.ErrorCode
import io.github.selsatec.minigolf.protocol.PROTOCOL_VERSION
import io.github.selsatec.minigolf.protocol.PlayerInfo
import io.github.selsatec.minigolf.protocol.PlayerNames
import io.github.selsatec.minigolf.protocol.ProtocolJson
import io.github.selsatec.minigolf.protocol.RoomCodes
import io.github.selsatec.minigolf.protocol.RoomInfo
import io.github.selsatec.minigolf.protocol.RoomPhase
import io.github.selsatec.minigolf.protocol.ServerMessage
import io.github.selsatec.minigolf.protocol.toSnapshot
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException

/**
 * Start with [start] (port 0 = any free port; returns the bound port), end with [stop] or [close].
 * One-shot: after [stop], create a new instance to serve again.
 */
class GameServerStub : AutoCloseable {

    private class Conn {
        val out = Channel<String>(Channel.UNLIMITED)
        var id = 0 // 0 until hello was accepted
        var name = ""
        var room: Room? = null
        fun send(message: ServerMessage) {
            out.trySend(ProtocolJson.encodeToString(ServerMessage.serializer(), message))
        }
        fun error(code: ErrorCode, text: String) = send(ServerMessage.Error(code, text))
    }

    private class Room(val code: String, val courseId: String, val sideSpin: SideSpinData) {
        val members = mutableListOf<Conn>()
        var hostId = 0
        var match: Match? = null
    }

    private class Match(val id: Int, val inputs: Channel<GameCommand>) {
        lateinit var job: Job
    }

    private val lock = Mutex() // guards rooms, connections and every Conn/Room field
    private val connections = mutableSetOf<Conn>()
    private val rooms = mutableMapOf<String, Room>()
    private val matchIds = AtomicInteger(0)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var server: EmbeddedServer<*, *>? = null

    /** Starts listening on 127.0.0.1:[port] (0 = any free port) and returns the bound port. */
    fun start(port: Int = 0): Int {
        check(server == null && scope.isActive) { "already started or stopped" }
        val started = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                webSocket("/ws") {
                    val conn = Conn()
                    lock.withLock { connections += conn }
                    val writer = launch { for (text in conn.out) send(Frame.Text(text)) }
                    try {
                        for (frame in incoming) {
                            val text = (frame as? Frame.Text)?.readText()
                            lock.withLock { if (text == null) conn.error(ErrorCode.BAD_MESSAGE, "text frames only") else receive(conn, text) }
                        }
                    } finally {
                        withContext(NonCancellable) {
                            lock.withLock { leaveRoom(conn, closed = true); connections -= conn }
                        }
                        conn.out.close()
                        writer.cancel()
                    }
                }
            }
        }.start(wait = false)
        server = started
        return runBlocking { started.engine.resolvedConnectors().first().port }
    }

    /** Stops the server and every running match. */
    fun stop() {
        server?.stop(gracePeriodMillis = 100, timeoutMillis = 1_000)
        server = null
        scope.cancel()
    }

    override fun close() = stop()

    // ---- messages (called with the lock held) ----

    private fun receive(conn: Conn, text: String) {
        val message = try {
            ProtocolJson.decodeFromString(ClientMessage.serializer(), text)
        } catch (e: SerializationException) {
            return conn.error(ErrorCode.BAD_MESSAGE, "undecodable message: ${e.message}")
        } catch (e: IllegalArgumentException) {
            return conn.error(ErrorCode.BAD_MESSAGE, "undecodable message: ${e.message}")
        }
        when {
            message is ClientMessage.Ping -> conn.send(ServerMessage.Pong(message.nonce))
            message is ClientMessage.Hello -> hello(conn, message)
            conn.id == 0 -> conn.error(ErrorCode.NOT_IDENTIFIED, "send hello first")
            else -> when (message) {
                is ClientMessage.CreateRoom -> createRoom(conn, message)
                is ClientMessage.JoinRoom -> joinRoom(conn, message.code)
                ClientMessage.LeaveRoom -> leaveRoom(conn, closed = false)
                ClientMessage.StartGame -> startGame(conn)
                is ClientMessage.Shoot -> shoot(conn, message)
                is ClientMessage.Hello, is ClientMessage.Ping -> Unit
            }
        }
    }

    private fun hello(conn: Conn, hello: ClientMessage.Hello) {
        if (conn.id != 0) return conn.error(ErrorCode.ALREADY_IDENTIFIED, "hello was already accepted")
        if (hello.protocolVersion != PROTOCOL_VERSION) {
            return conn.error(ErrorCode.PROTOCOL_MISMATCH, "server speaks protocol $PROTOCOL_VERSION")
        }
        val name = PlayerNames.normalize(hello.playerName)
            ?: return conn.error(ErrorCode.INVALID_NAME, "invalid player name")
        // Smallest free id: player ids double as ball ids and must stay below the free balls' 1000.
        val used = connections.map { it.id }.toSet()
        val id = (1 until 1000).firstOrNull { it !in used }
            ?: return conn.error(ErrorCode.SERVER_ERROR, "server full")
        conn.id = id
        conn.name = name
        conn.send(ServerMessage.Welcome(id, name))
    }

    private fun createRoom(conn: Conn, create: ClientMessage.CreateRoom) {
        if (conn.room != null) return conn.error(ErrorCode.ALREADY_IN_ROOM, "leave your room first")
        if (create.courseId !in BuiltInCourses.IDS) {
            return conn.error(ErrorCode.UNKNOWN_COURSE, "unknown course '${create.courseId}'")
        }
        var code: String
        do {
            code = String(CharArray(RoomCodes.LENGTH) { RoomCodes.ALPHABET[Random.nextInt(RoomCodes.ALPHABET.length)] })
        } while (code in rooms)
        val room = Room(code, create.courseId, create.sideSpin)
        rooms[code] = room
        room.members += conn
        room.hostId = conn.id
        conn.room = room
        conn.send(ServerMessage.RoomUpdated(room.info()))
    }

    private fun joinRoom(conn: Conn, rawCode: String) {
        if (conn.room != null) return conn.error(ErrorCode.ALREADY_IN_ROOM, "leave your room first")
        val room = RoomCodes.normalize(rawCode)?.let { rooms[it] }
            ?: return conn.error(ErrorCode.ROOM_NOT_FOUND, "no room '$rawCode'")
        if (room.match != null) return conn.error(ErrorCode.GAME_IN_PROGRESS, "a game is running in this room")
        if (room.members.size >= GameEngine.MAX_PLAYERS) return conn.error(ErrorCode.ROOM_FULL, "room is full")
        // Names tell the players of a room apart.
        if (room.members.any { it.name.equals(conn.name, ignoreCase = true) }) {
            return conn.error(ErrorCode.INVALID_NAME, "'${conn.name}' is already in this room")
        }
        room.members += conn
        conn.room = room
        room.broadcast(ServerMessage.RoomUpdated(room.info()))
    }

    private fun leaveRoom(conn: Conn, closed: Boolean) {
        val room = conn.room ?: return run { if (!closed) conn.error(ErrorCode.NOT_IN_ROOM, "not in a room") }
        room.members -= conn
        conn.room = null
        if (!closed) conn.send(ServerMessage.LeftRoom)
        if (room.members.isEmpty()) {
            rooms -= room.code
            room.match?.job?.cancel()
            room.match = null
            return
        }
        room.match?.inputs?.trySend(GameCommand.RemovePlayer(PlayerId(conn.id)))
        if (room.hostId == conn.id) room.hostId = room.members.first().id
        room.broadcast(ServerMessage.RoomUpdated(room.info()))
    }

    private fun startGame(conn: Conn) {
        val room = conn.room ?: return conn.error(ErrorCode.NOT_IN_ROOM, "not in a room")
        if (room.hostId != conn.id) return conn.error(ErrorCode.NOT_HOST, "only the host starts the game")
        if (room.match != null) return conn.error(ErrorCode.GAME_IN_PROGRESS, "a game is already running")
        val (course, tuning) = try {
            BuiltInCourses.load(room.courseId) to Tuning.DEFAULT.withSideSpin(room.sideSpin.toMode())
        } catch (e: Exception) {
            return conn.error(ErrorCode.START_FAILED, "cannot load course or tuning: ${e.message}")
        }
        val players = room.members.map { Player(PlayerId(it.id), it.name) }
        val engine = GameEngine(tuning)
        val initial = engine.newGame(course, players) // the same start state the app's client builds
        val match = Match(matchIds.incrementAndGet(), Channel(Channel.UNLIMITED))
        room.match = match
        room.broadcast(ServerMessage.RoomUpdated(room.info()))
        room.broadcast(
            ServerMessage.GameStarted(
                matchId = match.id,
                courseJson = CourseCodec.encode(course),
                tuningJson = TuningCodec.encode(tuning),
                players = players.map { PlayerInfo(it.id.value, it.name) },
            ),
        )
        room.broadcast(ServerMessage.Snapshot(initial.toSnapshot(match.id)))
        match.job = scope.launch { runMatch(room, match, engine, initial) }
    }

    private fun shoot(conn: Conn, shoot: ClientMessage.Shoot) {
        val match = conn.room?.match ?: return conn.error(ErrorCode.NOT_PLAYING, "no game is running")
        val shot = shoot.shot.toShot() ?: return conn.error(ErrorCode.BAD_MESSAGE, "invalid shot")
        // Shots the engine rejects (ball still moving, player finished) are dropped silently.
        match.inputs.trySend(GameCommand.Shoot(PlayerId(conn.id), shot))
    }

    // ---- the match loop ----

    /**
     * Runs the engine at the fixed step (60 Hz). As in the app's GameRunner the engine is ticked
     * only while a ball moves; otherwise just the tick count advances, so the tick follows
     * wall time. Snapshots: after every accepted command, every tick while a ball moves, on a
     * phase change and every [IDLE_SNAPSHOT_TICKS] otherwise. [HOLE_PAUSE_TICKS] after a hole
     * completes the loop issues NextHole; on course completion the room returns to its lobby.
     */
    private suspend fun runMatch(room: Room, match: Match, engine: GameEngine, initial: GameState) {
        val clock = FixedStepClock()
        val stepNanos = (clock.stepSeconds * 1e9).toLong()
        var state = initial
        var lastSent = state.tick
        var holeDoneAt = -1L
        var last = System.nanoTime()

        suspend fun publish() {
            lastSent = state.tick
            val message = ServerMessage.Snapshot(state.toSnapshot(match.id))
            lock.withLock { if (room.match === match) room.broadcast(message) }
        }

        while (scope.isActive) {
            var changed = false
            while (true) {
                val command = match.inputs.tryReceive().getOrNull() ?: break
                val result = engine.handle(state, command)
                if (result is CommandResult.Accepted) { state = result.state; changed = true }
            }
            if (changed) publish()

            val now = System.nanoTime()
            repeat(clock.advance((now - last) / 1e9)) {
                val before = state
                val simulate = before.phase == GamePhase.PLAYING && before.anyBallMoving
                state = if (simulate) engine.tick(before).state else before.copy(tick = before.tick + 1)
                if (simulate || state.phase != before.phase || state.tick - lastSent >= IDLE_SNAPSHOT_TICKS) publish()
            }
            last = now

            when (state.phase) {
                GamePhase.PLAYING -> holeDoneAt = -1L
                GamePhase.HOLE_COMPLETE -> if (holeDoneAt < 0) {
                    holeDoneAt = state.tick
                } else if (state.tick - holeDoneAt >= HOLE_PAUSE_TICKS) {
                    val result = engine.handle(state, GameCommand.NextHole)
                    if (result is CommandResult.Accepted) { state = result.state; publish() }
                }
                GamePhase.COURSE_COMPLETE -> {
                    if (lastSent != state.tick) publish()
                    lock.withLock {
                        if (room.match === match) {
                            room.match = null
                            room.broadcast(ServerMessage.RoomUpdated(room.info()))
                        }
                    }
                    return
                }
            }
            if (room.match !== match) return // room emptied meanwhile
            delay(((stepNanos - (clock.alpha * stepNanos).toLong()) / 1_000_000).coerceAtLeast(1))
        }
    }

    private fun Room.info() = RoomInfo(
        code = code,
        courseId = courseId,
        hostId = hostId,
        players = members.map { PlayerInfo(it.id, it.name) },
        maxPlayers = GameEngine.MAX_PLAYERS,
        phase = if (match != null) RoomPhase.PLAYING else RoomPhase.LOBBY,
        sideSpin = sideSpin,
    )

    private fun Room.broadcast(message: ServerMessage) = members.forEach { it.send(message) }

    companion object {
        /** Snapshot interval while nothing moves: twice a second. */
        const val IDLE_SNAPSHOT_TICKS = 30L

        /** Pause on a completed hole before the next one starts: 3 s. */
        const val HOLE_PAUSE_TICKS = 180L
    }
}

/** `main(port)`: serves ws://127.0.0.1:PORT/ws until the process is stopped (default port 8765). */
fun main(args: Array<String>) {
    val stub = GameServerStub()
    val port = stub.start(args.firstOrNull()?.toInt() ?: 8765)
    println("Game server stand-in listening on ws://127.0.0.1:$port/ws (Ctrl+C to stop)")
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop() })
    Thread.currentThread().join()
}
