/*
 * Shows upcoming fake calls and lets the user add, edit or cancel them, and arms a wake-up alarm
 * for each call it saves. Stored rows are loaded into scheduledCallDbObjects, filtered and sorted,
 * then mirrored as strings in objects, which backs the list adapter. The two lists must stay
 * index-aligned, because a tapped position indexes both. Adding or editing goes through
 * openCallDetailsDialog, which fills its views from the shared static
 * currentScheduledCallDbObject, and then saveNewCall, which replaces any edited row, saves a new
 * one and sets its alarm. A contact picked through onActivityResult replaces the shared object and
 * stops saveNewCall from copying the text fields over it.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.drabeto.fake.call.library.ContactAccessorNewApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FakeMeOutOfHereScheduleCalls extends SherlockListActivity {
	
	public static final String LOG_TAG = FakeMeOutOfHereScheduleCalls.class.getSimpleName();
	
	/**
	 * Labels for the row action dialog, rebuilt in each onCreate from resources; position 0 edits
	 * and position 1 deletes, matching the switch in onListItemClick.
	 */
	private static String[] MENU_ITEMS;

	/**
	 * 86,400,000 ms; it is added to a chosen time that is not in the future, so the call moves to
	 * the same clock time on the next day.
	 */
	private final static long TWENTY_FOUR_HOURS = 24 * 60 * 60 * 1000;
	
	/**
	 * Static, so every instance of the activity shares it; onCreate replaces it, and refreshList
	 * notifies whichever adapter was set last.
	 */
	private static ArrayAdapter<String> adapter = null;
	
	private ListView listView = null;
	
	/**
	 * Display strings, one for each entry of scheduledCallDbObjects in the same order; refreshList
	 * rebuilds it from that list.
	 */
	ArrayList<String> objects = new ArrayList<String>();
	
	/**
	 * Static, so the caller being set up outlives the activity instance. The dialog reads it,
	 * saveNewCall writes and replaces it, and onCreate and onResume only create one when it is
	 * null.
	 */
	private static ScheduledCallDbObject currentScheduledCallDbObject;
	
	SharedPreferences sharedPreferences = null;
	
	/**
	 * Stored calls that are still to ring, sorted by time after each refresh; tapped list
	 * positions index into it.
	 */
	List<ScheduledCallDbObject> scheduledCallDbObjects;
	
	private NumberPicker hoursPicker;
	private NumberPicker minutesPicker;
	private NumberPicker secondsPicker;
	
	public AlarmManager alarmManager = null;
	public PendingIntent sender = null;

	private boolean timeChanged;
	/**
	 * -1 while scheduling a new call, otherwise the stored id of the row being edited. It decides
	 * whether the dialog loads the stored time and which row saveNewCall deletes.
	 */
	private long currentlyEditingId;
	/**
	 * Position of the edited row in both lists, or -1; saveNewCall removes that position from each
	 * list before adding the saved call.
	 */
	private int currentlyEditingItemIndex;

	private static final int PICK_CONTACT_DIALOG = 777;

	ImageButton callerPhotoImageView;
	EditText callerNameEditText;
	EditText callerTypeEditText;
	EditText callerNumberEditText;
	Button deletePhotoButton;
	private boolean choseFromContacts;
	private boolean isFetchingContactDetails = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The shared object is only created when empty, so a caller set up before the activity was
		// recreated is kept.
		if (currentScheduledCallDbObject == null) {
			currentScheduledCallDbObject = new ScheduledCallDbObject(this);
		}
		
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		setContentView(R.layout.schedule_calls);
		
		MENU_ITEMS = new String[] { getString(R.string.edit), getString(R.string.delete) };
		
		listView = getListView();
		
		choseFromContacts = false;
		timeChanged = false;
		currentlyEditingId = -1;
		currentlyEditingItemIndex = -1;
		
		// The adapter wraps the objects list itself, so refreshList changes that list in place and
		// calls notifyDataSetChanged instead of setting a new adapter.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, objects);
		
		setListAdapter(adapter);

		initializeList();
		
		LinearLayout scheduleCallButton = (LinearLayout) findViewById(R.id.schedule_new_layout);
		
		scheduleCallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scheduleNewCall();
			}
		});

		// Taps are routed to the private onListItemClick, which offers edit and delete for that
		// position.
		listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				onListItemClick(av, v, pos, id);
			}

		});
		
		getSupportActionBar().setSubtitle("Schedule Fake Calls");
	
	}
	
	/**
	 * Resetting both markers to -1 makes the dialog keep its default time and makes saveNewCall
	 * add a row rather than replace a listed one. The caller fields still come from the shared
	 * object, so the last saved caller is offered again.
	 */
	private void scheduleNewCall() {
		currentlyEditingId = -1;
		currentlyEditingItemIndex = -1;
		openCallDetailsDialog();
	}
	
	/**
	 * Views are kept in fields because onActivityResult and saveNewCall read them after this
	 * method returns. Cancel only refreshes the list.
	 */
	protected void openCallDetailsDialog() {
		timeChanged = false;
		choseFromContacts = false;
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.manage_fake_caller_details, (ViewGroup) findViewById(R.id.layout_root));
	
		Button saveDetailsButton = (Button) layout.findViewById(R.id.fake_caller_details_save_button);
		// The layout's own save button is hidden and the time table is shown; saving goes through
		// the dialog's positive button instead.
		saveDetailsButton.setVisibility(View.GONE);
		TableLayout tlayout = (TableLayout) layout.findViewById(R.id.time_picker_tablelayout);
		tlayout.setVisibility(View.VISIBLE);
		
		callerNameEditText = (EditText) layout.findViewById(R.id.fake_caller_name_edittext);
		callerTypeEditText = (EditText) layout.findViewById(R.id.fake_caller_type_edittext);
		callerNumberEditText = (EditText) layout.findViewById(R.id.fake_caller_number_edittext);
		callerPhotoImageView = (ImageButton) layout.findViewById(R.id.fake_caller_photo_imageview);
		deletePhotoButton = (Button) layout.findViewById(R.id.fake_caller_photo_delete_button);
		
		hoursPicker = (NumberPicker) layout.findViewById(R.id.hours_picker);
		minutesPicker = (NumberPicker) layout.findViewById(R.id.minutes_picker);
		secondsPicker = (NumberPicker) layout.findViewById(R.id.seconds_picker);
		
		
		Calendar cal = Calendar.getInstance();
		
		hoursPicker.setMinimum(0);
		hoursPicker.setMaximum(23);
		hoursPicker.changeCurrent(cal.get(Calendar.HOUR_OF_DAY));
		minutesPicker.setMinimum(0);
		minutesPicker.setMaximum(59);
		// The default time is one minute after now, with the current seconds; for example,
		// 14:37:20 becomes 14:38:20.
		minutesPicker.changeCurrent(cal.get(Calendar.MINUTE) + 1);
		// When the minutes picker holds 0 after the step above, the hour is raised by one through
		// its field directly, not through changeCurrent.
		if (minutesPicker.mCurrent == 0) {
			hoursPicker.mCurrent += 1;
		}
		secondsPicker.setMinimum(0);
		secondsPicker.setMaximum(59);
		secondsPicker.changeCurrent(cal.get(Calendar.SECOND));
		
		callerNameEditText.setText(currentScheduledCallDbObject.getCallerDescription());
		callerNumberEditText.setText(currentScheduledCallDbObject.getCallerNumber());
		callerTypeEditText.setText(currentScheduledCallDbObject.getCallerLocation());
		
		// For an edit, the stored time overrides the default; its date part is dropped, because
		// the pickers only show hour, minute and second.
		if (currentlyEditingId >= 0) {
			cal.setTimeInMillis(Long.parseLong(currentScheduledCallDbObject.getTimeAsLong()));
			hoursPicker.changeCurrent(cal.get(Calendar.HOUR_OF_DAY));
			minutesPicker.changeCurrent(cal.get(Calendar.MINUTE));
			secondsPicker.changeCurrent(cal.get(Calendar.SECOND));
		}
		
		
		Button chooseFromContactsButton = (Button) layout.findViewById(R.id.choose_from_contacts);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The edited row's id is passed so that saveNewCall deletes that row; a new call
				// passes -1.
				if (currentlyEditingId >= 0) {
					saveNewCall(currentlyEditingId);	
				} else {
					saveNewCall(-1);
					choseFromContacts = false;
				}	
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				refreshList();
				dialog.dismiss();
			}
		});
		
		// A photo URI of "." marks that there is no photo, the same value the delete button and
		// saveNewCall's defaults store.
		if (currentScheduledCallDbObject.getCallerPhotoUri() != null && !currentScheduledCallDbObject.getCallerPhotoUri().equals(".")) {
			Main.setPhotoView(this, this.sharedPreferences, this.callerPhotoImageView, currentScheduledCallDbObject.getCallerPhotoUri(), View.GONE, Long.valueOf(currentScheduledCallDbObject.getCallerContactId()));
		}
		// The delete button appears only when setPhotoView left the photo visible.
		if (callerPhotoImageView.getVisibility() == View.VISIBLE) {
			deletePhotoButton.setVisibility(View.VISIBLE);
		}
		chooseFromContactsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContactAccessorNewApi accessor = ContactAccessorNewApi.getInstance();
				Intent intent = accessor.getContactPickerIntent();
				// The picker result arrives in onActivityResult, which fills this dialog's fields
				// through the stored view references.
				isFetchingContactDetails = true;
				startActivityForResult(intent, PICK_CONTACT_DIALOG);
			}
		});
		
		deletePhotoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deletePhotoButton.setVisibility(View.GONE);
				callerPhotoImageView.setVisibility(View.GONE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Clearing the photo also sets the contact id to "-1", matching the defaults that
				// saveNewCall fills in.
				currentScheduledCallDbObject.setCallerPhotoUri(".");
				currentScheduledCallDbObject.setCallerContactId("-1");
				editor.commit();
				Toast.makeText(FakeMeOutOfHereScheduleCalls.this, FakeMeOutOfHereScheduleCalls.this.getString(R.string.remove_photo), Toast.LENGTH_SHORT).show();
			}
		});
		
		AlertDialog alertDialog = builder.create();	
		alertDialog.show();
	}
	
	
	/**
	 * Writes the dialog's values into the shared object and stores them as a new row with a fresh
	 * alarm. Any exception is printed and swallowed. The shared object is still replaced by a copy
	 * at the end, so the dialog never goes on editing an object that has been saved.
	 */
	protected void saveNewCall(long callId) {
		try {
			// A contact picked in onActivityResult has already filled the object, so the text
			// fields are copied only when no contact was picked.
			if (!choseFromContacts) {
				//who are we faking?
				currentScheduledCallDbObject.setCallerDescription(callerNameEditText.getText().toString());
				currentScheduledCallDbObject.setCallerLocation(callerTypeEditText.getText().toString());
				currentScheduledCallDbObject.setCallerNumber(callerNumberEditText.getText().toString());
				
				//fill in any missing fields
				if (currentScheduledCallDbObject.getCallerContactId() == null) {
					currentScheduledCallDbObject.setCallerContactId("-1");
				}
				if (currentScheduledCallDbObject.getCallerPhotoUri() == null) {
					currentScheduledCallDbObject.setCallerPhotoUri(".");
				}
				if (currentScheduledCallDbObject.getCallerRingtoneUri() == null) {
					currentScheduledCallDbObject.setCallerRingtoneUri(".");
				}
			}
			// Today's date with the picked clock time; the milliseconds stay those of the current
			// moment.
			Calendar cal = Calendar.getInstance();
			
			cal.set(Calendar.HOUR_OF_DAY, hoursPicker.mCurrent);
			cal.set(Calendar.MINUTE, minutesPicker.mCurrent);
			cal.set(Calendar.SECOND, secondsPicker.mCurrent);
			
			//save time
			currentScheduledCallDbObject.setTimeAsLong(String.valueOf(cal.getTimeInMillis()));
			currentScheduledCallDbObject.setCallCancelled("f");
			
			//save
			if (callId >= 0) currentScheduledCallDbObject.setId(callId); // the edited row goes, even when a picked contact replaced the object
			// A row being edited is deleted and its id cleared before save() below; the id read
			// after save() is the one the alarm uses.
			if (currentScheduledCallDbObject.getId() != null) {
				currentScheduledCallDbObject.delete();
				currentScheduledCallDbObject.setId(null);
			}
			// Editing removes the old entry from both lists at the same position. A new call is
			// instead saved as a fresh copy of the shared object.
			if (currentlyEditingItemIndex >= 0) {
				scheduledCallDbObjects.remove(currentlyEditingItemIndex);
				objects.remove(currentlyEditingItemIndex);
			} else {
				currentScheduledCallDbObject = cloneCurrentBean();
			}
			long now = System.currentTimeMillis();
			// A time that is not after now moves one day on: picking 09:00:00 at 10:15 schedules
			// 09:00:00 tomorrow. now is reused below for the toast.
			if (now >= cal.getTimeInMillis()) {
				currentScheduledCallDbObject.setTimeAsLong(String.valueOf(cal.getTimeInMillis() + TWENTY_FOUR_HOURS));
			}
			currentScheduledCallDbObject.save();
			
			// The id serves as the alarm's "id" extra and as its request code. The listed row keeps
			// it, so that editing or deleting that row reaches the stored call.
			long savedCallId = currentScheduledCallDbObject.getId();
			// refreshList then sorts the new entry into place and rebuilds the strings.
			scheduledCallDbObjects.add(currentScheduledCallDbObject);
			refreshList();
			
			
			Context context = getApplicationContext();
			Intent intent = new Intent(context, FakeMeOutOfHereAlarmBroadcastReceiver.class);
			intent.putExtra("id", String.valueOf(savedCallId));
			// With FLAG_UPDATE_CURRENT, a pending intent that already exists for the same request
			// code and matching intent is updated with the new extras instead of a second one
			// being made.
			this.sender = PendingIntent.getBroadcast(context, (int)savedCallId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			long callTime = Long.valueOf(currentScheduledCallDbObject.getTimeAsLong());
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the time comes.
			this.alarmManager.set(AlarmManager.RTC_WAKEUP, callTime, this.sender);
			
			long hoursDiff = (callTime - now) / Main.HOURS_TO_MS_MULTIPLIER;
			// The minutes part is the remainder after whole hours plus one, so a remainder of 29
			// reads as 30. Hours are shown only when there is at least one.
			long minutesDiff = ((callTime - now) / Main.MINUTES_TO_MS_MULTIPLIER) % 60 + 1;
			
			StringBuffer buffer = new StringBuffer();
			
			buffer.append(getString(R.string.scheduled_to_call_in));
			
			if (hoursDiff > 0) {
				buffer.append((String.valueOf(hoursDiff) + (hoursDiff == 1 ? getString(R.string.hour) : getString(R.string.hours)) + getString(R.string.and)));
			}
			
			buffer.append((String.valueOf(minutesDiff) + (minutesDiff == 1 ? getString(R.string.minute) : getString(R.string.minutes))));
			
			Toast.makeText(this, buffer.toString(), Toast.LENGTH_SHORT).show();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		currentScheduledCallDbObject = cloneCurrentBean();
	}
	
	/**
	 * Copies the caller fields, ringtone, time and cancelled flag into a new object; no id is
	 * passed to it.
	 */
	private ScheduledCallDbObject cloneCurrentBean() {
		return new ScheduledCallDbObject(this,
		currentScheduledCallDbObject.getCallerNumber(),
		currentScheduledCallDbObject.getCallerDescription(),
		currentScheduledCallDbObject.getCallerLocation(),
		currentScheduledCallDbObject.getCallerContactId(),
		currentScheduledCallDbObject.getCallerPhotoUri(),
		currentScheduledCallDbObject.getCallerRingtoneUri(),
		currentScheduledCallDbObject.getTimeAsLong(),
		currentScheduledCallDbObject.getCallCancelled());
	}

	/**
	 * Offers edit or delete for the tapped position, which indexes both lists because refreshList
	 * builds them in the same order. Errors in either branch are swallowed silently.
	 */
	private void onListItemClick(AdapterView<?> av, View v, int itemChosenPosition, long itemChosenId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.what_would_you_like_to_do));
		builder.setItems(MENU_ITEMS, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        switch (item) {
		        case 0:
		        	try {
		        		// Editing makes the listed object itself the shared one, so the dialog
		        		// shows its values and its id tells saveNewCall which row to delete.
		        		ScheduledCallDbObject bean = scheduledCallDbObjects.get(itemChosenPosition);
		        		currentlyEditingId = scheduledCallDbObjects.get(itemChosenPosition).getId();
		        		currentlyEditingItemIndex = itemChosenPosition;
		        		currentScheduledCallDbObject = bean;
			     		openCallDetailsDialog();	
		        	} catch (Exception e) {
		        	}
		     		break;
		        case 1:
		        	try {
		        		ScheduledCallDbObject bean = scheduledCallDbObjects.get(itemChosenPosition);
		        		// Delete keeps the stored row but flags it "t"; the loader and the filter
		        		// drop rows not flagged "f", so it no longer appears.
		        		bean.setCallCancelled("t");
		        		bean.save();
		        		objects.remove(itemChosenPosition);
		        		scheduledCallDbObjects.remove(itemChosenPosition);
			     		Toast toast = Toast.makeText(FakeMeOutOfHereScheduleCalls.this, FakeMeOutOfHereScheduleCalls.this.getString(R.string.scheduled_call_deleted), Toast.LENGTH_SHORT);
			     		toast.show();
			     		refreshList();
			     		
		        	} catch (Exception e) { 
		        	}
		     	break;
		        }
		    }
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		// The flag is cleared for any result, including a cancelled picker.
		isFetchingContactDetails = false;
		if (resultCode == RESULT_OK) {
			// Main fills the dialog's fields and photo views from the contact and returns the
			// object that becomes the shared one. choseFromContacts then stops saveNewCall from
			// overwriting it with the text fields.
			currentScheduledCallDbObject = Main.handleContactChoiceResult(true, data, this, sharedPreferences, callerNameEditText, callerNumberEditText, callerTypeEditText, callerPhotoImageView, deletePhotoButton);
			choseFromContacts = true;
		}
	}
		
	
	/**
	 * The order matters: filtering comes before sorting so that dropped calls are not shown, and
	 * objects is rebuilt only after sorting so that its positions match scheduledCallDbObjects.
	 */
	public void refreshList() {
		objects.clear();
		removeOldBeansFromArrayList();
		Collections.sort(scheduledCallDbObjects, new ScheduledCallDbObjectComparator());
		for (int i = 0; i < scheduledCallDbObjects.size(); i++) {
			objects.add(scheduledCallDbObjects.get(i).toString());
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Drops calls whose time has passed and calls that are not live (deleted ones are "t").
	 * Walks backwards so that removing index i does not shift the elements still to be checked.
	 */
	private void removeOldBeansFromArrayList() {
		int size = scheduledCallDbObjects.size();
		for (int i = (size - 1); i >= 0; i--) {
			ScheduledCallDbObject currentBean = scheduledCallDbObjects.get(i);
			long callTime = Long.valueOf(currentBean.getTimeAsLong());
			if (callTime < System.currentTimeMillis() || !currentBean.getCallCancelled().equals("f")) {
				scheduledCallDbObjects.remove(i);
			}
		}
	}
	
	/**
	 * Reads storage and shows the result. It is called from onCreate, while later refreshes reuse
	 * the loaded list.
	 */
	public void initializeList() {
		populateScheduledCalls();
		refreshList();
	}
	
	/**
	 * Any previous list is cleared, then replaced with every stored row. Rows whose time has
	 * passed or that are not live are dropped before display.
	 */
	private void populateScheduledCalls() {
		if (scheduledCallDbObjects != null ) {
			scheduledCallDbObjects.clear();
		}
		scheduledCallDbObjects = ScheduledCallDbObject.listAll(ScheduledCallDbObject.class);
		//clear any beans whose call time has passed or that were deleted
		removeOldBeansFromArrayList();
	}
		
	@Override
	public void onResume() {
		super.onResume();
		timeChanged = false;
		// Filtering again on return removes calls whose time passed while the activity was away,
		// without reloading storage.
		refreshList();
		if (currentScheduledCallDbObject == null) {
			currentScheduledCallDbObject = new ScheduledCallDbObject(this); 
		}
	}
		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
		
	/**
	 * Orders calls by ascending time. It compares the parsed longs and returns 1, -1 or 0 rather
	 * than subtracting, because casting a long difference to int could overflow.
	 */
	public class ScheduledCallDbObjectComparator implements Comparator<ScheduledCallDbObject> {
		@Override
		public int compare(ScheduledCallDbObject scb1, ScheduledCallDbObject scb2) {
			return (Long.valueOf(scb1.getTimeAsLong()) > Long.valueOf(scb2.getTimeAsLong())) ? 1 : (Long.valueOf(scb1.getTimeAsLong()) < Long
					.valueOf(scb2.getTimeAsLong())) ? -1 : 0;
		}
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the one onOptionsItemSelected treats as scheduling a new call.
		menu.add(0, 0, 0, "Schedule a new call").setIcon(R.drawable.schedule).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean handled = true;
		// Only id 0 is handled; any other item reports false.
		switch (item.getItemId()) {
			case 0:
				scheduleNewCall();
				break;
			default:
				handled = false;
			break;
		}
		return handled;
	}
	
}//FakeMeOutOfHereScheduleCalls
