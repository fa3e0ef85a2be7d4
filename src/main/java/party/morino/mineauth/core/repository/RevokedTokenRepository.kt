/*
 * Thread-safe in-memory map from revoked token id to expiry. Nothing here removes entries, and the
 * map is emptied by a restart.
 */
package party.morino.mineauth.core.repository

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

object RevokedTokenRepository {
    private val revoked = ConcurrentHashMap<String, Instant>()

    fun isRevoked(tokenId: String) = revoked.containsKey(tokenId)

    /**
     * True only the first time an id is revoked, false if it was already present.
     */
    fun revoke(tokenId: String, expiresAt: Instant) = revoked.putIfAbsent(tokenId, expiresAt) == null
}
