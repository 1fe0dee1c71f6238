/*
 * Records microphone audio into a new timestamped WAV file in the recordings folder on its own
 * thread. run creates the file, builds an AudioRecorder at the first sample rate that reaches
 * INITIALIZING, starts it and sets startedRecording, which the UI polls. stopRecordingMessage
 * clears both flags, then stops and releases the recorder.
 */
package com.drabeto.fake.call.library;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class MessageRecorder extends Thread	{
	
    /**
     * Static, so it is shared by every MessageRecorder; each run releases any previous instance
     * before building its own.
     */
    static AudioRecorder recorder = null;
    private static final int[] sampleRates = new int[] { 44100, 22050, 11025, 8000 };      //sample rates to try, best first
	
	public volatile boolean recording = false;
	public String filenameRecordingTo = null;
	public volatile boolean startedRecording = false;
	    	
	@Override
	public void run()	{		
		try	{					
	    	File rootDir = new File(Constants.RECORDINGS_FOLDER);
	    	if	(!rootDir.isDirectory())	{
	    		rootDir.mkdir();
	    	}
	    	
			String fileName = "playback_" + System.currentTimeMillis();
			int audioSource = MediaRecorder.AudioSource.MIC;
			File fileRecordingTo = new File (rootDir+"/"+fileName+".wav");
			fileRecordingTo.createNewFile();
			filenameRecordingTo = fileRecordingTo.getAbsolutePath();
			
			int index = 0;        

			// Tries 44100, then 22050, 11025 and 8000, releasing each failed attempt; if none
			// initializes, the last one built is used anyway.
			do	{
				if (recorder != null)
					recorder.release();
        	
				recorder = new AudioRecorder(true, audioSource, sampleRates[index], AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

				index++;
			} while((index < sampleRates.length) && !(recorder.getState() == AudioRecorder.State.INITIALIZING));
						
			recorder.setOutputFile(fileRecordingTo.getAbsolutePath());		
			recorder.prepare();
			recorder.start();
						
			// Set only after start returns; any exception above skips it and only logs, so a
			// waiting caller times out.
			startedRecording = true;			
			while (recording)	{
				try	{
					Thread.sleep(500);
				}
				catch (Exception ex){ } 
			}
		}
		catch (Exception ex)	{
			Log.e(MessageRecorder.class.getName(), "Couldn't record message!!!");
		}
	}
	
	public void stopRecordingMessage()	{
		recording = false;
		startedRecording = false;
		try	{
            if	(recorder != null)	{
            	recorder.stop();
            	recorder.release();
            }
		}
		catch (Exception ex)	{
			Log.e(MessageRecorder.class.getName(), "Couldn't stop recording message!");
		}
	}
	
	public void recordMessage()	{
		recording = true;
		start();	
	}
}
