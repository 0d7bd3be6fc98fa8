package io.github.selsatec.minigolf.android.game.sound

/** Short cue sounds, synthesized at startup and played from a pool. */
enum class Sound {
    /** Ball struck. */
    SHOT,

    /** Ball bounced off a wall. */
    WALL,

    /** Ball-to-ball bump. */
    BALL,

    /** Ball bounced off a bumper. */
    BUMPER,

    /** Ball dropped into the cup. */
    CUP,

    /** Ball fell into water, or a block sank. */
    SPLASH,

    /** Ball went through a teleporter. */
    TELEPORT,

    /** A mine went off. */
    EXPLOSION,

    /** A breakable block broke. */
    CRACK,

    /** Local player finished the hole within par. */
    HOLE_GOOD,

    /** Local player finished the hole over par or without holing. */
    HOLE_OK,
}
