/*
 * Captures the full generic type Result<AudioS3Data?>? at runtime for JSON parsing.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import pdb.app.network.Result
import pdb.app.network.aws.AudioS3Data

class AudioResultType : TypeToken<Result<AudioS3Data?>?>()
