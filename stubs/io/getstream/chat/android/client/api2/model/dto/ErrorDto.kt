// Stand-in for the chat SDK's error DTOs (the SDK is not served): the members the project calls.
package io.getstream.chat.android.client.api2.model.dto

data class ErrorDto(
    val code: Int,
    val message: String,
    val statusCode: Int,
    val exception_fields: Map<String, String>,
    val more_info: String,
    val details: List<ErrorDetailDto>,
    val duration: String,
)

data class ErrorDetailDto(
    val code: Int,
    val messages: List<String>,
)
