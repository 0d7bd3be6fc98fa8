package io.github.selsatec.minigolf.core.tuning

/**
 * Raised when a tuning or scenario definition fails validation.
 *
 * Applies to malformed JSON and to domain violations alike, so callers
 * can distinguish configuration errors from unrelated bugs.
 */
class InvalidTuningException(message: String, cause: Throwable? = null) :
    IllegalArgumentException(message, cause)
