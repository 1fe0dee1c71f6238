/* Stand-in for the billing library's request answers (see BillingController). */
package net.robotmedia.billing;

public class BillingRequest {

	public enum ResponseCode {
		RESULT_USER_CANCELED
	}
}
