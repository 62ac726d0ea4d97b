/*
 * JSON number node holding a nullable Double.
 */
package app.model

data class NumberValue(val value: Double?) : JsonValue()
