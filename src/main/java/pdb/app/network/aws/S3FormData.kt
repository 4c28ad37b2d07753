/*
 * Shapes for signed uploads: the two endpoints, each with a URL and form fields, the bodies of the
 * sign requests, and the URL of an uploaded audio file.
 */
package pdb.app.network.aws

class S3FormData(
    val s3Endpoint: Endpoint,
    val uploadEndpoint: Endpoint,
)

class Endpoint(
    val url: String,
    val formData: Map<String, String>,
)

data class UploadSignedReqBody(
    val type: Int,
    val mimeType: String,
)

data class AudioSignBody(
    val mimeType: String,
    val duration: Int,
)

class AudioS3Data(
    val audioExtend: AudioExtend,
)

class AudioExtend(
    val url: String,
)
