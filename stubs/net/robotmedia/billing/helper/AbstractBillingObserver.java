/* Stand-in for the billing library's observer (see BillingController): nothing is ever restored. */
package net.robotmedia.billing.helper;

import android.app.Activity;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

public abstract class AbstractBillingObserver {

	public AbstractBillingObserver(Activity activity) {
	}

	/**
	 * Always false in this stub, whereas the library reports whether transactions were restored.
	 */
	public boolean isTransactionsRestored() {
		return false;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state, String orderId);

	public abstract void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);

	public abstract void onSubscriptionChecked(boolean supported);
}
