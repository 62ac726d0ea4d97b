/*
 * A growable JSON array: set overwrites an index in place, or appends when the index equals the
 * current length.
 */
package app.model

data class ArrayValue(val values: MutableList<JsonValue> = ArrayList()) : JsonValue()
{
    fun set(index: Int, value: JsonValue)
    {
        if (index == values.size)
        {
            values.add(value)
        }
        else
        {
            values[index] = value
        }
    }

    fun length(): Int = values.size
}
