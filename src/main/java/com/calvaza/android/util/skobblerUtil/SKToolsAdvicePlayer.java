package com.calvaza.android.util.skobblerUtil;

import android.media.MediaPlayer;

import com.calvaza.android.util.LogUtils;
import com.calvaza.android.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Plays the navigation voice advices. Each advice part names a sound file of the English advisor
 * voice, and the parts are played one after another. An advice that comes while another is playing
 * waits; only one waits, the more important one (the lower priority number).
 */
public class SKToolsAdvicePlayer {

	private static SKToolsAdvicePlayer	instance;

	private final LinkedList<String>	soundFiles	= new LinkedList<String>();
	private MediaPlayer					player;
	private String[]					pendingAdvice;
	private int							pendingPriority;

	public static synchronized SKToolsAdvicePlayer getInstance() {
		if (instance == null) {
			instance = new SKToolsAdvicePlayer();
		}
		return instance;
	}

	/**
	 * Plays the advice's sound files in order. Parts whose file is missing are skipped.
	 */
	public void playAdvice(String[] adviceParts, int priority) {
		if ((adviceParts == null) || (adviceParts.length == 0)) {
			return;
		}
		if (player != null) {
			if ((pendingAdvice == null) || (priority <= pendingPriority)) {
				pendingAdvice = adviceParts;
				pendingPriority = priority;
			}
			return;
		}
		// The advisor resource path is set without a trailing separator (MapUtils.getNavigationAdvices).
		String folder = Utils.getMapPath() + "Advisor" + File.separator + "Languages" + File.separator + "en"
				+ File.separator + "sound_files" + File.separator;
		for (String part : adviceParts) {
			File file = new File(folder + part + ".mp3");
			if (file.exists()) {
				soundFiles.add(file.getPath());
			}
		}
		playNextFile();
	}

	private void playNextFile() {
		if (player != null) {
			player.release();
			player = null;
		}
		while (!soundFiles.isEmpty()) {
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(soundFiles.removeFirst());
				mediaPlayer.prepare();
			} catch (IOException e) {
				LogUtils.errorLog("SKToolsAdvicePlayer", "Exception occured in playNextFile(): " + e.toString());
				mediaPlayer.release();
				continue;
			}
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playNextFile();
				}
			});
			player = mediaPlayer;
			mediaPlayer.start();
			return;
		}
		if (pendingAdvice != null) {
			String[] advice = pendingAdvice;
			pendingAdvice = null;
			playAdvice(advice, pendingPriority);
		}
	}
}
