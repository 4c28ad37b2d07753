package unnamed

import pdb.app.network.Result
import pdb.app.network.aws.AudioS3Data

/**
 * Type token so the parser can build a Result whose data may be null.
 */
class AudioResultType : JsonTypeToken<Result<AudioS3Data?>?>()
