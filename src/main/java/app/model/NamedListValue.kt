/*
 * JSON list node that also carries a name, compared on both.
 */
package app.model

data class NamedListValue(val name: String, val values: List<JsonValue>) : JsonValue()
