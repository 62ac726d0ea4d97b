/*
 * Robolectric tests for DatabaseUtils. They cover table checks and migration on an in-memory
 * SQLite database and permission tightening on a real file. They also cover turning EntityNode
 * trees and plain Kotlin values into JsonValue nodes, small character, radix and MIME checks,
 * copies from collections into arrays, and the flag read from ClientFlags. Log checks read
 * DbMonitor output back from ShadowLog.
 */
package app.storage

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.util.Log
import app.model.ArrayValue
import app.model.BooleanValue
import app.model.ClientFlags
import app.model.EntityNode
import app.model.JsonValue
import app.model.MapValue
import app.model.NamedListValue
import app.model.NumberValue
import app.model.StringValue
import app.util.DbMonitor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions

@RunWith(RobolectricTestRunner::class)
class DatabaseUtilsTest
{
    // An in-memory database; JUnit builds a new test instance for each test, so every test starts
    // with no tables.
    private val database = SQLiteDatabase.create(null)

    // WHERE 0 matches no rows, but the cursor still reports the column names in table order.
    private fun columns(table: String) =
        database.rawQuery("SELECT * FROM $table WHERE 0", null).use { it.columnNames.toList() }

    private fun logged(priority: Int, text: String) =
        ShadowLog.getLogsForTag("DbMonitor").any { it.type == priority && it.msg.contains(text) }

    @Test
    fun verifyTableCreatesMigratesAndWarnsOfExtraColumns()
    {
        // Table t is missing, so its CREATE runs; column added is then absent, so its ALTER runs
        // and appends it last. Column old is not in the required list, and the warning names the
        // table and the column as t, old.
        DatabaseUtils.verifyTable(DbMonitor(), database, "t", "CREATE TABLE t (id INTEGER, name TEXT, old TEXT)",
            "id,name", arrayOf("added", "ALTER TABLE t ADD COLUMN added TEXT"))

        assertEquals(listOf("id", "name", "old", "added"), columns("t"))
        assertTrue(logged(Log.WARN, "t, old"))
    }

    @Test
    fun verifyTableRejectsNullMonitorAndMissingColumn()
    {
        database.execSQL("CREATE TABLE t (id INTEGER)")

        assertThrows(IllegalArgumentException::class.java) {
            DatabaseUtils.verifyTable(null, database, "t", "", "id", null)
        }
        // Table t lacks the required name column and no migration is given, so the call throws
        // SQLiteException and logs an error naming t.
        assertThrows(SQLiteException::class.java) {
            DatabaseUtils.verifyTable(DbMonitor(), database, "t", "", "id,name", null)
        }
        assertTrue(logged(Log.ERROR, "t"))
    }

    @Test
    fun restrictDatabaseFileLeavesOnlyTheOwner()
    {
        // A real file under the app's database directory is needed to hold permissions; mkdirs
        // creates the parent if it is missing.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("restricted.db")
        file.parentFile!!.mkdirs()
        val fileDatabase = SQLiteDatabase.openOrCreateDatabase(file, null)
        // Opening the file to everyone first shows that the group and other bits are removed, not
        // just never set.
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-rw-rw-"))

        DatabaseUtils.restrictDatabaseFile(DbMonitor(), fileDatabase)

        assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())))
        fileDatabase.close()
    }

    @Test
    fun convertEntityFollowsTypeCodes()
    {
        // Type 5 becomes a NamedListValue that keeps the node's name. A type 2 child with no
        // string becomes the shared empty string, and types 3 and 4 become number and boolean
        // nodes.
        val list = EntityNode(5, "list", null, listOf(
            EntityNode(2, "", "text", emptyList()),
            EntityNode(2, "", null, emptyList()),
            EntityNode(3, "", 1.5, emptyList()),
            EntityNode(4, "", true, emptyList())))

        // A null node maps to the MISSING instance itself, checked by identity.
        assertSame(JsonValue.MISSING, DatabaseUtils.convertEntity(null))
        assertEquals(NamedListValue("list", listOf(StringValue("text"), JsonValue.EMPTY_STRING, NumberValue(1.5), BooleanValue(true))),
            DatabaseUtils.convertEntity(list))
        // Code 9 is outside the known codes 2 to 5 and is rejected.
        assertThrows(IllegalArgumentException::class.java) {
            DatabaseUtils.convertEntity(EntityNode(9, "", null, emptyList()))
        }
    }

    @Test
    fun toJsonValueMapsNestedValues()
    {
        // The expected tree: Int 1 becomes NumberValue 1.0, the null element becomes
        // JsonValue.NULL, and the Int key 2 becomes the string key "2". NULL does not override
        // equals, so only that same instance matches.
        val expected = MapValue()
        val array = ArrayValue()
        array.set(0, NumberValue(1.0))
        array.set(1, JsonValue.NULL)
        expected.put("a", array)
        expected.put("2", BooleanValue(false))

        assertEquals(expected, DatabaseUtils.toJsonValue(mapOf("a" to listOf(1, null), 2 to false)))
        // A value with no JSON mapping, such as a bare Any, throws.
        assertThrows(IllegalArgumentException::class.java) { DatabaseUtils.toJsonValue(Any()) }
    }

    @Test
    fun smallChecks()
    {
        assertEquals(16, DatabaseUtils.checkRadix(16))
        // 37 is past Character.MAX_RADIX, which is 36.
        assertThrows(IllegalArgumentException::class.java) { DatabaseUtils.checkRadix(37) }
        assertTrue(DatabaseUtils.charsEqual('a', 'A', true))
        assertFalse(DatabaseUtils.charsEqual('a', 'A', false))
        // U+00A0, the no-break space, counts as blank.
        assertTrue(DatabaseUtils.isBlankChar('\u00A0'))
        assertFalse(DatabaseUtils.isBlankChar('x'))
        assertTrue(DatabaseUtils.isAudioMime("audio/mpeg"))
        assertFalse(DatabaseUtils.isVideoMime("audio/mpeg"))
        // A null MIME type yields null, but a bare type with no subtype part is rejected.
        assertNull(DatabaseUtils.getMimeMainType(null))
        assertThrows(IllegalArgumentException::class.java) { DatabaseUtils.getMimeMainType("video") }
    }

    @Test
    fun collectionsBecomeArrays()
    {
        assertArrayEquals(arrayOf<Any?>(1, 2, 3), DatabaseUtils.toObjectArray(listOf(1, 2, 3)))
        // An empty collection returns the shared EMPTY_ARRAY, not a new array.
        assertSame(DatabaseUtils.EMPTY_ARRAY, DatabaseUtils.toObjectArray(emptyList<Any>()))

        // Given an array larger than the collection, toTypedArray fills its front and returns that
        // same array; the slots past the two elements stay null.
        val large = arrayOfNulls<Any?>(4)
        assertSame(large, DatabaseUtils.toTypedArray(listOf("a", "b"), large))
        assertArrayEquals(arrayOf<Any?>("a", "b", null, null), large)
        // Given only one slot for two elements, a new array of exactly two is returned.
        assertArrayEquals(arrayOf<Any?>("a", "b"), DatabaseUtils.toTypedArray(listOf("a", "b"), arrayOfNulls(1)))
    }

    @Test
    fun flagReadsTheCurrentClientFlags()
    {
        // DatabaseUtils.flag reads ClientFlags.instance on every access, so a newly set holder
        // takes effect at once; 0 is longFlag's default.
        assertEquals(0L, DatabaseUtils.flag)
        ClientFlags.instance.set(ClientFlags(7L))
        try
        {
            assertEquals(7L, DatabaseUtils.flag)
        }
        finally
        {
            // Putting the default holder back keeps 7 from leaking into other tests.
            ClientFlags.instance.set(ClientFlags())
        }
    }
}
