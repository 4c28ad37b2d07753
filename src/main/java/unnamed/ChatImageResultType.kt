/*
 * Captures the generic type Result<ChatImageData>? at runtime for parsing image replies.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import pdb.app.im.api.ChatImageData
import pdb.app.network.Result

class ChatImageResultType : TypeToken<Result<ChatImageData>?>()
