/*
 * JSON object backed by an insertion-ordered map; put overwrites an existing key.
 */
package app.model

data class MapValue(val values: MutableMap<String, JsonValue> = LinkedHashMap()) : JsonValue()
{
    fun put(key: String, value: JsonValue)
    {
        values[key] = value
    }
}
