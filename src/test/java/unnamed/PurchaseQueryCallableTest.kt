/*
 * Checks that each call reports status 0 with an empty list while no purchases are set, then
 * passes on the purchases set on the client unchanged.
 */
package unnamed

import com.android.billingclient.api.a_2
import org.junit.Assert.assertEquals
import org.junit.Test

class PurchaseQueryCallableTest {
    @Test
    fun unpaidGivesEmptyListAndSetPurchasesArePassedOn() {
        val client = a_2()
        val seen = mutableListOf<Pair<Int, List<String>>>()
        val query = PurchaseQueryCallable(client, "subs") { status, purchases -> seen += status to purchases }
        query.call()
        client.setPurchases(listOf("premium_monthly"))
        query.call()
        assertEquals(listOf(0 to emptyList(), 0 to listOf("premium_monthly")), seen)
    }
}
