/* Stand-in for the billing library's purchase states (see BillingController). */
package net.robotmedia.billing.model;

public class Transaction {

	public enum PurchaseState {
		PURCHASED
	}
}
