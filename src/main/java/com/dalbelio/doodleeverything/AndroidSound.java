/*
 * Plays short sound files through one SoundPool and loads each file only when it is first played.
 * addSound registers a filename and returns a fixed index, and the other public methods take that
 * index. play either starts a loaded sample or begins an asynchronous load, and onLoadComplete
 * then plays the sample once the load succeeds. A queue of recently played sounds is capped at
 * five entries, and the least recently played sample is unloaded when a sixth is added. Each sound
 * tracks the streams it started, each with an expiry time, and pause, stop, setVolume and
 * isPlaying act on those streams.
 */
package com.dalbelio.doodleeverything;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;

import com.dalbelio.Utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AndroidSound implements SoundPool.OnLoadCompleteListener {

	private SoundPool soundPool;

	/**
	 * Indexed by the position that addSound returns; entries are never removed, so positions stay
	 * valid for the life of this object.
	 */
	private ArrayList <SoundInfo> soundArray;
	private Map <String , Integer> soundMap;
	/**
	 * Maps a SoundPool sample id back to its position; load fills it and onLoadComplete reads it
	 * to find what to play.
	 */
	private Map <Integer, Integer> soundLoaded;
	/**
	 * Positions of loaded sounds, least recently played first; play caps it at five entries.
	 */
	private ArrayList <Integer> soundQueue;

	private final Context mContext;
	private static final String TAG = "AndroidSound";

	/**
	 * 20000 ms; a started stream counts as finished after this time, whatever its real length.
	 */
	public final long MAX_SOUND_LENGTH = 20 * 1000; // milliseconds

	public AndroidSound(Context ctx)
	{
		// Up to 10 streams can play at once, and registering the listener makes every finished
		// load call onLoadComplete.
		soundPool=new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundArray = new ArrayList<SoundInfo>();
		soundMap = new HashMap<String , Integer>();
		soundLoaded = new HashMap<Integer, Integer>();
		soundQueue = new ArrayList <Integer> ();
		mContext = ctx;
		soundPool.setOnLoadCompleteListener(this);
	}

	// implements OnLoadCompleteListener
	@Override
	public void onLoadComplete(SoundPool soundPool, int _id, int status) {
		// A load started by play begins playback here once and never loops, even when the first
		// play asked for a loop.
		if (status == 0) { // Состояние 0 - загружено успешно.
			if (soundLoaded.containsKey(_id) && soundArray.size() > soundLoaded.get(_id)) {
				Integer positionObj = soundLoaded.get(_id);
				if (positionObj != null) {
					int position = positionObj;
					play(position, false);
				}
			}
		}
	}

	/**
	 * autoPause pauses every active stream. Then, for each sound, the oldest unexpired tracked
	 * stream is stopped and the tracking lists are cleared.
	 */
	public void onPause() {
		soundPool.autoPause();
		for (SoundInfo info:soundArray) {
			if (info != null) {
				Integer stream_id = info.popStream();
				if (stream_id != null)
					soundPool.stop(stream_id);
			}
			info.onPause();
		}
	}
	public void onResume() {
		soundPool.autoResume();
	}

	/**
	 * When GameService.DebugAssets is set and both the external folder and the file exist, the
	 * file is read from there; otherwise it comes from the packaged assets. On IOException the id
	 * becomes -2, and because that is not -1, play never retries the load.
	 */
	private int load(int pos) {
		SoundInfo info = soundArray.get(pos);
		int id = 0;
		boolean loaded = false;
		try {
			if (GameService.DebugAssets) {
				String FolderData = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + GameService.folderNameToAssets;
				if ((new File(FolderData)).exists()) {
					String new_path = FolderData + File.separator + info.filename;
					if ((new File(new_path)).exists()) {
						id = soundPool.load(new_path, 1);
						loaded = true;
						Utils.Log(TAG, "load sound = " + info.filename);
					}
				}
			}
			if (!loaded) {
				AssetFileDescriptor descriptor = mContext.getAssets().openFd(info.filename);
				id = soundPool.load(descriptor, 1);
				descriptor.close();
			}
			soundLoaded.put(id, pos);
		} catch (IOException e) {
			id = -2;
		}

		info.id = id;
		return id;
	}

	/**
	 * Loads nothing. A repeated name returns its first index: adding "a", then "b", then "a" gives
	 * 0, 1, 0.
	 */
	public synchronized int addSound(String fn) {
		int retval;
		Integer objPos = soundMap.get(fn);
		if (objPos == null) {
			SoundInfo info = new SoundInfo(this);
			info.id = -1;
			info.filename = fn;
			soundArray.add(info);
			retval = soundArray.size() - 1;
			info.pos = retval;
			soundMap.put(fn, retval);
		} else {
			retval = objPos;
		}
		return retval;

	}

	/**
	 * Returns the stream id, or 0 when nothing started, including a first call that only begins
	 * the load. For example, with the queue at [0,1,2,3,4], play(5) makes it [0..5], removes 0,
	 * unloads that sample and marks it -1, then loads 5; position 0 is loaded again on its next
	 * play.
	 */
	public int play(int position, boolean loop) {
		int streamId = 0;
		if (soundArray.size() > position) {
			SoundInfo info = soundArray.get(position);
			if (info != null) {
				if (info.id == -1) { // Если звук еще не загружен, то загрузим
					soundQueue.add(position);
					if (soundQueue.size() > 5) {
						{ // 5 элементов макс
							Integer posObj = soundQueue.remove(0);
							if (posObj != null) {
								if (soundArray.size() > posObj) {
									SoundInfo remInfo = soundArray.get(posObj);
									soundPool.unload(remInfo.id);
									if (soundLoaded.containsKey(remInfo.id)) {
										soundLoaded.remove(remInfo.id);
									}
									remInfo.id = -1;
								}
							}
						}
					}
					load(position);
				} else {
					// Moves the position to the end so it counts as most recently played.
					int queuePos = soundQueue.indexOf(position);
					if (queuePos >= 0) {
						soundQueue.remove(queuePos);
					}
					soundQueue.add(position);

					// A loop value of -1 repeats until the stream is stopped; priority is 0 and
					// rate is normal.
					streamId = soundPool.play(info.id, info.volume, info.volume, 0, loop ? -1:0, 1.0f);
					if (streamId > 0) {
						info.pushStream(streamId);
					}
				}
			}
		}
		return streamId;

	}

	/**
	 * Pauses every stream still in the sound's list, expired or not, because pause does not prune
	 * the list first.
	 */
	public void pause(int pos) {
		if (soundArray.size() > pos) {
			SoundInfo info = soundArray.get(pos);
			if (info != null) {
				info.pause();
			}
		}
	}

	public void stop(int pos, int exstream_id) {
		if (soundArray.size() > pos) {
			SoundInfo info = soundArray.get(pos);
			if (info != null) {
				// The given stream is stopped even after it has expired from the tracked list.
				info.removeStream(exstream_id);
				soundPool.stop(exstream_id);
			}
		}
	}

	/**
	 * The volume is stored for later plays. Live streams change only when id is non-negative, so a
	 * sound that is unloaded or failed to load just keeps the value.
	 */
	public void setVolume(int position, float v) {
		if (soundArray.size() > position) {
			SoundInfo info = soundArray.get(position);
			if (info != null) {
				info.volume = v;
				if(info.id >= 0) {
					info.setVolume(v);
				}
			}
		}
	}

	public boolean isPlaying(int position) {
		if (soundArray.size() > position) {
			SoundInfo info = soundArray.get(position);
			if (info != null) {
				return info.isPlaying();
			}
		}
		return false;
	}

	/**
	 * streamList and timeList are parallel, so index i in both refers to the same stream. Every
	 * change removes or adds at the same index in both lists.
	 */
	private class SoundInfo {
		public int pos = -1;
		public int id = -1;
		public float volume = 1.0f;
		public String filename = null;
		public AndroidSound androidSound = null;
		private List <Integer> streamList = new LinkedList<Integer>();
		private List <Long> timeList = new LinkedList<Long>();

		@Override
		public String toString() {
			return "Pos: " + Integer.toString(pos) + ", id = " + Integer.toString(id) + ", filename = " + filename;
		}

		public SoundInfo(AndroidSound s){	androidSound = s;}

		/**
		 * The expiry is the current time plus 20000 ms.
		 */
		public synchronized void pushStream(int streamId) {
			clearOldStreams();
			{
				streamList.add(streamId);
				long time = System.currentTimeMillis() + MAX_SOUND_LENGTH; // millisecond
				timeList.add(time);
			}
		}

		/**
		 * Returns the oldest unexpired stream and drops it from tracking, or returns null when
		 * none is left.
		 */
		public synchronized Integer popStream() {
			Integer ret = null;
			clearOldStreams();
			if (!timeList.isEmpty()) {
				timeList.remove(0);
				ret = streamList.remove(0);
			}
			return ret;
		}

		public synchronized void removeStream(int streamId) {
			int i = streamList.indexOf(streamId);
			if (i >= 0) {
				streamList.remove(i);
				timeList.remove(i);
			}
		}

		public synchronized void setVolume(float v) {
			for (Integer streamId:streamList) {
				soundPool.setVolume(streamId, v, v);
			}
		}

		public synchronized void pause() {
			for (Integer streamId:streamList) {
				soundPool.pause(streamId);
			}
		}

		/**
		 * Forgets the tracked streams without stopping them.
		 */
		public synchronized void onPause() {
			streamList.clear();
			timeList.clear();
		}

		/**
		 * True while any pushed stream is still within MAX_SOUND_LENGTH and has not been popped or
		 * stopped.
		 */
		public synchronized boolean isPlaying() {
			clearOldStreams();
			return !streamList.isEmpty();
		}

		// Drops streams whose expected end time has passed; indices are collected from the end so removal keeps them valid.
		public synchronized void clearOldStreams() {
			List <Integer> positions = new ArrayList <Integer>();
			for (int pos = (timeList.size() - 1); pos >= 0; pos--) {
				long time = timeList.get(pos);
				if (time <= System.currentTimeMillis()) positions.add(pos);
			}
			for (Integer pos:positions) {
				// intValue() makes List.remove(int) remove by index rather than treating the
				// Integer as a value to find.
				timeList.remove(pos.intValue());
				streamList.remove(pos.intValue());
			}
		}
	}
}
