package app.storage

import app.model.ArrayValue
import app.model.BooleanValue
import app.model.ClientFlags
import app.model.EntityNode
import app.model.JsonValue
import app.model.MapValue
import app.model.NamedListValue
import app.model.NumberValue
import app.model.StringValue
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.text.TextUtils
import app.util.DbMonitor
import app.util.ValueProvider
import java.io.File
import java.util.regex.Pattern

object DatabaseUtils : ValueProvider
{
    fun verifyTable(monitor: DbMonitor?, database: SQLiteDatabase, tableName: String, createTable: String,
                    columnsCsv: String, migrationActions: Array<String>?)
    {
        monitor ?: throw IllegalArgumentException("Monitor must not be null")
        var cursor: Cursor? = null

        var shouldCreateTable: Boolean
        try
        {
            cursor = database.query("SQLITE_MASTER",
                arrayOf("name"), "name=?", arrayOf(tableName), null, null, null)
            shouldCreateTable = !cursor.moveToFirst()
        }
        catch(ex: SQLiteException)
        {
            monitor.warning.logWithArgs("Error querying for table", tableName, ex)
            // A failed lookup is treated like a missing table, so the create statement is run.
            shouldCreateTable = true
        }
        finally
        {
            cursor?.close()
        }

        if (shouldCreateTable)
        {
            database.execSQL(createTable)
        }

        try
        {
            // Ensure required columns match what is expected.
            val dbColumns = HashSet<String>()
            // LIMIT 0 reads no rows but still reports the table's column names.
            database.rawQuery("SELECT * FROM $tableName LIMIT 0", null).use { colReader -> dbColumns.addAll(colReader.columnNames) }
            // Names are split on bare commas with no trimming, so "id, name" looks for " name" and
            // fails the check.
            for (col in Pattern.compile(",").split(columnsCsv))
            {
                // Removing matched names leaves only columns the caller did not list, and those
                // are reported below as extras.
                if (!dbColumns.remove(col))
                {
                    throw SQLiteException("Table $tableName is missing required column: $col")
                }
            }

            // Pairs of (column name, statement that adds the column).
            if (migrationActions != null)
            {
                var i = 0
                while (i < migrationActions.size)
                {
                    // migrationActions is read as (column, statement) pairs, so it must have even
                    // length. Each statement runs only when its column is absent.
                    if (!dbColumns.remove(migrationActions[i]))
                    {
                        database.execSQL(migrationActions[i + 1])
                    }
                    i += 2
                }
            }

            if (!dbColumns.isEmpty())
            {
                monitor.warning.logWithArgs("Table has extra columns. table, columns", tableName, TextUtils.join(", ", dbColumns))
            }
        }
        catch(ex: SQLiteException)
        {
            monitor.error.logWithArg("Failed to verify columns on table that was just created", tableName)
            // Rethrown so the caller sees that verification failed.
            throw ex
        }
    }

    // Ensure database does not leak state by locking down permissions to only owner access.
    fun restrictDatabaseFile(monitor: DbMonitor?, database: SQLiteDatabase)
    {
        monitor ?: throw IllegalArgumentException("Monitor must not be null")
        val dbFile = File(database.path)
        // Access is cleared for everyone first, then granted to the owner only, which leaves the
        // file readable and writable by its owner alone. Each failure is only logged, so the later
        // steps still run.
        if (!dbFile.setReadable(false, false))
        {
            monitor.warning.logMessage("Failed to turn off database read permission")
        }
        if (!dbFile.setWritable(false, false))
        {
            monitor.warning.logMessage("Failed to turn off database write permission")
        }
        if (!dbFile.setReadable(true, true))
        {
            monitor.warning.logMessage("Failed to turn on database read permission for owner")
        }
        if (!dbFile.setWritable(true, true))
        {
            monitor.warning.logMessage("Failed to turn on database write permission for owner")
        }
    }

    override val flag: Any
        get()
        {
            return ClientFlags.instance.get().clientFlagValue()
        }

    // One shared zero-length instance is returned for every empty result.
    val EMPTY_ARRAY = arrayOfNulls<Any>(0)

    /**
     * Verifies whether the given radix is valid, that is if it is in the range 2..36.
     * Returns the given radix if it is valid, otherwise throws an [IllegalArgumentException].
     */
    fun checkRadix(radix: Int): Int
    {
        require(radix in 2..36) { "radix $radix was not in valid range ${2..36}" }
        return radix
    }

    /** Compares two characters as equal ignoring case if [ignoreCase] is true.
     *
     * Two characters are considered the same ignoring case if at least one of the following is true:
     *   - The two characters are the same (as compared by the == operator)
     *   - Applying the method [Char.uppercaseChar] to each character produces the same result
     *   - Applying the method [Char.lowercaseChar] to those uppercase results produces the same result
     *
     * @return `true` if the characters are equal, `false` otherwise.
     */
    fun charsEqual(c1: Char, c2: Char, ignoreCase: Boolean): Boolean
    {
        if (c1 == c2)
        {
            return true
        }

        if (!ignoreCase)
            return false

        val upperCaseChar1 = c1.uppercaseChar()
        val upperCaseChar2 = c2.uppercaseChar()
        if (upperCaseChar1 == upperCaseChar2)
        {
            return true
        }

        // If both characters are converted to Upper Case and don't match, then also try converting them to Lower Case.
        return upperCaseChar1.lowercaseChar() == upperCaseChar2.lowercaseChar()
    }

    fun isBlankChar(ch: Char): Boolean = ch.isWhitespace() || ch.isSpaceChar()

    fun convertEntity(entity: EntityNode?): JsonValue
    {
        if (entity == null)
        {
            return JsonValue.MISSING
        }

        // The raw type is shifted down by one, so type 2 is a string, 3 a number, 4 a boolean and
        // 5 a named list. Any other value, including 1, throws.
        return when(entity.type() - 1)
        {
            1 -> if (entity.hasString()) StringValue(entity.stringValue()) else JsonValue.EMPTY_STRING
            2 -> if (entity.hasNumber()) NumberValue(entity.numberValue()) else NumberValue(null)
            3 -> if (entity.hasBoolean()) BooleanValue(entity.booleanValue()) else BooleanValue(null)
            4 ->
            {
                val list = ArrayList<JsonValue>()
                for (kid in entity.children())
                {
                    list.add(convertEntity(kid))
                }
                NamedListValue(entity.name(), list)
            }
            else -> throw IllegalArgumentException("Unknown type found. Cannot convert entity")
        }
    }

    fun isAudioMime(mimeType: String?): Boolean = "audio" == getMimeMainType(mimeType)

    fun isVideoMime(mimeType: String?): Boolean = "video" == getMimeMainType(mimeType)

    // Gets the `<type>` from the mime type string "<type>/<subtype>."
    fun getMimeMainType(mimeType: String?): String? = mimeType?.let {
        // Only the text before the first slash is kept, so "audio/mpeg" gives "audio". Null gives
        // null, but a string with no slash throws instead of making the checks above return false.
        val slashIndex = it.indexOf('/')
        if (slashIndex == -1) {
            throw IllegalArgumentException("Invalid mime type: $it")
        }
        it.substring(0, slashIndex)
    }

    /**
     * Turns [value] into a Json value using the following mapping:
     * null -> [JsonValue.NULL]
     * Double, Long or Int -> [NumberValue]
     * Any string -> [StringValue]
     * Any boolean -> [BooleanValue]
     * Any map with String/toString() keys -> [MapValue]
     * Any list -> [ArrayValue]
     *
     * @throws IllegalArgumentException if [value] cannot be mapped.
     */
    fun toJsonValue(value: Any?): JsonValue
    {
        if (value == null)
        {
            return JsonValue.NULL
        }
        else if (value is String)
        {
            return StringValue(value)
        }
        else if (value is Double)
        {
            return NumberValue(value)
        }
        else if (value is Long)
        {
            // Longs beyond 2^53 lose precision as Doubles.
            return NumberValue(value.toDouble())
        }
        else if (value is Int)
        {
            return NumberValue(value.toDouble())
        }
        else if (value is Boolean)
        {
            return BooleanValue(value)
        }
        else if (value is Map<*, *>)
        {
            val map = MapValue()
            for (childKey in value.keys)
            {
                // The value is converted before its key is checked, so an unconvertible value
                // under a null key still throws. Null keys are then dropped.
                val childValue = toJsonValue(value[childKey])
                if (childKey != null)
                {
                    map.put(childKey.toString(), childValue)
                }
            }
            return map
        }
        else if (value is List<*>)
        {
            val list = ArrayValue()
            for (child in value)
            {
                val childValue = toJsonValue(child)
                list.set(list.length(), childValue)
            }
            return list
        }

        // Any other type, such as Float or Short, lands here.
        throw IllegalArgumentException("Invalid value type")
    }

    fun toObjectArray(collection: Collection<*>): Array<Any?>
    {
        val size = collection.size
        // The iterator may yield fewer or more elements than size reported, so both cases are
        // handled below.
        if (size == 0)
            return EMPTY_ARRAY

        val iterator = collection.iterator()
        if (!iterator.hasNext())
            return EMPTY_ARRAY

        var result = arrayOfNulls<Any?>(size)
        var i = 0
        while (true)
        {
            result[i++] = iterator.next()
            if (i >= result.size)
            {
                if (!iterator.hasNext()) return result
                // Grows by about half: ((i * 3) + 1) ushr 1, so 10 becomes 15. If i * 3 overflows,
                // the unsigned shift can land at or below i, which the next check catches.
                var newSize = (i * 3) + 1 ushr 1
                if (newSize <= i)
                {
                    if (i >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newSize)
            }
            else if (!iterator.hasNext())
            {
                // Trims the result when the iterator ended before size elements.
                return result.copyOf(i)
            }
        }
    }

    fun toTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?>
    {
        val size = collection.size
        if (size == 0)
        {
            // An empty collection still writes null into slot 0 of a non-empty array.
            if (array.isNotEmpty()) array[0] = null
            return array
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext())
        {
            if (array.isNotEmpty()) array[0] = null
            return array
        }
        // A new array of the same component type is made only when the given one is too small.
        var result = if (size > array.size) java.lang.reflect.Array.newInstance(array::class.java.componentType, size) as Array<Any?> else array
        var i = 0
        while (true)
        {
            result[i++] = iterator.next()
            if (i >= result.size)
            {
                if (!iterator.hasNext()) return result
                var newSize = (i * 3) + 1 ushr 1
                if (newSize <= i)
                {
                    if (i >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = result.copyOf(newSize)
            }
            else if (!iterator.hasNext())
            {
                // fast path: the given array was large enough, so mark the end with null
                if (result === array)
                {
                    // This branch is reached only when i is below the array's length, so the slot
                    // after the last element is marked null.
                    array[i] = null
                    return array
                }
                return result.copyOf(i)
            }
        }
    }
}
