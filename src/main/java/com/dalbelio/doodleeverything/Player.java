package com.dalbelio.doodleeverything;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dalbelio.openframeworks.OFAndroidApp;

import java.io.IOException;

/**
 * One music track for the native player nativePlayer, opened as loadResource opens files: from the
 * DebugAssets folder when there is one, else from the APK's assets. The constructor throws when
 * the file can't be opened.
 */
public class Player implements MediaPlayer.OnCompletionListener {
	private final MediaPlayer mPlayer = new MediaPlayer();
	private final long mNativePlayer;

	public Player(GameService service, String filename, long nativePlayer) throws IOException {
		mNativePlayer = nativePlayer;
		String path = service.pathToAssets(filename);
		if (path != null) {
			mPlayer.setDataSource(path);
		} else {
			AssetFileDescriptor descriptor = service.getAssets().openFd(filename);
			mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
		}
		mPlayer.setOnCompletionListener(this);
		mPlayer.prepare();
	}

	public void play() {
		mPlayer.start();
	}

	/**
	 * Rewinds, so the next play starts the track again.
	 */
	public void stop() {
		mPlayer.pause();
		mPlayer.seekTo(0);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		OFAndroidApp.playerCompleted_onCommonThread(mNativePlayer);
	}
}
