/*
 * Holds the app-wide constants: SharedPreferences key strings, the recordings and temporary photo
 * paths, notification IDs, shake-detection defaults, activity request codes and the numeric IDs of
 * the call-screen styles. The activities and accessors read and write preferences through these
 * keys, so changing a key's string value orphans whatever is already stored under the old one.
 */
package com.drabeto.fake.call.library;

import android.os.Environment;

public class Constants {
	public static final String SHARED_PREF_ALREADY_CHECKED_FOR_SAMSUNG = "already2";
	public static final String SHARED_PREF_ALREADY_CHECKED_FOR_SENSE_UI = "already";

	public static final String IS_SAMSUNG_UI = "is_samsung";
	public static final String IS_SENSE_UI = "is_sense";

	/**
	 * Not final, and computed once when the class loads, from the external storage directory path
	 * plus an app folder name.
	 */
	public static String RECORDINGS_FOLDER = Environment
			.getExternalStorageDirectory().getPath() + "/FakeMeOutOfHereII";
	
	/**
	 * Copies RECORDINGS_FOLDER's value at class initialisation, because that field is not a
	 * compile-time constant, so reassigning RECORDINGS_FOLDER later does not move this folder or
	 * TEMP_PHOTO_FILE.
	 */
	public static final String TEMP_PHOTO_FOLDER = RECORDINGS_FOLDER;
	public static final String TEMP_PHOTO_FILE = TEMP_PHOTO_FOLDER + "/_FakeMeOutOfHereII_img.jpg";

    public static final String SHARED_PREF_CALL_IS_CANCELLED = "ciscancelled";
    
	public static final String SHARED_PREF_KILLED_BY_USER = "kbu";

	
	/**
	 * Keys under which a scheduled call's details are stored: display name, type, number, contact
	 * id, cancellation flag, photo and ringtone URIs, time and id.
	 */
	public static final String SHARED_PREF_SCHEDULED_CALL_DISPLAY_NAME = "scdn";
	public static final String SHARED_PREF_SCHEDULED_CALL_CALL_TYPE = "scctype";
	public static final String SHARED_PREF_SCHEDULED_CALL_CALLER_NUMBER = "sccnum";
	public static final String SHARED_PREF_SCHEDULED_CALL_CALLER_NAME = "sccname";
	public static final String SHARED_PREF_SCHEDULED_CALL_CALLER_CONTACT_ID = "scccid";
	public static final String SHARED_PREF_SCHEDULED_CALL_IS_CANCELLED = "scccancelled";
	public static final String SHARED_PREF_SCHEDULED_CALL_PHOTO_URI = "scpu";
	public static final String SHARED_PREF_SCHEDULED_CALL_RINGTONE_URI = "scru";
	public static final String SHARED_PREF_SCHEDULED_CALL_TIME = "scctime";
	public static final String SHARED_PREF_SCHEDULED_CALL_ID = "scid";
    
    /**
     * Notification IDs; the two values differ so the service notification and the call-registered
     * notification do not replace each other.
     */
    public static final int SERVICE_STATUS_BAR_NOTIFICATION_ID = 4121;  
    public static final int CALL_REGISTERED_STATUS_BAR_NOTIFICATION_ID = 243817;
    public static final int MAX_NUMBER_OF_SCHEDULED_CALLS = 50;

	public static final String SHARED_PREF_PLAYBACK_ID = "pbfid";
	public static final String SHARED_PREF_PLAYBACK_FILE_ASSET = "pbfa";
	public static final String SHARED_PREF_PLAYBACK_FILE = "pbf";
	/**
	 * InCallActivity reads this boolean (default false) to decide whether to play a recording
	 * during the call; the recording row is then looked up by the SHARED_PREF_PLAYBACK_ID value.
	 */
	public static final String SHARED_PREF_PLAYBACK_SOUND = "pref_playback_recording";
	public static final String SHARED_PREF_DELETE_IMAGE_WHEN_CHOOSING_CONTACT = "pref_del_img_on_ch";
	public static final String SHARED_PREF_PLAYBACK_SOUND_CALL = "pbscall";
	
	/**
	 * When true, InCallActivity turns the speakerphone on and plays at 0.9 volume; otherwise it
	 * turns it off and scales volume down.
	 */
	public static final String SHARED_PREF_PLAYBACK_MODE_SPEAKER = "pref_playback_speaker";
	public static final String SHARED_PREF_SHOW_NOTIFICATION = "pref_notification_on";
	public static final String SHARED_PREF_NOTIFICATION_TEXT = "pref_notification_text";
	public static final String SHARED_PREF_LOG_CALL = "pref_call_log";
	/**
	 * Holds one of the CUSTOM_CALL_SCREEN_UI_* ints; InCallActivity reads it with
	 * CUSTOM_CALL_SCREEN_UI_NATIVE as the default.
	 */
	public static final String SHARED_PREF_CUSTOM_CALL_SCREEN_ID = "custom_call_ui";
	public static final String SHARED_PREF_VIBRATE = "pref_vibrate";
	public static final String SHARED_PREF_SCREEN_ON_OFF_SEQ_NUM = "onoffseqnum";
	
	/**
	 * Caller details without the _CALL suffix; the parallel _CALL keys below are the ones
	 * InCallActivity reads when drawing the in-call screen.
	 */
	public static final String SHARED_PREF_CALLER_NAME = "cna";
	public static final String SHARED_PREF_CALLER_FULL_NAME = "cfn";
	public static final String SHARED_PREF_CALLER_TYPE = "cty";
	public static final String SHARED_PREF_CALLER_NUMBER = "cnu";
	public static final String SHARED_PREF_CUSTOM_RINGTONE = "crt";
	public static final String SHARED_PREF_CUSTOM_PHOTO = "cpho";
	public static final String SHARED_PREF_CALLER_CONTACT_ID = "ccid";
	public static final String SHARED_PREF_DELAY = "d";
	
	/**
	 * InCallActivity reads these: name (default "Private Number"), type, number, photo URI
	 * (default ".") and contact id (default -1).
	 */
	public static final String SHARED_PREF_CALLER_NAME_CALL = "cnacall";
	public static final String SHARED_PREF_CALLER_FULL_NAME_CALL = "cfncall";
	public static final String SHARED_PREF_CALLER_TYPE_CALL = "ctycall";
	public static final String SHARED_PREF_CALLER_NUMBER_CALL = "cnucall";
	public static final String SHARED_PREF_CUSTOM_RINGTONE_CALL = "crtcall";
	public static final String SHARED_PREF_CUSTOM_PHOTO_CALL = "cphoc";
	public static final String SHARED_PREF_CALLER_CONTACT_ID_CALL = "ccidc";
	public static final String SHARED_PREF_INITIATE_SECOND_CALL = "i2c";
	
	public static final String SHARED_PREF_DONT_SHOW_DEFAULT_WARNING_AGAIN = "dsdwa";
	public static final String SHARED_PREF_START_ON_BOOT = "sob";
	public static final String SHARED_PREF_FIRST_TIME_DIALOG_SEEN = "ftds";
	public static final String SHARED_PREF_NUMBER_OF_OPENINGS = "opens";
	
	public static final String SHARED_PREF_CALLER_USE_CUSTOM_PHOTO = "use_cust";
	public static final String SHARED_PREF_CALLER_USE_CUSTOM_PHOTO_CALL = "use_cust_call";
	
	
	
	/**
	 * Preference keys for shake detection, paired with the SHAKE_*_DEFAULT values below as
	 * fallbacks.
	 */
	public static final String SHARED_PREF_SHAKE_FORCE_THRESHOLD = "sft";
	public static final String SHARED_PREF_SHAKE_COUNTER_MINIMUM = "scm";
	public static final String SHARED_PREF_SHAKE_MAX_INTERVAL = "smi";
	
	public static final float SHAKE_FORCE_DEFAULT = 2.0f;
	public static final int SHAKE_COUNTER_DEFAULT = 5;
	public static final int SHAKE_MAX_INTERVAL_DEFAULT = 500;
	
	/**
	 * Request codes for image and contact picking; they must stay distinct so onActivityResult can
	 * tell the two results apart.
	 */
	public static final int REQ_CODE_PICK_IMAGE = 888;
	public static final int REQ_CODE_PICK_CONTACT = 999;
	
	/**
	 * InCallActivity maps 0 to the native layout and 1 to the HTC layout, and both 2 and 3 to the
	 * same Samsung layout.
	 */
	public static final int CUSTOM_CALL_SCREEN_UI_NATIVE = 0;
	public static final int CUSTOM_CALL_SCREEN_UI_HTC = 1;
	public static final int CUSTOM_CALL_SCREEN_UI_SAMSUNG = 2;
	public static final int CUSTOM_CALL_SCREEN_UI_SAMSUNG_2 = 3;
	
	
}
