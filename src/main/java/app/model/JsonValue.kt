/*
 * Base JSON node; MISSING and NULL are separate bare instances, told apart only by identity.
 */
package app.model

open class JsonValue
{
    companion object
    {
        @JvmField
        val MISSING = JsonValue()

        @JvmField
        val NULL = JsonValue()

        @JvmField
        val EMPTY_STRING: JsonValue = StringValue("")
    }
}
