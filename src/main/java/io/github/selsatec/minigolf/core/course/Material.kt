package io.github.selsatec.minigolf.core.course

/** Ground material — decides the surface physics. */
enum class Material { GRASS, SAND, ICE, MUD }
