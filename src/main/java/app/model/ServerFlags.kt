/*
 * Holds one server-side long flag value, defaulting to longFlag's default, inside a shared holder
 * that can be swapped.
 */
package app.model

import app.util.FlagDefinitions
import java.util.concurrent.atomic.AtomicReference

class ServerFlags(private val value: Long = FlagDefinitions.longFlag.default)
{
    fun serverFlagValue(): Long = value

    companion object
    {
        @JvmField
        val instance = AtomicReference(ServerFlags())
    }
}
