/*
 * Immutable profile data for a user's extra info. Each section class has defaults, and
 * UserMoreInfo groups the sections with a headline, location, last activity, user id and flags.
 * The track section, user id and IRL flag are private and read through trackInfo, userId and
 * isIrl. A TrackSection may hold no track, and a Track's url may be null.
 */
package unnamed

data class ProfileSection(
    val name: String = "",
    val bio: String = "",
)

data class BasicSection(
    val items: List<String> = emptyList(),
)

data class PhotoSection(
    val urls: List<String> = emptyList(),
)

data class TagSection(
    val tags: List<String> = emptyList(),
)

data class PromptSection(
    val prompts: List<Pair<String, String>> = emptyList(),
)

data class Track(
    val title: String,
    val artist: String,
    val url: String?,
)

data class TrackSection(
    private val track: Track? = null,
) {
    fun track(): Track? = track
}

/**
 * What a user's IRL or meet profile shows beyond the card.
 */
data class UserMoreInfo(
    val profile: ProfileSection,
    val basic: BasicSection,
    val photos: PhotoSection,
    val tags: TagSection,
    val prompts: PromptSection,
    private val track: TrackSection,
    val headline: String?,
    val location: String?,
    val lastActive: String?,
    private val userId: String,
    private val isIrl: Boolean,
    val isVerified: Boolean,
    val userName: String,
) {
    fun trackInfo(): TrackSection = track

    fun userId(): String = userId

    fun isIrl(): Boolean = isIrl
}
