/*
 * Plays a raw 16 kHz mono 16-bit PCM file through a streaming AudioTrack. prepare stores the path
 * and creates the Handler used for looping; play stops any current playback, opens the track and
 * file, and starts a PlayerProcess thread that copies the file to the track in chunks until its
 * length is reached, the stream ends, or stop interrupts it. onPause and onResume block and wake
 * that thread through mPauseLock. At the end of a run the listener is called, then, if the run is
 * still current, it replays after 100 ms when looping or frees the track.
 */
package com.quavovik.notepad.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioTrackPlayer {
	private String pathAudio;
	private int audioSampleRate = 16000;
	private AudioTrack audioPlayer;

	private int bytesread = 0, ret = 0;
	private FileInputStream in = null;

	private byte[] byteData = null;
	/**
	 * Bytes per read, 512 KiB; byteData is allocated at this size.
	 */
	private int count = 512 * 1024;
	private boolean isPlaying = false;
	private boolean isLooping = false;
	/**
	 * File length in bytes cast to int; the loop ends once bytesread reaches it.
	 */
	private int size;
	private Object mPauseLock = new Object();
	private boolean paused = false;

	public boolean isPlaying() {
		return isPlaying;
	}

	private Thread mThread;
	private OnCompletionListener onCompletionListener = null;

	public static interface OnCompletionListener {
		void onCompletion(AudioTrackPlayer mp);
	}

	public void setOnCompletionListener(OnCompletionListener onCompletionListener){
		this.onCompletionListener = onCompletionListener;
	}

	public void prepare(String pathAudio) {
		this.pathAudio = pathAudio;
		mHandler = new Handler();
	}

	/**
	 * Each call starts from the first byte, since bytesread is reset and the file reopened.
	 */
	public void play() {
		stop();
		isPlaying = true;
		bytesread = 0;
		ret = 0;
		if (pathAudio != null) {
			audioPlayer = createAudioPlayer();

			if (audioPlayer != null) {
				audioPlayer.play();
				mThread = new Thread(new PlayerProcess());
				mThread.start();
			}
		}
	}

	private class PlayerProcess implements Runnable {
		// The track and stream this run was started with; stop() and play() replace the fields.
		private final AudioTrack track = audioPlayer;
		private final FileInputStream stream = in;

		@Override
		public void run() {
			// For a missing file File.length() is 0, so the loop body never runs with a null
			// stream.
			while (bytesread < size && isPlaying && !Thread.currentThread().isInterrupted()) {
				synchronized (mPauseLock) {
					while (paused) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
							// stop() while paused: keep the interrupt so the loop below ends.
							Thread.currentThread().interrupt();
							break;
						}
					}
				}
				try {
					ret = stream.read(byteData, 0, count);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				if (ret == -1)
					break;
				// In stream mode write blocks until the chunk is queued, which paces the loop to
				// playback speed.
				track.write(byteData, 0, ret);
				bytesread += ret;
			}

			try {
				// null when the file could not be opened.
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (audioPlayer != null && audioPlayer.getState() != AudioTrack.PLAYSTATE_STOPPED) {
				audioPlayer.stop();
				audioPlayer.release();
				mThread = null;
			}

			// Called on the worker thread after every run, whether it reached the end or was
			// stopped.
			if(onCompletionListener!=null){
				onCompletionListener.onCompletion(AudioTrackPlayer.this);
			}
			// Same monitor as the synchronized stop(), so stop cannot change isPlaying or
			// audioPlayer between this check and what follows.
			synchronized (AudioTrackPlayer.this) {
				// Only a run whose track is still the player's own ends or loops the playback.
				if (isPlaying && audioPlayer == track) {
					if (isLooping) {
						mHandler.postDelayed(mLopingRunnable,100);
					}else{
						isPlaying = false;
						mThread = null;
						audioPlayer.stop();
						audioPlayer.release();
						audioPlayer = null;
					}
				}
			}
		}
	}

	private final Runnable mLopingRunnable = new Runnable() {
		public void run() {
			play();
		}
	};

	private AudioTrack createAudioPlayer() {

		int intSize = AudioTrack.getMinBufferSize(audioSampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioSampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, intSize,
				AudioTrack.MODE_STREAM);
		if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.d("TCAudio", "audio track is not initialised ");
			audioTrack.release();
			audioTrack = null;
		} else {
			File file = new File(pathAudio);
			byteData = new byte[count];
			try {
				in = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			size = (int) file.length();
		}
		return audioTrack;
	}

	public void reset() {

	}

	/**
	 * Flips the flag on each call instead of setting it; the value is read when the current run
	 * ends.
	 */
	public void setLooping() {
		isLooping = !isLooping;
	}
	
	public void onPause() {
        synchronized (mPauseLock) {
            paused = true;
        }
    }

    public void onResume() {
        synchronized (mPauseLock) {
            paused = false;
            mPauseLock.notifyAll();
        }
    }
    
    /**
     * False while nothing is playing, whatever the paused flag holds.
     */
    public boolean isPaused(){
		return !isPlaying?false:paused;
	}
    
    public void togglePause(){
    	if(isPlaying){
    		if(paused)
    			onResume();
    		else
    			onPause();
    	}
    }

	public synchronized void stop() {
		isPlaying = false;
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer.release();
			audioPlayer = null;
		}
	}

	/**
	 * Static, so all instances share the Handler from the latest prepare call, bound to that
	 * caller's Looper.
	 */
	private static Handler mHandler;
}
