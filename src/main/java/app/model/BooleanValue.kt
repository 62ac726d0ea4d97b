/*
 * JSON boolean node whose wrapped value may be null.
 */
package app.model

data class BooleanValue(val value: Boolean?) : JsonValue()
