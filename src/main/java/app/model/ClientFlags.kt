/*
 * Holds one client-side long flag value, defaulting to longFlag's default, inside a shared holder
 * that can be swapped.
 */
package app.model

import app.util.FlagDefinitions
import java.util.concurrent.atomic.AtomicReference

class ClientFlags(private val value: Long = FlagDefinitions.longFlag.default)
{
    fun clientFlagValue(): Long = value

    companion object
    {
        @JvmField
        val instance = AtomicReference(ClientFlags())
    }
}
