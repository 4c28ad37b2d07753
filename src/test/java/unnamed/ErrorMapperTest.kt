/*
 * Checks that toError copies every ErrorDto field onto the API error, with the two detail entries
 * mapped in order to ApiErrorDetail values holding the same codes and messages.
 */
package unnamed

import io.getstream.chat.android.client.api2.model.dto.ErrorDetailDto
import io.getstream.chat.android.client.api2.model.dto.ErrorDto
import org.junit.Assert.assertEquals
import org.junit.Test

class ErrorMapperTest {
    @Test
    fun mapsEveryFieldAndBothDetails() {
        // Positional arguments are code, message, status code, exception fields, more-info link,
        // details and duration, in the order the assertions read them.
        val dto = ErrorDto(
            4, "bad input", 400, mapOf("field" to "text"), "https://docs.test/4",
            listOf(ErrorDetailDto(1, listOf("a")), ErrorDetailDto(2, listOf("b", "c"))), "12.5ms",
        )
        val error = ErrorMapperKt.toError(dto)
        assertEquals(4, error.code)
        assertEquals("bad input", error.message)
        assertEquals(400, error.statusCode)
        assertEquals(mapOf("field" to "text"), error.exceptionFields)
        assertEquals("https://docs.test/4", error.moreInfo)
        assertEquals(listOf(ApiErrorDetail(1, listOf("a")), ApiErrorDetail(2, listOf("b", "c"))), error.details)
        assertEquals("12.5ms", error.duration)
    }
}
