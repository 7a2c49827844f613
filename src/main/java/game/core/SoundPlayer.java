/*
 * Static sound state with two channels. Music (channel 1) uses one MediaPlayer that is reset for
 * every play. Effects (channel 0) use a SoundPool into which prepare loads every asset in "sound".
 * prepare must run for a channel before that channel is played. Only the last music id and the
 * last effect stream are tracked, so a new play replaces the running sound on its channel, and
 * stop acts only on the tracked ids.
 */
package game.core;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

import platforms.Android.SolonGame;

/**
 * Plays the sounds: music (channel 1) on a looping MediaPlayer, effects
 * (channel 0) on a one-voice SoundPool. Sound ids are the asset files
 * sound/&lt;id&gt;.wav.
 */
public final class SoundPlayer {

	/** the music player */
	private static MediaPlayer music;
	/** the sound id of the music, -1 if none is playing */
	private static int musicId = -1;
	/** the effect pool */
	private static SoundPool effects;
	/** sound id -> sample id in the pool */
	private static IntMap samples = new IntMap();
	/** the sound id of the last effect, -1 if none */
	private static int effectId = -1;
	/** the stream of the last effect */
	private static int effectStream;

	/**
	 * set up a channel
	 * @param channel 1 music, 0 effects
	 * @param voices the number of simultaneous effects
	 */
	public static void prepare(int channel, int voices) throws IOException {
		if (channel == 1) {
			music = new MediaPlayer();
		} else {
			effects = new SoundPool.Builder().setMaxStreams(voices).build();
			// load every sound now: a pool plays a sample only once it is loaded
			for (String name : SolonGame.instance.getAssets().list("sound")) {
				// File names must be a number followed by a dot, such as "12.wav" giving 12; any
				// other name throws NumberFormatException.
				int soundId = Integer.parseInt(name.substring(0, name.indexOf('.')));
				AssetFileDescriptor fd = open(soundId);
				samples.put(soundId, effects.load(fd, 1));
				fd.close();
			}
		}
	}

	/**
	 * play a sound
	 * @param soundId the sound id
	 * @param priority the priority of an effect
	 * @param channel 1 music, 0 effects
	 * @param loop true to repeat the sound
	 */
	public static void play(int soundId, int priority, int channel, boolean loop) {
		Log.i("Sound", "play id=" + soundId + " channel=" + channel + " loop=" + loop);
		if (channel == 1) {
			// the new music replaces the running one
			music.reset();
			// Cleared before loading, so a failure leaves no stale music id.
			musicId = -1;
			try {
				AssetFileDescriptor fd = open(soundId);
				music.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				music.setLooping(loop);
				music.prepare();
			} catch (IOException e) {
				// The IOException becomes unchecked, so play declares none.
				throw new RuntimeException(e);
			}
			music.start();
			musicId = soundId;
		} else {
			// the new effect replaces the running one
			if (effectId != -1)
				effects.stop(effectStream);
			// A loop value of -1 repeats forever and 0 plays once. An id with no loaded sample
			// gives null, and unboxing it throws NullPointerException.
			effectStream = effects.play((Integer) samples.get(soundId), 1f, 1f, priority, loop ? -1 : 0, 1f);
			effectId = soundId;
		}
	}

	private static AssetFileDescriptor open(int soundId) throws IOException {
		return SolonGame.instance.getAssets().openFd("sound/" + soundId + ".wav");
	}

	/**
	 * stop a sound if it is playing
	 * @param soundId the sound id
	 */
	public static void stop(int soundId) {
		// The same id can match both the music and the last effect; both are stopped.
		if (soundId == musicId) {
			music.stop();
			musicId = -1;
		}
		if (soundId == effectId) {
			effects.stop(effectStream);
			effectId = -1;
		}
	}

	/**
	 * pause the sounds while the app is away
	 */
	public static void pauseAll() {
		if (musicId != -1)
			music.pause();
		// effects is still null if prepare(0) has not run.
		if (effects != null)
			effects.autoPause();
	}

	/**
	 * resume the sounds paused by pauseAll
	 */
	public static void resumeAll() {
		if (musicId != -1)
			music.start();
		if (effects != null)
			effects.autoResume();
	}

	/**
	 * stop all sounds
	 */
	public static void stopAll() {
		if (musicId != -1)
			stop(musicId);
		if (effectId != -1)
			stop(effectId);
	}
}
