/*
 * Unit tests for CryptoUtils. They cover the flag read from ServerFlags and byte joining and XOR
 * over arrays, slices and buffers, with their length checks. They also cover small bit, state,
 * capacity and null-field helpers, and passing a finished coroutine result on to another
 * continuation. The file-level Suppress lets the test build the internal DispatchedContinuation of
 * kotlinx.coroutines directly.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.util

import app.model.ServerFlags
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.internal.DispatchedContinuation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.nio.ByteBuffer
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CryptoUtilsTest
{
    @Test
    fun flagReadsTheCurrentServerFlags()
    {
        // CryptoUtils.flag reads ServerFlags.instance on every access; the finally block puts back
        // the default so 9 does not leak into other tests.
        assertEquals(0L, CryptoUtils.flag)
        ServerFlags.instance.set(ServerFlags(9L))
        try
        {
            assertEquals(9L, CryptoUtils.flag)
        }
        finally
        {
            ServerFlags.instance.set(ServerFlags())
        }
    }

    @Test
    fun concatenatesAndXorsBytes()
    {
        // The empty middle array adds nothing. XOR works byte by byte: 1^2 is 3 and 2^2 is 0.
        assertArrayEquals(byteArrayOf(1, 2, 3), CryptoUtils.concatBytes(byteArrayOf(1), byteArrayOf(), byteArrayOf(2, 3)))
        assertArrayEquals(byteArrayOf(3, 0), CryptoUtils.xorArrays(byteArrayOf(1, 2), byteArrayOf(2, 2)))
        // One byte from the first array at offset 1 is XORed with the second array at offset 0: 5
        // XOR 3 is 6.
        assertArrayEquals(byteArrayOf(6), CryptoUtils.xorBytes(byteArrayOf(0, 5), 1, byteArrayOf(3), 0, 1))

        val output = ByteBuffer.allocate(2)
        // Two bytes are combined into output: 1^1 is 0 and 1^2 is 3.
        CryptoUtils.xorBuffers(output, ByteBuffer.wrap(byteArrayOf(1, 1)), ByteBuffer.wrap(byteArrayOf(1, 2)), 2)
        assertArrayEquals(byteArrayOf(0, 3), output.array())
    }

    @Test
    fun xorRejectsMismatchedLengths()
    {
        // Each of these throws IllegalArgumentException: arrays of unequal length, a slice running
        // past the first array (offset 1 plus length 2 over size 2), and a one-byte input buffer
        // asked for two bytes.
        assertThrows(IllegalArgumentException::class.java) { CryptoUtils.xorArrays(byteArrayOf(1), byteArrayOf(1, 2)) }
        assertThrows(IllegalArgumentException::class.java) { CryptoUtils.xorBytes(byteArrayOf(1, 2), 1, byteArrayOf(1, 2), 0, 2) }
        assertThrows(IllegalArgumentException::class.java) {
            CryptoUtils.xorBuffers(ByteBuffer.allocate(2), ByteBuffer.allocate(1), ByteBuffer.allocate(2), 2)
        }
    }

    @Test
    fun smallHelpers()
    {
        // hasFlag needs every bit of the mask: 0b110 and 0b101 share only 0b100, so the check
        // fails.
        assertTrue(CryptoUtils.hasFlag(0b110, 0b100))
        assertFalse(CryptoUtils.hasFlag(0b110, 0b101))
        assertTrue(CryptoUtils.isActiveState(2))
        assertFalse(CryptoUtils.isActiveState(3))
        // At 0x4000_0000 the result is Integer.MAX_VALUE rather than a larger int.
        assertEquals(3, CryptoUtils.expandCapacity(2))
        assertEquals(17, CryptoUtils.expandCapacity(12))
        assertEquals(Integer.MAX_VALUE, CryptoUtils.expandCapacity(0x4000_0000))
        CryptoUtils.checkFieldSet("set", String::class.java)
        // A null field throws IllegalStateException, whose message is the class's full name
        // followed by must be set.
        val unset = assertThrows(IllegalStateException::class.java) { CryptoUtils.checkFieldSet(null, String::class.java) }
        assertEquals("java.lang.String must be set", unset.message)
    }

    // A task that holds its result: the dispatcher keeps it parked instead of running it.
    private fun finished(result: Result<String>): DispatchedContinuation<String>
    {
        val parked = object : CoroutineDispatcher()
        {
            override fun dispatch(context: CoroutineContext, block: Runnable) {}
        }
        val task = DispatchedContinuation(parked, Continuation<String>(EmptyCoroutineContext) {})
        task.resumeWith(result)
        return task
    }

    @Test
    fun resumeWithResultHandsOnValueOrFailure()
    {
        var received: Result<String>? = null
        val target = Continuation<String>(EmptyCoroutineContext) { received = it }

        // A plain Continuation target, with false, receives the success value directly.
        CryptoUtils.resumeWithResult(finished(Result.success("done")), target, false)
        assertEquals(Result.success("done"), received)

        val failure = IllegalStateException("failed")
        // Dispatchers.Unconfined runs in the calling thread, so the failure arrives before the
        // assertion; assertSame shows the same exception is passed on, not wrapped.
        CryptoUtils.resumeWithResult(finished(Result.failure(failure)), DispatchedContinuation(Dispatchers.Unconfined, target), true)
        assertSame(failure, received!!.exceptionOrNull())
    }
}
