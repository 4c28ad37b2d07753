// Stand-in for the chat SDK's model (the SDK is not served): an uploaded attachment.
package io.getstream.chat.android.models

data class UploadedFile(
    val file: String,
    val thumbUrl: String? = null,
    val extraData: Map<String, Any> = emptyMap(),
)
