// Stand-in for the Play billing library (billing is not rebuilt here): it answers unpaid.
package com.dortetro.apps.habbittracker.iab

import android.content.Context
import android.content.Intent

class BillingProcessor(context: Context, key: String, private val handler: IBillingHandler) {

    interface IBillingHandler {
        fun onProductPurchased(productId: String, details: TransactionDetails?)
        fun onPurchaseHistoryRestored()
        fun onBillingError(errorCode: Int, error: Throwable?)
        fun onBillingInitialized()
    }

    var isInitialized = false
        private set

    fun initialize() {
        isInitialized = true
        handler.onBillingInitialized()
    }

    fun listOwnedProducts(): List<String> = ArrayList(owned)

    fun isPurchased(productId: String): Boolean = owned.contains(productId)

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    companion object {
        // Products counted as owned: empty unless a test adds one
        @JvmField
        val owned: MutableList<String> = ArrayList()

        @JvmStatic
        fun isIabServiceAvailable(context: Context): Boolean = true
    }
}
