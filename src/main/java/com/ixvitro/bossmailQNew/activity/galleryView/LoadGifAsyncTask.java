/*
 * Decodes a GIF file into frames on a background thread and reports the result to a Handler.
 * doInBackground reads the path from the first argument, resets the shared GifImgHelperUtil
 * singleton and parses the stream. onPostExecute sends message 10 with the frame array when
 * parsing succeeds, or message 11 when it fails. Cancelling tells the singleton to stop parsing
 * and drops the context and handler references.
 */
package com.ixvitro.bossmailQNew.activity.galleryView;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.util.GifImgHelperUtil;

import java.io.FileInputStream;

/**
 * 异步执行生成Gif
 * 
 *
 */
public class LoadGifAsyncTask extends AsyncTask<String, Void, GifImgHelperUtil.GifFrame[]> {

	private Context context;;
	private Handler handler;

	public LoadGifAsyncTask() {
	}

	public LoadGifAsyncTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		// 通知停止解析
		GifImgHelperUtil.getInstance().stopParse();
		if (context != null) {

			context = null;
		}
		if (handler != null) {
			handler = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected GifImgHelperUtil.GifFrame[] doInBackground(String... params) {
		GifImgHelperUtil.GifFrame[] gif = null;
		String filePath = params[0];

		try {
			FileInputStream giftemp = new FileInputStream(filePath);

			// The parser is a shared singleton, so its state from any earlier GIF is cleared
			// before this parse starts.
			GifImgHelperUtil.getInstance().clearInstance();

			gif = GifImgHelperUtil.getInstance().getGif(giftemp);
		} catch (Exception e) {
			e.printStackTrace();
			gif = null;
		}
		return gif;
	}

	@Override
	protected void onPostExecute(GifImgHelperUtil.GifFrame[] result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		if (result == null) {
			msg.what = 11;
		} else {
			msg.what = 10;
			msg.obj = result;
		}
		handler.sendMessage(msg);

	}
}
