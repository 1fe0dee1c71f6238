/*
 * Sets up push messaging and in-app billing when the process starts, keeps a static reference to
 * itself for getContext, and reacts to billing callbacks. getContext returns null until onCreate
 * has run. onBillingChecked stores whether billing is supported in a static flag;
 * showFullScreenDialog reads that flag to choose between starting a purchase and showing a toast.
 * A PURCHASED callback sets isFullVersion, swaps the "lite" push tag for "full" and saves a
 * ScheduledCallFullDbObject record.
 */
package com.drabeto.fake.call.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.ScheduledCallFullDbObject;
import com.orm.SugarAppNoIncrediLib;
import com.orm.dsl.R;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.Set;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class MainApplication extends SugarAppNoIncrediLib{
	
	/**
	 * Assigned in onCreate, so it stays null for any static caller that runs before the
	 * Application is created.
	 */
	private static MainApplication instance;
	/**
	 * Starts as true, so before onBillingChecked reports, the upgrade dialog attempts a purchase.
	 */
	private static boolean isIabSupported = true;
	/**
	 * Only onPurchaseStateChanged sets it, and nothing in this class stores it, so it holds in
	 * memory for the life of the process only.
	 */
	public boolean isFullVersion = false;
	
	@Override
	public void onCreate() { 
	 	super.onCreate(); 
        // takeOff initialises the push library, so it has to come before the PushManager call that
        // follows.
        UAirship.takeOff(this);
        PushManager.enablePush();
        BillingController.setDebug(false);
        BillingController.setConfiguration(new BillingController.IConfiguration() {
        	
            @Override
            public byte[] getObfuscationSalt() {
                // Placeholder salt; replace with the app's own values
                return new byte[]{0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            }
            
            @Override
            public String getPublicKey() {
                return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            }
        });

	    // The static instance is published last, after push and billing are configured.
	    instance = this;
	}
	
	public static Context getContext() {
		return instance;
    }
	
	//Shows dialog to user asking if they want to upgrade to full version.  
	public static void showFullScreenDialog(final Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(activity.getString(com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.R.string.full_version_title));
		builder.setMessage(activity.getString(com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.R.string.full_version_text));
		builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The flag reflects the most recent onBillingChecked result, or true if none has
				// arrived yet.
				if (isIabSupported){
					// The product id passed here has to match the item id defined in the store
					// listing, or the purchase request cannot find the item.
					BillingController.requestPurchase(activity, "com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.full.version.unlock");
				}
				else{
					Toast.makeText(activity, "Market billing isn't supported on your device. " +
							"Sorry...", Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

    }

	/**
	 * Empty, so purchase request responses are ignored; only onPurchaseStateChanged acts on the
	 * result.
	 */
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
	}
	
	/**
	 * Restoring is attempted only when billing is supported. The flag is updated after the restore
	 * request, whatever the outcome.
	 */
	public void onBillingChecked(boolean supported, AbstractBillingObserver billingObserver) {
        if (supported) {
        	restoreTransactions(billingObserver);
        }
        isIabSupported = supported;
	}
	
	private void restoreTransactions(AbstractBillingObserver billingObserver) {
        // Skips the restore when the observer reports transactions already restored, so repeated
        // billing checks do not repeat the request.
        if (!billingObserver.isTransactionsRestored()) {
        	BillingController.restoreTransactions(this);
        }
    }
	
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state, String orderId) {
        Log.i("MainApplication", "Transaction complete, " + state);
        Log.i("_TESTING_", "Purchase state: " + state + ", orderId: " + orderId);
		
        if (state == Transaction.PurchaseState.PURCHASED){
        	Log.i("_TESTING_", "Purchase complete! Setting full version param to true");
			isFullVersion = true;
        	
			try {
				// Any exception while changing the tags is printed and swallowed, so the record
				// below is still saved.
				Set<String> pushTags = PushManager.shared().getTags();
	        	pushTags.remove("lite");
				pushTags.add("full");
			} catch (Exception e) {
				e.printStackTrace();
			}
        	Log.i("_TESTING_", "Added UA tags");
        	
 			// A new object is built and saved on every PURCHASED callback, so repeated callbacks
 			// save repeated records.
 			ScheduledCallFullDbObject scfdbo = new ScheduledCallFullDbObject(this, String.valueOf(Integer.parseInt("91827452")+11), "Test", "Test.1.23", "349723423991827463");

			scfdbo.save();
			Log.i("_TESTING_", "Saved DB obj");
        }
	}
	
	//Obtain the APK version code for this package
	public static String getAPKVersionCode(Context context){
		// "1" is returned when the package lookup throws, so callers always get a non-null string.
		String versionCode = "1";
		try{
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = String.valueOf(info.versionCode);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
}
