package `in`.beltenex.muetubepre.activities

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import `in`.beltenex.muetubepre.App
import `in`.beltenex.muetubepre.helpers.LocaleContextWrapper
import `in`.beltenex.muetubepre.utils.Prefs

/**
 * Base of the secondary activities: resources in the language saved in the settings, and the
 * store query that unlocks the removal of banner ads when the ad-removal purchase is installed.
 */
open class LangSupportBaseActivity : AppCompatActivity(), PurchasesUpdatedListener {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrapContext(newBase))
    }

    /** Asks the store for the app's purchases; without a store nothing is unlocked. */
    fun queryInstalledPurchases() {
        val client = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return client.endConnection()
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { queryResult, purchases ->
                    onPurchasesUpdated(queryResult, purchases)
                    client.endConnection()
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /** A purchased item sets the paid flag `uhp232` and its order id `poid232`. */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val purchase = purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED } ?: return
        Prefs.put(App.AppContext, "uhp232", true)
        Prefs.put(App.AppContext, "poid232", purchase.orderId)
        runOnUiThread { reloadSettings() }
    }

    /** Shows the settings anew after a purchase was found; the settings screen re-reads them. */
    open fun reloadSettings() {}
}
