/*
 * Unit checks for small helpers: a task runner, a snapshot set supplier, item mappers, a default
 * state and an exception without a stack trace.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class SmallPiecesTest {
    @Test
    fun backgroundTaskRunsTheWorkThenFinishesWithItsPayload() {
        val events = mutableListOf<Any?>()
        // The executor runs each task inline, so work and completion happen during submit and the
        // event order is fixed.
        val runner = TaskRunner({ it.run() }) { events += it }
        runner.submit(TaskRequest({ events += "work" }, "done"))
        assertEquals(listOf("work", "done"), events)
    }

    @Test
    fun valueSetSupplierGivesAReadOnlyCopy() {
        val values = mutableSetOf("a", "b")
        @Suppress("UNCHECKED_CAST")
        val set = ValueSetSupplier(values).invoke() as MutableSet<String>
        values += "c"
        assertEquals(setOf("a", "b"), set)
        assertThrows(UnsupportedOperationException::class.java) { set += "d" }
    }

    @Test
    fun itemMappersResolveContentTypes() {
        val mapper = ItemContentMapper<String>({ it?.length }, listOf("one", null, "three"))
        // Each index maps to the function of its item, and the null item yields null.
        assertEquals(listOf(3, null, 5), (0..2).map(mapper))
        assertNull(NullItemMapper("anything"))
        assertEquals(IRLReplyTypesState(null, emptyList()), IRLReplyTypesState())
    }

    @Test
    fun lightweightExceptionHasNoStackTrace() {
        assertEquals(0, LightweightException("cheap").stackTrace.size)
    }
}
