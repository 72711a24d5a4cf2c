/*
 * Plays one audio file through a MediaPlayer that is created on demand and reports natural
 * completion to an IPlayComplete listener. The player is released and cleared on stop, on
 * completion and after a duration query, so the next play or query builds a fresh one through
 * init. setFilePath must be called before play or getMediaDuration.
 */
package com.ixvitro.bossmailQNew.media;

import android.media.MediaPlayer;
import android.util.Log;

import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ZzyPlayer{
	private static final Logger logger = Logger.getLogger("");
	
	private String filePath;
	private MediaPlayer mp;
	private IPlayComplete listener;
	
	public ZzyPlayer(IPlayComplete listener){
		this.listener=listener;
	}
	
	public void play()throws IOException{
		Log.e("media", "开始播放...");
		if(mp==null){
			ZzyUtil.printMessage("init...");
			init();
		}
		// reset puts a reused player back to idle so a new data source can be set.
		mp.reset();
		mp.setDataSource(filePath);
		mp.prepare();
		mp.start();
	}
	
	public void stop(){
		Log.e("media", "停止播放...");
		if(mp==null){
			return;
		}
		if(mp.isPlaying()){
			mp.stop();
		}
		mp.release();
		mp=null;
	}
	
	public void setFilePath(String path){
		this.filePath=path;
	}
	
	public boolean isPlaying(){
		if(mp==null){
			return false;
		}
		return mp.isPlaying();
	}
	
	public int getMediaDuration(){
		if(mp==null){
			init();
		}
		mp.reset();
		try {
			mp.setDataSource(filePath);
			mp.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			logger.info("getMedia duration error...");
			return 0;
		}
		// The result is whole seconds, truncated and then floored to 1: 800 ms gives 0, which
		// becomes 1, and 2500 ms gives 2.
		int mpDuration=mp.getDuration()/1000;
		mp.release();
		mp=null;
		if(mpDuration<1){
			mpDuration=1;
		}
		return mpDuration;
	}
	
	private void init(){
		ZzyUtil.printMessage("init mediaplayer...");
		mp=new MediaPlayer();
		mp.setLooping(false);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is released before the listener runs, so isPlaying returns false
				// inside doAfterPlay.
				ZzyPlayer.this.mp.release();
				ZzyPlayer.this.mp=null;
				if(listener!=null){
					listener.doAfterPlay();
				}
			}
		});
	}

}
