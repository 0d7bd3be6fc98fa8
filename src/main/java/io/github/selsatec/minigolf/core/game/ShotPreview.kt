package io.github.selsatec.minigolf.core.game

/**
 * Flight preview of a prospective shot: the simulated ball path and how the
 * shot would play out — all without touching the actual game state.
 */
public data class ShotPreview(
    /** Ball positions per simulated tick (including the start position). */
    val path: List<PreviewPoint>,
    /** How the simulated flight ended. */
    val end: PreviewEnd,
)
