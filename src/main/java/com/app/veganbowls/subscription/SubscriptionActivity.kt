/*
 * Drives a subscription paywall screen on Google Play Billing: it shows monthly and yearly prices,
 * lets the user pick a plan, launches the purchase flow and sends purchase data to the backend
 * through a view model. On startup the billing client connects, then fills the price texts and
 * loads existing subscriptions into purchaseList. The restore button later reads purchaseList. New
 * purchases come back through onPurchasesUpdated, which acknowledges them and posts the first
 * purchase's JSON to the server. Both server calls end in observers that store the subscription
 * flag in shared preferences and close the screen, whether the call succeeds or fails.
 */
package com.app.veganbowls.subscription

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.ActivitySubscriptionBinding
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.model.SubscriptionModel
import com.app.veganbowls.subscription.viewmodel.SubscriptionViewModel
import com.app.veganbowls.utility.DialogUtil
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.NumberFormatter
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.makeStatusBarTransparent
import com.google.gson.JsonObject
import java.io.IOException

/**
 * Acts as its own click listener and as the billing client's purchase listener, so billing results
 * come back to onPurchasesUpdated on this instance.
 */
class SubscriptionActivity : AppCompatActivity(), View.OnClickListener, PurchasesUpdatedListener {
    lateinit var mBinding: ActivitySubscriptionBinding
    lateinit var viewModel: SubscriptionViewModel
    lateinit var billingClient: BillingClient

    /**
     * Subscriptions owned on this account, as found when billing setup finished; it stays empty if
     * that query returned nothing, so restore then shows the failure toast.
     */
    var purchaseList: List<Purchase> = ArrayList()
    /**
     * Product id of the selected plan; it starts on the yearly plan to match the default
     * selection, and the two plan cards switch it.
     */
    var productId: String = "com.app.veganbowls.yearly"
    private var subscriptionModel: SubscriptionModel? = null
    /**
     * Raw JSON of the purchase being restored; restorePurchase sets it right before
     * restoreUserPurchase reads it.
     */
    var restorePurchaseJSON: String = ""
    /**
     * Time of the last accepted Continue tap, in elapsedRealtime milliseconds, used to drop double
     * taps.
     */
    private var mLastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivitySubscriptionBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // init must run before setUpObserver because it assigns viewModel, which the observers
        // read.
        init()
        initBillingClient()
        setUpObserver()
    }

    private fun init() {
        viewModel = ViewModelProvider(this)[SubscriptionViewModel::class.java]
        makeStatusBarTransparent(this)
        mBinding.ivClose.setOnClickListener(this)
        mBinding.clFreeTrialMonthly.setOnClickListener(this)
        mBinding.clYearly.setOnClickListener(this)
        mBinding.tvContinue.setOnClickListener(this)
        mBinding.tvRestorePurchase.setOnClickListener(this)
    }

    private fun setFormattedPriceUI() {
        // Prices are queried only when the device's Play Store supports subscriptions; otherwise
        // the price texts keep their layout defaults.
        val billingResult: BillingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val products: MutableList<QueryProductDetailsParams.Product> = ArrayList()
            // below line is to pass static sku for month.
            products.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("com.app.veganbowls.monthly").setProductType(BillingClient.ProductType.SUBS).build()
            )
            // below line is to pass static sku for year.
            products.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("com.app.veganbowls.yearly").setProductType(BillingClient.ProductType.SUBS).build()
            )

            val queryProductDetailsParams: QueryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(products).build()
            // The callback may arrive off the main thread; setUI writes views directly from it.
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                { billingResult: BillingResult, skuDetailsList: MutableList<ProductDetails>? ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        setUI(skuDetailsList!!)
                    }
                }
            )
        }
    }


    /**
     * Fills the plan texts from the returned product details, reading only the first offer of each
     * product; products with other ids are ignored.
     */
    private fun setUI(skuList: List<ProductDetails>) {
        if (skuList.isNotEmpty()) {
            for (skuDetails :ProductDetails in skuList) {
                if(skuDetails.productId == "com.app.veganbowls.monthly") {
                    // Two pricing phases are read as an intro phase followed by the recurring
                    // price, so index 1 is billed after the trial; e.g. phases [free, "$9.99"]
                    // give "Billed $9.99/month after trial ends". With one phase, that phase's
                    // price is used.
                    if (skuDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList.size == 2) {
                        mBinding.tvFreeTrialSubText.text =
                            "Billed " + skuDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[1].formattedPrice.trim()
                                .toString() + "/month after trial ends"
                        mBinding.tvTerms.text =
                            "This subscription gives you unlimited access to our content library. If you don’t cancel before the trial ends, you will be automatically charged " + skuDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[1].formattedPrice.trim()
                                .toString() + " each month until you cancel."
                    } else {
                        mBinding.tvFreeTrialSubText.text =
                            "Billed " + skuDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice.trim()
                                .toString() + "/month after trial ends"
                        mBinding.tvTerms.text =
                            "This subscription gives you unlimited access to our content library. If you don’t cancel before the trial ends, you will be automatically charged " + skuDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice.trim()
                                .toString() + " each month until you cancel."
                    }
                } else if(skuDetails.productId == "com.app.veganbowls.yearly") {
                    // Converts micros to a monthly figure; e.g. 59,990,000 micros / 1,000,000 =
                    // 59.99, divided by 12 ≈ 4.999, which NumberFormatter.fmt then formats.
                    val monthPrice = NumberFormatter.fmt((skuDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].priceAmountMicros.toDouble() / 1000000 / 12).toDouble())
                    // Takes only the first character of the formatted price as the currency
                    // symbol; e.g. "$59.99" gives "$", so the text reads "Billed $59.99/year ($"
                    // plus the formatted monthly figure plus "/month)". A price whose currency
                    // sign is longer or trails the number does not fit this.
                    val yearlyPriceWithSymbol = skuDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice.getOrNull(0).toString()
                    mBinding.tvYearlySubText.text =
                        "Billed " + skuDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice.trim()
                            .toString() + "/year (" + yearlyPriceWithSymbol+monthPrice +"/month" +")"
                }
            }
        }
    }

    private fun setUpObserver() {
        // Running shows the progress dialog; both Failed and Success hide it and finish the
        // activity, so the user never stays on this screen after a server reply.
        viewModel.purchaseSubscription().observe(this) { response ->
            when (response) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this@SubscriptionActivity, response.msg)
                    finish()
                }

                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }

                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    // The cast assumes the view model posts a SubscriptionModel on success, and
                    // its subscription flag is saved for use outside this screen.
                    subscriptionModel = (response.data) as SubscriptionModel
                    SharedPrefsHelper.setIntToPref("'isSubscribe", subscriptionModel!!.is_subscription())
                    finish()
                }
            }
        }

        // Same handling as the purchase observer, for the restore request started by
        // restoreUserPurchase.
        viewModel.restoreSubscription().observe(this) { response ->
            when (response) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(this@SubscriptionActivity, response.msg)
                    finish()
                }

                is NetworkStatus.Running -> {
                    Globals.showProgress(this)
                }

                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    subscriptionModel = (response.data) as SubscriptionModel
                    SharedPrefsHelper.setIntToPref("'isSubscribe", subscriptionModel!!.is_subscription())
                    finish()
                }
            }
        }
    }

    private fun initBillingClient() {
        // Pending purchases must be enabled before build; the listener is this activity, so
        // finished purchase flows arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(applicationContext).enablePendingPurchases().setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(p0: BillingResult) {
                if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
                    setFormattedPriceUI()
                    // Asks for subscriptions already owned so they can be acknowledged and later
                    // offered for restore; an empty or null result leaves purchaseList unchanged.
                    billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS).build()) { _, result ->
                        if (result != null && result.isNotEmpty()) {
                            handlePurchases(result)
                            // Stored after handlePurchases, which may return early on a bad
                            // signature, so the list is kept even when verification stops.
                            purchaseList = result
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Returns the result of Security.verifyPurchase on the purchase JSON and signature; an
     * IOException from it yields false.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        try {
            // Base64-encoded licence public key of the app
            return Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature)
        } catch (e: IOException) {
        }
        return false
    }

    // Handle purchases.
    fun handlePurchases(list: List<Purchase>) {
        // Acknowledgement replies are received but no action is taken on their response code.
        val listener: AcknowledgePurchaseResponseListener = AcknowledgePurchaseResponseListener { p0 ->
            p0.responseCode
        }
        for (purchase: Purchase in list) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Verify the purchase.

                val originalJson: String = purchase.getOriginalJson()
                val signature: String = purchase.getSignature()
                // A purchase that fails verification ends the loop, so later purchases in the same
                // list are neither acknowledged nor reported.
                if (!verifyValidSignature(originalJson, signature)) {
                    // Invalid purchase
                    return
                }
                // Only purchased, unacknowledged items are acknowledged with their token; already
                // acknowledged ones are skipped.
                if (!purchase.isAcknowledged()) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener)
                }
            } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                // Pending and unspecified purchases only produce a toast and are not acknowledged.
                Globals.showToast(applicationContext, getString(R.string.purchase_pending_txt))
            } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                Globals.showToast(applicationContext, getString(R.string.unknown_state_txt))
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            R.id.ivClose -> {
                finish()
            }

            R.id.clFreeTrialMonthly -> {
                mBinding.clFreeTrialMonthly.background =
                    ContextCompat.getDrawable(this@SubscriptionActivity, R.drawable.ic_rounded_metrics_bg)
                mBinding.clYearly.background =
                    ContextCompat.getDrawable(this@SubscriptionActivity, R.drawable.ic_unselected_metric_bg)
                mBinding.ivCheckMonthly.setImageResource(R.drawable.ic_circle_check_active)
                mBinding.ivCheckYearly.setImageResource(R.drawable.ic_unchecked)
                // Selecting a card swaps both backgrounds and check icons so exactly one plan
                // looks chosen, then records its product id for Continue and Restore.
                productId = "com.app.veganbowls.monthly"
            }

            R.id.clYearly -> {
                mBinding.clYearly.background =
                    ContextCompat.getDrawable(this@SubscriptionActivity, R.drawable.ic_rounded_metrics_bg)
                mBinding.clFreeTrialMonthly.background =
                    ContextCompat.getDrawable(this@SubscriptionActivity, R.drawable.ic_unselected_metric_bg)
                mBinding.ivCheckYearly.setImageResource(R.drawable.ic_circle_check_active)
                mBinding.ivCheckMonthly.setImageResource(R.drawable.ic_unchecked)
                productId = "com.app.veganbowls.yearly"
            }

            R.id.tvContinue -> {
                // Ignores taps within 1000 ms of the last accepted one; e.g. a tap at 5000 ms
                // followed by one at 5600 ms gives 600 < 1000, so the second is dropped.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                val user: SignUpDataModel? = SharedPrefsHelper.getUserDetails()

                // Guest users (is_guest == 1) get an alert dialog instead of a purchase; the user
                // details are assumed present.
                if (user!!.is_guest() == 1) {
                    DialogUtil().openAlertDialog(this)
                } else{
                    doRequestForInAppPurchase(productId)
                }
            }

            R.id.tvRestorePurchase -> {
                val user: SignUpDataModel? = SharedPrefsHelper.getUserDetails()
                if (user!!.is_guest() == 1) {
                    DialogUtil().openAlertDialog(this)
                } else{
                    restorePurchase()
                }
            }
        }
    }

    private fun restorePurchase() {
        // Matches owned subscriptions against the currently selected plan, comparing only the
        // first product id of each purchase.
        if (purchaseList.isNotEmpty()) {
            if (purchaseList.size == 1) {
                // With one owned subscription, a match restores it, while owning the other plan
                // only shows a toast naming what is owned.
                if (productId == purchaseList[0].products[0]) {
                    restorePurchaseJSON = purchaseList[0].originalJson
                    restoreUserPurchase()
                } else if (purchaseList[0].products[0] == "com.app.veganbowls.monthly" && productId == "com.app.veganbowls.yearly") {
                    Globals.showToast(this@SubscriptionActivity, getString(R.string.yearly_subscription))
                } else if (purchaseList[0].products[0] == "com.app.veganbowls.yearly" && productId == "com.app.veganbowls.monthly") {
                    Globals.showToast(this@SubscriptionActivity, getString(R.string.monthly_subscription))
                }
            } else {
                // With several owned subscriptions, each one whose first product matches starts
                // its own restore request.
                for (purchase in purchaseList) {
                    if (productId == purchase.products[0].toString()) {
                        restorePurchaseJSON = purchase.originalJson
                        restoreUserPurchase()
                    }
                }
            }
        } else {
            // Shown when the startup query found no owned subscriptions.
            Globals.showToast(this@SubscriptionActivity, getString(R.string.text_restore_failed))
        }
    }

    private fun restoreUserPurchase() {
        // Wraps the stored purchase JSON in the request body built by HTTPMethods and hands it to
        // the view model, whose result reaches the restore observer.
        val jsonObject: JsonObject = HTTPMethods.purchaseSubscriptionJSON(restorePurchaseJSON)
        viewModel.restoreSubscription(jsonObject)
    }

    /**
     * Opens the URL in an external app; a failure to start the intent is caught and nothing is
     * shown.
     */
    private fun redirectToWeb(contributorUrl: String) {
        val uri: Uri = Uri.parse(contributorUrl)
        val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(intent)
        } catch (_: Exception) {
        }
    }

    private fun doRequestForInAppPurchase(key: String) {
        // If the client dropped its connection, a new client is built and connected, and the
        // purchase starts only after setup reports OK.
        if (billingClient.isReady) {
            initiatePurchase(key)
        } else {
            billingClient = BillingClient.newBuilder(applicationContext).enablePendingPurchases().setListener(this)
                .build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(p0: BillingResult) {
                    if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(key)

                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * Looks up details for the single chosen product, then launches Play's purchase sheet with the
     * first offer's token; the outcome arrives in onPurchasesUpdated.
     */
    private fun initiatePurchase(productId: String) {
        val billingResult: BillingResult? =
            billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK) {
            val products: MutableList<QueryProductDetailsParams.Product> = ArrayList()
            products.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS).build()
            )

            val queryProductDetailsParams: QueryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(products).build()
            billingClient?.queryProductDetailsAsync(queryProductDetailsParams,
                { billingResult: BillingResult, purchaseList: MutableList<ProductDetails> ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseList.isNotEmpty()) {
                        // The first offer is used; the code requires the product to have at least
                        // one offer with a token.
                        val offerToken: String? = purchaseList[0].subscriptionOfferDetails?.get(0)?.offerToken
                        val productDetailsParamsList = listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(purchaseList[0])
                                .setOfferToken(offerToken!!)
                                .build()
                        )
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build()
                        // Launches the flow with this activity as host; nothing happens if the
                        // lookup failed or returned no products.
                        billingClient?.launchBillingFlow(this, billingFlowParams)
                    }
                })
        }
    }

    private fun purchaseSubscription(paymentData: String) {
        val jsonObject: JsonObject = HTTPMethods.purchaseSubscriptionJSON(paymentData)
        viewModel.purchaseSubscription(jsonObject)
    }


    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // On success the purchases are first verified and acknowledged, then only the first
        // purchase's JSON is sent to the server.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
            val paymentData: String = purchases[0].originalJson
            purchaseSubscription(paymentData)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When Play reports the item as already owned, the owned subscriptions are fetched
            // again and passed through handlePurchases so they get acknowledged, without a server
            // call.
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS).build()
            ) { billingPaymentResult, purchases ->
                handlePurchases(purchases)
            }
        }
    }
}
