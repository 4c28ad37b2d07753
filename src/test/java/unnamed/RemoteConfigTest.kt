/*
 * Round-trips a fully built RemoteConfig through its protobuf-style byte form and parser, then
 * checks that clearing one field drops its has-flag and resets its getter while other fields stay
 * set.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RemoteConfigTest {
    @Test
    fun buildsSerialisesAndParsesBack() {
        val config = RemoteConfig.newBuilder()
            .setLabel("main").setRegion("eu").setToken("t0k3n").setExpiresAt(1_700_000_000_000)
            .setSummary("s").setDescription("d").setUrl("https://cdn.test/c").setUpdatedAt(42)
            .build() as RemoteConfig
        val bytes = config.toByteArray()
        val parsed = RemoteConfig.getDefaultInstance().parserForType.parseFrom(bytes) as RemoteConfig
        assertEquals(config, parsed)
        assertEquals("t0k3n", parsed.token)
        assertEquals(42L, parsed.updatedAt)

        val cleared = (parsed.toBuilder() as RemoteConfig.RemoteConfigBuilder).clearToken().build() as RemoteConfig
        assertFalse(cleared.hasToken())
        assertEquals("", cleared.token)
        assertTrue(cleared.hasLabel())
        // A message with no fields set serialises to zero bytes.
        assertEquals(0, RemoteConfig.getDefaultInstance().toByteArray().size)
    }
}
