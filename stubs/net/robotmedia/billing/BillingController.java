/*
 * Stand-in for the in-app billing library: no store can be reached here, so it reports billing
 * as supported, restores nothing and answers every purchase request as not bought. It never
 * reports a purchase by itself.
 */
package net.robotmedia.billing;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

import net.robotmedia.billing.helper.AbstractBillingObserver;

public class BillingController {

	public interface IConfiguration {
		byte[] getObfuscationSalt();

		String getPublicKey();
	}

	private static final Set<AbstractBillingObserver> observers = new LinkedHashSet<AbstractBillingObserver>();

	public static void setDebug(boolean debug) {
	}

	public static void setConfiguration(IConfiguration configuration) {
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : observers) {
			observer.onBillingChecked(true);
		}
	}

	public static void requestPurchase(Context context, String itemId) {
		for (AbstractBillingObserver observer : observers) {
			observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
		}
	}

	public static void restoreTransactions(Context context) {
	}
}
