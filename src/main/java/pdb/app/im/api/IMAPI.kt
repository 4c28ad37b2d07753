/*
 * A Retrofit call that posts an upload-sign request to im/upload/sign and gets back S3 form data
 * in the Result envelope. It sits next to the image shapes of a chat attachment, which are an
 * origin image and an optional small size.
 */
package pdb.app.im.api

import pdb.app.network.Result
import pdb.app.network.aws.S3FormData
import pdb.app.network.aws.UploadSignedReqBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface IMAPI {
    @POST("im/upload/sign")
    fun signUpload(@Body body: UploadSignedReqBody): Call<Result<S3FormData>>
}

class ChatImageData(
    val imageExtend: ImageExtend,
)

class ImageExtend(
    val origin: Img,
    val sizes: Sizes,
)

class Sizes(
    val small: Img?,
)

class Img(
    val url: String,
)
