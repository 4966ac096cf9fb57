package com.dalbelio.doodleeverything;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Environment;

import com.dalbelio.openframeworks.OFAndroidApp;

import java.io.File;
import java.io.IOException;

/**
 * One music track for the native player nativePlayer. The file is taken from the DebugAssets
 * folder when it is there, else from the APK's assets; the constructor throws when neither opens.
 */
public class Player implements MediaPlayer.OnCompletionListener {
	private final MediaPlayer mPlayer = new MediaPlayer();
	private final long mNativePlayer;

	public Player(GameService service, String filename, long nativePlayer) throws IOException {
		mNativePlayer = nativePlayer;
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + GameService.folderNameToAssets, filename);
		if (GameService.DebugAssets && file.exists()) {
			mPlayer.setDataSource(file.getAbsolutePath());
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
