/*
 * Keeps one shared billing wrapper that records in app preferences whether the ad-free product is
 * owned. init must run first, because it stores the Context and application object that every
 * later step reads, and it replaces the product id with the one from MyApplication. setupBilling
 * then creates the BillingHelper and starts its asynchronous setup. Only when setup succeeds does
 * it query inventory, and the inventory listener rewrites the "IsSubscriptionDone" flag. A
 * purchase started elsewhere reports to purchaseListener, which shows an alert and sets the flag
 * for the ad-free product.
 */
package com.quanolix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.gardanex.BillingHelper;
import com.gardanex.ErrorInfo;
import com.gardanex.Inventory;
import com.gardanex.Purchase;

public class BillingManager {

	/**
	 * Static, so the id that init writes is the one callers read through BillingManager.adFreeSku
	 * when they launch the purchase flow.
	 */
	static String adFreeSku = "make_ad_free_app";
	BillingHelper billingHelper;
	private Context context;
	final String logTag = "QuanolixActivty_inApp";
	private static BillingManager instance;
	private MyApplication app;
	/**
	 * InApp Handlers
	 */
	
	BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {

		@Override
		public void onQueryInventoryFinished(ErrorInfo result, Inventory inventory) {
			try {
				Purchase adFreePurchase = inventory.getPurchase(adFreeSku);
				// Only a purchase in state 0 counts as owned; a missing purchase or any other
				// state stores false, so every inventory query overwrites the earlier flag.
				if (adFreePurchase != null && adFreePurchase.getPurchaseState() == 0) {
					app.getEditor().putBoolean("IsSubscriptionDone", true);
					app.getEditor().commit();
				} else {
					app.getEditor().putBoolean("IsSubscriptionDone", false);
					app.getEditor().commit();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};

	BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
		@Override
		public void onPurchaseFinished(ErrorInfo result, Purchase purchase) {
			try {
				Log.d(logTag, "Purchase finished: " + result.isFailure() + " : "
						+ result.getResponse() + " : " + result + ", purchase: "
						+ purchase);
				// The alert comes before the null, failure and product checks, so a response of 0
				// shows it even when a later check returns early.
				if (result.getResponse() == 0)
				{
					showAlert("Subscription Successful");
				}
				if (billingHelper == null)
					return;
				if (result.isFailure()) {
					return;
				}

				if (!verifyPurchase(purchase)) {
					logError("Error purchasing. Authenticity verification failed.");
					return;
				}

				if (purchase.getSku().equals(adFreeSku)) {
					app.getEditor().putBoolean("IsSubscriptionDone", true);
					app.getEditor().commit();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};

	BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener() {
	};

	/**
	 * Created on first call and then shared, so the Context from the most recent init is the one
	 * that dialogs and the helper use.
	 */
	public static BillingManager getInstance() {
		if (null == instance)
			instance = new BillingManager();
		return instance;
	}

	private BillingManager() {
	}

	private void showAlert(String alert) {
		try {
			// The dialog is built on the Context that init stored; any failure to build or show it
			// is caught and printed, so the purchase handling that follows still runs.
			AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Alert")
					.setMessage(alert)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Call this before setupBilling or launchPurchaseFlow, since both use app and context; calling
	 * it again only swaps the Context and re-reads the product id.
	 */
	public void init(Context context) {
		app = MyApplication.getInstance();
		adFreeSku = app.getInAppProductsId();
		this.context = context;
	}

	void logError(String msg) {
		Log.e(logTag, "**** TrivialDrive Error: " + msg);
	}

	boolean verifyPurchase(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		return true;
	}

	public void setupBilling() {
		try {
			// The key comes from MyApplication and is passed unchanged to the helper constructor.
			String base64EncodedPublicKey = app.getBillPublicKey();
			Log.d(logTag, "Creating IAB helper.");
			billingHelper = new BillingHelper(context, base64EncodedPublicKey);
			billingHelper.enableDebugLogging(false);
			Log.d(logTag, "Starting setup.");
			billingHelper
					.startSetup(new BillingHelper.SetupListener() {
						@Override
						public void onSetupFinished(ErrorInfo result) {
							Log.d(logTag, "Setup finished.");
	
							if (!result.isSuccess()) {
	
								logError("Problem setting up in-app billing: "
										+ result);
								return;
							}
	
							// Setup finishes asynchronously, so this guards against the helper
							// field having been cleared before the callback runs.
							if (billingHelper == null)
								return;
	
							Log.d(logTag,
									"Setup successful. Querying inventory.");
							try {
								billingHelper.queryInventoryAsync(inventoryListener);
							} catch (BillingHelper.AsyncInProgressException e) {
								// Only one helper operation may run at a time; if another is busy,
								// the query is skipped and the stored flag keeps its last value.
								logError("Error querying inventory. Another async operation in progress.");
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
