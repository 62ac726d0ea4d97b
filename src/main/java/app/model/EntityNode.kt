/*
 * Immutable tree node holding a type code, a name, an untyped value and children. Each has* check
 * tests the value's runtime type, and the matching accessor casts without checking, so it throws
 * where the check is false. numberValue widens any Number to Double.
 */
package app.model

// Type codes, as DatabaseUtils.convertEntity reads them: 2 string, 3 number, 4 boolean, 5 list.
class EntityNode(private val type: Int, private val name: String, private val value: Any?, private val children: List<EntityNode>)
{
    fun type(): Int = type

    fun name(): String = name

    fun hasString(): Boolean = value is String

    fun stringValue(): String = value as String

    fun hasNumber(): Boolean = value is Number

    fun numberValue(): Double = (value as Number).toDouble()

    fun hasBoolean(): Boolean = value is Boolean

    fun booleanValue(): Boolean = value as Boolean

    fun children(): List<EntityNode> = children
}
