@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.util

import app.model.ServerFlags
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

object CryptoUtils : ValueProvider
{
    // Every bit of flag must be set in flags: 0b110 with 0b010 is true, but with 0b011 it is
    // false. A zero flag is always true.
    fun hasFlag(flags: Int, flag: Int): Boolean = (flags and flag) == flag

    fun isActiveState(state: Int): Boolean
    {
        return state == 1 || state == 2
    }

    var FLAGS = BooleanArray(3)

    // Negative input comes back unchanged, and 0 to 2 grow by one. Below 2^30 the result is 1 + n
    // / 0.75, so 12 gives 17. Larger inputs give Int.MAX_VALUE.
    fun expandCapacity(oldCapacity: Int): Int
    {
        var newCapacity = oldCapacity
        if (newCapacity >= 0)
        {
            if (newCapacity < 3)
            {
                newCapacity++
            }
            else if (newCapacity < 0x4000_0000)
            {
                newCapacity = ((1 + newCapacity / .75f).toInt())
            }
            else
            {
                newCapacity = Integer.MAX_VALUE
            }
        }
        return newCapacity
    }

    fun <T> resumeWithResult(task: DispatchedTask<T>, cont: Continuation<T>, mustDispatch: Boolean)
    {
        // The state is taken once and used for both the failure check and the success value.
        val state = task.takeState()
        val exception = task.getExceptionalResult(state)
        val resultValue = if(exception != null) Result.failure<T>(exception) else Result.success(task.getSuccessfulResult<T>(state))
        if (mustDispatch)
        {
            // Resume the wrapped continuation directly, inside its own thread context.
            val dc = cont as DispatchedContinuation<T>
            val context = dc.context
            val oldState = updateThreadContext(context, dc.countOrElement)
            try
            {
                dc.continuation.resumeWith(resultValue)
            }
            finally
            {
                // Restored in finally so the thread context is put back even if resuming throws.
                restoreThreadContext(context, oldState)
            }
        }
        else
        {
            cont.resumeWith(resultValue)
        }
    }

    override val flag: Any
        get()
        {
            return ServerFlags.instance.get().serverFlagValue()
        }

    /** concatenates arrays into a new array.  */
    @Throws(GeneralSecurityException::class)
    fun concatBytes(vararg arrays: ByteArray): ByteArray
    {
        var length = 0
        for (b in arrays)
        {
            // Compared against the remaining room instead of adding first, so the total never
            // wraps past Int.MAX_VALUE.
            if (length > Integer.MAX_VALUE - b.size)
            {
                throw GeneralSecurityException("exceeded size limit")
            }
            length += b.size
        }

        // Arrays of sizes 2 and 3 give a 5-byte result, with the second starting at index 2.
        val res = ByteArray(length)
        var pos = 0
        for (array in arrays)
        {
            System.arraycopy(array, 0, res, pos, array.size)
            pos += array.size
        }

        return res
    }

    /**
     * Returns the exclusive or of two equal length byte arrays.
     *
     * @throws IllegalArgumentException if the arrays do not have the same length.
     */
    fun xorArrays(x: ByteArray, y: ByteArray): ByteArray
    {
        if (x.size != y.size)
        {
            throw IllegalArgumentException("The lengths of x and y should match.")
        }
        return xorBytes(x, 0, y, 0, x.size)
    }

    /**
     * Writes the exclusive or of the next [length] bytes of [a] and [b] into [output].
     *
     * @throws IllegalArgumentException if length is negative or there are not length bytes
     * remaining in either a or b or output.
     */
    fun xorBuffers(output: ByteBuffer, a: ByteBuffer, b: ByteBuffer, length: Int)
    {
        // All checks run before any get or put, so on failure no buffer position has moved. On
        // success each buffer advances by length.
        if (length < 0 ||
                length > a.remaining() ||
                length > b.remaining() ||
                length > output.remaining())
        {
            throw IllegalArgumentException(
                    "That combination of buffers, offsets and length to xor "
                            + "result in out-of-bond accesses.")
        }
        for (i in 0 until length)
        {
            output.put((a.get().toInt() xor b.get().toInt()).toByte())
        }
    }

    /**
     * Returns the exclusive or of [length] bytes of two byte arrays, starting at the given offsets.
     *
     * @throws IllegalArgumentException if there are less than offset + length bytes in either a or
     * b.
     */
    fun xorBytes(
        a: ByteArray, offsetA: Int, b: ByteArray, offsetB: Int, length: Int): ByteArray
    {
        // Subtracting length from the size avoids the overflow that offset + length could hit.
        if (a.size - length < offsetA
            || b.size - length < offsetB
        )
        {
            throw IllegalArgumentException(
                    "That combination of buffers, offsets and length to xor "
                            + "result in out-of-bond accesses.")
        }

        val xor = ByteArray(length)
        for (i in 0 until length)
        {
            xor[i] = (a[i + offsetA].toInt() xor b[i + offsetB].toInt()).toByte()
        }
        return xor
    }


    fun checkFieldSet(field: Any?, clazz: Class<*>)
    {
        if(field == null)
        {
            throw IllegalStateException(clazz.getCanonicalName() + " must be set")
        }
    }
}
