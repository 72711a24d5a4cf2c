/*
 * Shared instance that signals a new message by playing a bundled sound, vibrating, or both,
 * depending on the two SystemSetting flags. Each ring creates its own MediaPlayer, which releases
 * itself on completion.
 */
package com.ixvitro.bossmailQNew.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

/**
 * 手机铃声类
 */

public class ZzyRinger {
	private static ZzyRinger ringer;
	private MediaPlayer player;
	
	/**
	 * Lazily creates the single instance on first call.
	 */
	public static ZzyRinger getInstance(Context context){
		if(ringer==null){
			ringer=new ZzyRinger();
		}
		return ringer;
	}
	
	public void notifyNewMsg(Context context){
		if(SystemSetting.getInstance().isRingRemind){
			playRing(context);
		}
		if(SystemSetting.getInstance().isVibrateRemind){
			vibrate(context);
		}
	}

	private void playRing(Context context){
		player=new MediaPlayer();
		try {
			AssetFileDescriptor afd = context.getAssets().openFd("msg.mp3");
			player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			afd.close();
			player.setLooping(false);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					// The field is cleared only if it still holds the finishing player, since a
					// later ring may have replaced it.
					if(player==mp){
						player=null;
					}
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			// Any failure, such as a missing asset or a failed prepare, skips the sound.
			// notifyNewMsg still calls vibrate.
			e.printStackTrace();
		}
	}
	
	private void vibrate(Context context){
		Vibrator vb=(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern alternates off and on in milliseconds, starting with off, which gives two
		// 1-second buzzes. The -1 means it does not repeat.
		vb.vibrate(new long[]{1000,1000,1000,1000,1000},-1);
	}
}
