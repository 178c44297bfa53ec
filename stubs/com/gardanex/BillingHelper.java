// Stand-in for the store's in-app billing service: it answers unpaid. Setup succeeds, the
// inventory holds no purchase and a purchase flow never succeeds.
// Only tests call setOwnedForTest (package-private, so a test in package com.gardanex); no app
// code, start, setting or date may call it, and nothing else makes a sku owned.
package com.gardanex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
	/** Response code of a purchase flow: the user cancelled, nothing was bought. */
	static final int RESPONSE_USER_CANCELED = 1;

	private static final Set<String> ownedSkus = new HashSet<String>();

	private final String logTag = "BillingHelper";
	private boolean debugLogging;
	// Request code of the purchase flow launched and not yet handled; -1 = none.
	private int purchaseRequestCode = -1;

	public interface SetupListener {
		void onSetupFinished(ErrorInfo result);
	}

	public interface InventoryListener {
		void onQueryInventoryFinished(ErrorInfo result, Inventory inventory);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(ErrorInfo result, Purchase purchase);
	}

	public interface ConsumeListener {
	}

	public static class AsyncInProgressException extends Exception {
	}

	/** For tests only: makes the sku owned (or not owned) in the inventory the store reports. */
	static void setOwnedForTest(String sku, boolean owned) {
		if (owned) {
			ownedSkus.add(sku);
		} else {
			ownedSkus.remove(sku);
		}
	}

	public BillingHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(SetupListener listener) {
		logDebug("Setup.");
		listener.onSetupFinished(new ErrorInfo(0, "Setup successful."));
	}

	/**
	 * The listener runs at once on the caller's thread and this never throws, unlike the store's
	 * helper, which queries on a worker thread and throws AsyncInProgressException while another
	 * operation runs.
	 */
	public void queryInventoryAsync(InventoryListener listener) throws AsyncInProgressException {
		Inventory inventory = new Inventory();
		for (String sku : ownedSkus) {
			inventory.addPurchase(new Purchase(sku, 0, ""));
		}
		logDebug("Inventory: " + ownedSkus.size() + " owned.");
		listener.onQueryInventoryFinished(new ErrorInfo(0, "Inventory refresh successful."), inventory);
	}

	/** The store answers unpaid: the listener always hears a failure and no purchase. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseListener listener, String payload) {
		// No purchase screen starts, so the listener hears the failure before this returns; the
		// request code is still kept, so handleActivityResult claims one matching result.
		purchaseRequestCode = requestCode;
		logDebug("Purchase flow for " + sku + ": not purchased.");
		listener.onPurchaseFinished(new ErrorInfo(RESPONSE_USER_CANCELED, "Purchase not completed."), null);
	}

	/** True only for the request code of a purchase flow launched here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseRequestCode == -1 || requestCode != purchaseRequestCode) {
			return false;
		}
		purchaseRequestCode = -1;
		return true;
	}

	public void dispose() {
		purchaseRequestCode = -1;
	}

	private void logDebug(String message) {
		if (debugLogging) {
			Log.d(logTag, message);
		}
	}
}
