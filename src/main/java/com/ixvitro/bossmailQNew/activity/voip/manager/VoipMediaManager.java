package com.ixvitro.bossmailQNew.activity.voip.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Sounds and audio routing of a call: the incoming ring (call bell or default ringtone, looped),
 * vibration, the ringback an outgoing call hears (tone generator), speaker and microphone. The
 * streams follow VoipQServerCommunication.adjustVolume: the callee's ring is STREAM_MUSIC, the
 * caller's ringback STREAM_VOICE_CALL. Errors while starting a sound are only logged, so a missing
 * ringtone just means no sound.
 */
public class VoipMediaManager {
	private Logger logger = Logger.getLogger("");

	/** Vibrate 1 s, pause 1 s. */
	private static final long[] VIBRATE_PATTERN = new long[] { 0, 1000, 1000 };
	private static final int TONE_VOLUME = 80;

	private MediaPlayer ringPlayer;
	private ToneGenerator voiceRing;
	private Vibrator vibrator;

	private AudioManager getAudioManager() {
		return (AudioManager) GlobalData.globalContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Incoming call: loops the local call bell picked in the settings (the default ringtone while
	 * the default is on, or without a bell file) until stopRing().
	 */
	public synchronized void ringBossmailMusic() {
		stopRing();
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		String callBell = SystemSetting.getInstance().isCallBellDefault ? null : SystemSetting.getInstance().getCallBell();
		if (callBell != null) {
			uri = Uri.fromFile(new File(callBell));
		}
		if (uri == null) {
			logger.error("ringBossmailMusic(): no default ringtone");
			return;
		}
		ringPlayer = new MediaPlayer();
		try {
			ringPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			ringPlayer.setDataSource(GlobalData.globalContext, uri);
			ringPlayer.setLooping(true);
			ringPlayer.prepare();
			ringPlayer.start();
		} catch (Exception e) {
			logger.error("ringBossmailMusic():", e);
			ringPlayer.release();
			ringPlayer = null;
		}
	}

	/**
	 * @param isRepeat true repeats the pattern until stopVibrator(), false vibrates it once
	 */
	public synchronized void vibrator(boolean isRepeat) {
		vibrator = (Vibrator) GlobalData.globalContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_PATTERN, isRepeat ? 0 : -1);
		}
	}

	/**
	 * Outgoing call: the ringback tone until closeVoiceRing().
	 * 
	 * @param isSpeaker true plays it on the loudspeaker stream (video call), false on the earpiece
	 *            voice-call stream (voice call)
	 */
	public synchronized void voiceRingBossmailMusic(boolean isSpeaker) {
		closeVoiceRing();
		try {
			voiceRing = new ToneGenerator(isSpeaker ? AudioManager.STREAM_MUSIC
					: AudioManager.STREAM_VOICE_CALL, TONE_VOLUME);
			voiceRing.startTone(ToneGenerator.TONE_SUP_RINGTONE);
		} catch (RuntimeException e) {
			logger.error("voiceRingBossmailMusic():", e);
			voiceRing = null;
		}
	}

	public synchronized void stopRing() {
		if (ringPlayer != null) {
			if (ringPlayer.isPlaying()) {
				ringPlayer.stop();
			}
			ringPlayer.release();
			ringPlayer = null;
		}
	}

	public synchronized void stopVibrator() {
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}

	public synchronized void closeVoiceRing() {
		if (voiceRing != null) {
			voiceRing.stopTone();
			voiceRing.release();
			voiceRing = null;
		}
	}

	/**
	 * Stops whatever still sounds or vibrates.
	 */
	public synchronized void release() {
		stopRing();
		stopVibrator();
		closeVoiceRing();
	}

	public void openSpeaker() {
		getAudioManager().setSpeakerphoneOn(true);
	}

	public void closeSpeaker() {
		getAudioManager().setSpeakerphoneOn(false);
	}

	public void setMicrophoneMute(boolean on) {
		getAudioManager().setMicrophoneMute(on);
	}

	public boolean isMicrophoneMute() {
		return getAudioManager().isMicrophoneMute();
	}
}
