/*
 * Logs analytics events for where an upgrade began and for a shown paywall.
 */
package pdb.app.common.track

import unnamed.Analytics

object Track {
    fun logUpgradeSource(source: String) = Analytics.logEvent("upgradeSource", "source" to source)

    fun logPaywallShown() = Analytics.logEvent("paywallShown")
}
