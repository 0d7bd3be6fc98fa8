/*
 * Surface material enum serialized as the lowercase names grass, sand, ice and mud.
 */
package io.github.selsatec.minigolf.core.course.format

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class MaterialData { @SerialName("grass") GRASS, @SerialName("sand") SAND, @SerialName("ice") ICE, @SerialName("mud") MUD }
