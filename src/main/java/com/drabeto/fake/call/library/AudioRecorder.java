/*
 * Drives a small state machine: the constructor ends in INITIALIZING or ERROR, setOutputFile and
 * prepare lead to READY, start leads to RECORDING and stop to STOPPED. Any call made out of that
 * order switches to ERROR. Samples flow from AudioRecord through a byte buffer into the file on
 * the recording thread, which runs until the state leaves RECORDING. release stops an active
 * recording before freeing the file and AudioRecord.
 */
package com.drabeto.fake.call.library;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records uncompressed 16-bit PCM from AudioRecord into a WAV file: the header is written at
 * prepare, the samples by a thread of its own from start, and the sizes at stop.
 */
public class AudioRecorder {

	public enum State {
		/** Set up at the requested rate; the output file is next. */
		INITIALIZING,
		READY,
		RECORDING,
		STOPPED,
		/** AudioRecord refused the parameters, or the file failed. */
		ERROR
	}

	private static final int HEADER_SIZE = 44;

	private AudioRecord audioRecord;
	/**
	 * Volatile because the recording thread polls it in its loop while stop changes it from the
	 * caller's thread.
	 */
	private volatile State state;
	private final int sampleRate;
	private final short channels;
	private int bufferSize;
	private String filePath;
	private RandomAccessFile file;
	private int payloadSize;
	private Thread recordingThread;

	/**
	 * getMinBufferSize reports failure as a negative number. Math.max then keeps the AudioRecord
	 * size at zero, and the bufferSize test marks the recorder ERROR.
	 */
	public AudioRecorder(boolean uncompressed, int audioSource, int sampleRate, int channelConfig, int audioFormat) {
		this.sampleRate = sampleRate;
		this.channels = (short) (channelConfig == AudioFormat.CHANNEL_IN_STEREO || channelConfig == AudioFormat.CHANNEL_CONFIGURATION_STEREO ? 2 : 1);
		try {
			bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
			audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, Math.max(bufferSize, 0) * 2);
			state = bufferSize > 0 && audioRecord.getState() == AudioRecord.STATE_INITIALIZED ? State.INITIALIZING : State.ERROR;
		} catch (Exception e) {
			state = State.ERROR;
		}
	}

	public State getState() {
		return state;
	}

	public void setOutputFile(String path) {
		if (state == State.INITIALIZING) {
			filePath = path;
		}
	}

	public void prepare() {
		if (state != State.INITIALIZING || filePath == null) {
			state = State.ERROR;
			return;
		}
		try {
			file = new RandomAccessFile(filePath, "rw");
			file.setLength(0);
			file.writeBytes("RIFF");
			file.writeInt(0); // RIFF size, completed at stop
			file.writeBytes("WAVEfmt ");
			// Java writes big-endian, so each WAV number is byte-reversed into little-endian; 16
			// is the length of the fmt chunk.
			file.writeInt(Integer.reverseBytes(16));
			file.writeShort(Short.reverseBytes((short) 1)); // PCM
			file.writeShort(Short.reverseBytes(channels));
			file.writeInt(Integer.reverseBytes(sampleRate));
			// Byte rate for 16-bit samples: 44100 Hz stereo gives 44100 × 2 × 2 = 176400.
			file.writeInt(Integer.reverseBytes(sampleRate * channels * 2));
			file.writeShort(Short.reverseBytes((short) (channels * 2)));
			file.writeShort(Short.reverseBytes((short) 16));
			file.writeBytes("data");
			file.writeInt(0); // data size, completed at stop
			payloadSize = 0;
			state = State.READY;
		} catch (IOException e) {
			state = State.ERROR;
		}
	}

	public void start() {
		if (state != State.READY) {
			state = State.ERROR;
			return;
		}
		audioRecord.startRecording();
		state = State.RECORDING;
		recordingThread = new Thread() {
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (state == AudioRecorder.State.RECORDING) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					try {
						if (read > 0) {
							file.write(buffer, 0, read);
							payloadSize += read;
						}
					} catch (IOException e) {
						state = AudioRecorder.State.ERROR;
					}
				}
			}
		};
		recordingThread.start();
	}

	public void stop() {
		if (state != State.RECORDING) {
			state = State.ERROR;
			return;
		}
		state = State.STOPPED;
		try {
			// Setting STOPPED first ends the read loop. Joining the thread before the sizes are
			// written makes payloadSize final and visible here.
			recordingThread.join();
			audioRecord.stop();
			file.seek(4);
			// Example: one second at 176400 bytes gives a RIFF size of 44 − 8 + 176400 = 176436 at
			// offset 4, and a data size of 176400 at offset 40.
			file.writeInt(Integer.reverseBytes(HEADER_SIZE - 8 + payloadSize));
			file.seek(40);
			file.writeInt(Integer.reverseBytes(payloadSize));
			file.close();
		} catch (Exception e) {
			state = State.ERROR;
		}
	}

	public void release() {
		if (state == State.RECORDING) {
			stop();
		}
		try {
			if (file != null) {
				file.close();
			}
		} catch (IOException e) {
		}
		if (audioRecord != null) {
			audioRecord.release();
		}
	}
}
