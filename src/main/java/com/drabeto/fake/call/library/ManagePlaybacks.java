/*
 * Shows the saved recordings and bundled asset playbacks and lets the user record a new one, play
 * one, choose one as the playback or delete a user recording. refreshList reads every
 * RecordingDbObject row from the database, sorts them and refills the objects list, which
 * PlaybacksListAdapter shares and draws. Tapping a row opens a menu whose choice index drives a
 * switch. Recording runs on a MessageRecorder thread, and stopping it asks for a name, renames the
 * WAV file and saves a new row. One MediaPlayer is reused for every playback and released in
 * onDestroy, while billing callbacks are forwarded to MainApplication.
 */
package com.drabeto.fake.call.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class ManagePlaybacks extends SherlockListActivity	{

	private MainApplication application = null;
	private AbstractBillingObserver mBillingObserver;
	String[] MENU_ITEMS;
	String[] MENU_ITEMS_ASSET;
	
	public static final String LOG_TAG = "ManagePlaybacks";
	
	boolean recording = false;
	/**
	 * This is the same list instance handed to PlaybacksListAdapter, so refreshList must clear and
	 * refill it in place; assigning a new list would leave the adapter drawing the old rows.
	 */
	ArrayList<RecordingDbObject> objects = new ArrayList<RecordingDbObject>();
	int itemChosen = 0;
	/**
	 * A single player is reused for every Play Now choice; each use stops and resets it first, and
	 * onDestroy releases it.
	 */
	MediaPlayer mp = new MediaPlayer();
	private ListView lv = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_playbacks);	
		
		application = (MainApplication)getApplication();
		
		// Menu positions match the switch cases in onListItemClick: 0 chooses, 1 plays, 2 deletes.
		// The asset menu drops the last entry, so bundled assets can never reach the delete case.
		MENU_ITEMS = new String[]{"Choose As Playback","Play Now", "Delete Recording"};
		MENU_ITEMS_ASSET = new String[]{"Choose As Playback","Play Now"};
		
		lv = getListView();
		refreshList(lv);

		setListAdapter(new PlaybacksListAdapter(this, objects));
		
		LinearLayout recordButton = (LinearLayout) findViewById(R.id.record_playback_layout);
		LinearLayout stopButton = (LinearLayout) findViewById(R.id.stop_playback_layout);
		
		setLinearLayoutListeners(recordButton, stopButton);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()	{
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {						
				onListItemClick(av, v, pos, id);
			}				
		});
		
        // Forwards each billing callback to MainApplication; subscription checks are ignored.
        mBillingObserver = new AbstractBillingObserver(this)	{
			@Override
			public void onBillingChecked(boolean supported) {
				application.onBillingChecked(supported, mBillingObserver);					
			}

			@Override
			public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state, String orderId) {
				application.onPurchaseStateChanged(itemId, state, orderId);					
			}

			@Override
			public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
				application.onRequestPurchaseResponse(itemId, response);
			}

			@Override
			public void onSubscriptionChecked(boolean supported) {}
        };
		
        // The observer is registered before the support check is started, so the onBillingChecked
        // answer has a listener to reach.
        BillingController.registerObserver(mBillingObserver);
        BillingController.checkBillingSupported(this);
        
        getSupportActionBar().setSubtitle("Manage Playbacks");
	}		
	
	private void onListItemClick(AdapterView<?> av, View v, final int itemChosenPosition, long itemChosenId){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// A row counts as an asset only when its flag is exactly "t"; null or any other value is
		// treated as a user recording with a file path.
		boolean isAsset = objects.get(itemChosenPosition).getIsAsset() != null && objects.get(itemChosenPosition).getIsAsset().equals("t");
		
		String[] items;
		if (isAsset)
			items = MENU_ITEMS_ASSET;
		else
			items = MENU_ITEMS;			

		builder.setTitle("Manage Playback");				
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item){
					case 0:
						// Only the full version saves the choice, storing the row id under "pbfid"
						// in the default preferences; otherwise
						// MainApplication.showFullScreenDialog is shown and nothing is stored.
						if (!application.isFullVersion)	{
							MainApplication.showFullScreenDialog(ManagePlaybacks.this);
						}
						else {
							SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ManagePlaybacks.this);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putLong("pbfid", objects.get(itemChosenPosition).getId());
							editor.commit();				
						}
						break;
					case 1:						
						try {
							if	(mp.isPlaying())	{
								mp.stop();
							}
							
							// reset returns the player to its idle state, which setDataSource
							// needs; without it a second Play Now would fail while the previous
							// source is still set.
							mp.reset();
							RecordingDbObject obj = objects.get(itemChosenPosition);
							if (obj.getIsAsset() != null && obj.getIsAsset().equals("t"))	{   
						        String assetToPlay = obj.getPath();						        
						        // Assets live inside the package, so the descriptor comes with an
						        // offset and length, and passing both plays just that entry rather
						        // than the whole package file.
						        AssetFileDescriptor afd = getAssets().openFd(assetToPlay);
						        mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						        afd.close();
							}
							else {
								mp.setDataSource(objects.get(itemChosenPosition).getPath());
							}
					        
					        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener()	{
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.start();
								}				        	
					        });						        
							
							// prepare blocks until the source is ready, then the listener above
							// starts playback; any failure along the way is only printed, so
							// nothing plays and no message is shown.
							mp.prepare();
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
						
						break;
					case 2:						
						AlertDialog.Builder deleteDialogBox = new AlertDialog.Builder(ManagePlaybacks.this)
						.setTitle("Delete?")
						.setMessage("Are you sure?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The file is removed first, then every database row with this id;
								// the list is hidden while refreshList rebuilds it and shown again
								// afterwards.
								File file = new File(objects.get(itemChosenPosition).getPath());
								file.delete();
								lv.setVisibility(View.GONE);
								List<RecordingDbObject> dbRecs = RecordingDbObject.find(RecordingDbObject.class, "id=?", objects.get(itemChosenPosition).getId()+"");

								for (RecordingDbObject r : dbRecs) {
									r.delete();
								}
								
								refreshList(lv);
								showFileDeletedToast();
								lv.setVisibility(View.VISIBLE);
								dialog.cancel();
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						deleteDialogBox.show();
						break;
				}				
			}				
		});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	private void refreshList(ListView list)			{
        // Storage must be mounted writable for the recordings folder; if it is not, or the folder
        // cannot be made, an alert is shown but the list is still loaded from the database.
        if	(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
    			!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY))	{
	        File file = new File(Constants.RECORDINGS_FOLDER);
	        if	(!file.exists())	{
	        	if	(!file.mkdir())	{
					showSdCardProblemAlert();
	        	}
	        }
        }
        else {
			showSdCardProblemAlert();
		}
        
        lv.setVisibility(View.GONE);
		objects.clear();
		
		List<RecordingDbObject> recordings = RecordingDbObject.listAll(RecordingDbObject.class);
		
		// "f" sorts before "t", so user recordings come first and bundled assets after, each group
		// ordered by name; a null flag sorts as "f", a user recording.
		Collections.sort(recordings, new Comparator<RecordingDbObject>()	{
			@Override
			public int compare(RecordingDbObject obj1, RecordingDbObject obj2) {
				int compare = (obj1.getIsAsset() == null ? "f" : obj1.getIsAsset()).compareTo(obj2.getIsAsset() == null ? "f" : obj2.getIsAsset());
				if (compare == 0)	{
					compare = obj1.getDescription().compareTo(obj2.getDescription());
				}
				
				return compare;
			}			
		});
		
		for (RecordingDbObject r : recordings)	{
			objects.add(r);
		}
		// The adapter is set after the first fill in onCreate; later fills tell it the rows changed.
		if (getListAdapter() != null)
			((PlaybacksListAdapter) getListAdapter()).notifyDataSetChanged();
		
		lv.setVisibility(View.VISIBLE);
	}
	
	private void showSdCardProblemAlert()	{
		AlertDialog.Builder alert = new AlertDialog.Builder(ManagePlaybacks.this);

		alert.setTitle("Sd Card Error");
		alert.setMessage("Your SD card is not present or isn't readable. Make sure your phone isn't connected to your computer and that your SD card is present so the recording can be saved on and read from your SD card.");

		alert.setNeutralButton(getString(com.orm.dsl.R.string.ok), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    //do nothing	
		  }
		});
		
		alert.show();
	}
	
	
	/**
	 * Only the record button gets a listener here; the stop button's listener is set in
	 * recordNewMessage once recording has started, so it stops the recorder of the latest run.
	 */
	private void setLinearLayoutListeners(final LinearLayout recordButton, final LinearLayout stopButton)	{
		recordButton.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				recordNewMessage(recordButton, stopButton);
			}
		});
	}
	
	private void recordNewMessage(final LinearLayout recordButton, final LinearLayout stopButton)	{			
		stopButton.setVisibility(View.VISIBLE);
		recordButton.setVisibility(View.GONE);
		
		final MessageRecorder messageRecorder = new MessageRecorder();
		messageRecorder.start();
		
		//wait and see if we were able to start this successfully
		int totalAttempts = 0;	
		// Polls on the UI thread for the recorder to report a start. Attempts 1 to 50 each sleep
		// 100 ms, so after about 5 seconds the 51st check gives up, restores the buttons, stops
		// the recorder and shows an error.
		while (!messageRecorder.startedRecording)	{
			totalAttempts ++;
			
			if (totalAttempts > 50)	{
				recordButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.GONE);
				messageRecorder.stopRecordingMessage();
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Error");
				alert.setMessage("Can't start the recording. Please make sure your SD card is present and that your device isn't connected to your computer in USB Storage mode.");
				alert.setNeutralButton("Ok", new DialogInterface.OnClickListener()	{
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
					
				});
				
				alert.show();
				return;
			}
			
			else {
				try	{
					Thread.sleep(100);
				}
				catch (Exception ex)	{
					//do nothing
				}
			}
		}			
		
		stopButton.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				recordButton.setVisibility(View.VISIBLE);
				stopButton.setVisibility(View.GONE);	
				// Captured as final so the Save and Delete handlers below can reach the file the
				// thread wrote.
				final String filename = messageRecorder.filenameRecordingTo;
				messageRecorder.stopRecordingMessage();
			
				AlertDialog.Builder builder = new AlertDialog.Builder(ManagePlaybacks.this);
				builder.setTitle("Name?");
				builder.setMessage("Give this recording a name");
	
				final EditText input = new EditText(ManagePlaybacks.this);
				builder.setView(input);
	
				builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener()	{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String name = input.getText().toString();
						// A taken name gets a counter appended to what is already there: if
						// "a.wav" exists the name becomes "a_1", and if that exists too, "a_1_2".
						File file = new File(Constants.RECORDINGS_FOLDER+"/"+name+".wav");
						int i = 1;
						while (file.exists())	{
							name = name + "_"+i;
							file = new File(Constants.RECORDINGS_FOLDER+"/"+name+".wav");
							i+=1;
						}
	
						File fileToRename = new File(filename);
						if (!fileToRename.renameTo(file))	{
							file = fileToRename; // the recording stays where it was made
						}
						
						// New rows are flagged "f" as user recordings and stamped with the current
						// time in milliseconds as a string; the saved description is the final,
						// possibly suffixed, name.
						RecordingDbObject recordingObject = new RecordingDbObject(ManagePlaybacks.this, file.getAbsolutePath(), name, System.currentTimeMillis()+"", "f");
						recordingObject.save();
						refreshList(lv);
					}
				});

				builder.setNegativeButton("Delete Recording", new DialogInterface.OnClickListener()	{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Discarding removes the raw file; no database row exists for it yet, so
						// the list needs no refresh.
						File file = new File(filename);
						file.delete();							
						showFileDeletedToast();							
					}
				});
				builder.show();
			}});			
	}	

	private void showFileDeletedToast()	{
		Toast toast = Toast.makeText(getApplicationContext(), "File Deleted", Toast.LENGTH_SHORT);
		toast.show();		
	}
	
	@Override
	public void onDestroy()	{
		super.onDestroy();
		// The player is stopped only when playing, then reset and released; after release it
		// cannot be used again.
		if	(mp.isPlaying())	{
			mp.stop();
		}
		
		mp.reset();
		mp.release();
	}		
}
