/*
 * Declares the protocol version as a compile-time constant.
 */
package io.github.selsatec.minigolf.protocol

const val PROTOCOL_VERSION = 8
