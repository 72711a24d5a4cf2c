/*
 * Downloads an image over HTTP with a shared AsyncHttpClient, writes the response bytes to a local
 * file and reports the outcome to a listener. downloadPic sends a GET with a new handler that
 * remembers the target path. The handler's onSuccess overwrites the file and reports success. An
 * HTTP failure or a write error reports failure. The listener field is never null, because a null
 * argument is swapped for a no-op listener. It is read only when a response arrives, so replacing
 * it also affects requests already in flight.
 */
package com.ixvitro.bossmailQNew.advertise;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.log4j.Logger;

/**
 * 广告网络图片下载器，基于URL的实现
 */
public class URLPictureDownloader implements IPicDownloader {
	private IPictureDownloaderListener listener;
	private AsyncHttpClient client;
	
	public URLPictureDownloader(AsyncHttpClient client){
		this.client = client;
		setListener(null);
	}
	
	public void setListener(IPictureDownloaderListener listener) {
		if(listener == null) {
			this.listener = new EmptyListener();
		} else {
			this.listener = listener;
		}
	}

	@Override
	public void downloadPic(String url, String localPath) {
		BitmapResponseHandler h = new BitmapResponseHandler(localPath);
		client.get(url, h);
	}
	
	
	private class EmptyListener implements IPictureDownloaderListener {
		@Override
		public void onDownloadSuccess() {}

		@Override
		public void onDownloadFailure() {}
	}
	
	private class BitmapResponseHandler extends BinaryHttpResponseHandler {
		private String localPath;
		
		public BitmapResponseHandler(String localPath) {
			this.localPath = localPath;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
			FileOutputStream fos = null;
			try {
				File f = new File(localPath);
				// false truncates any existing file at localPath instead of appending to it.
				fos = new FileOutputStream(f, false);
				fos.write(binaryData);
				fos.flush();
				
				// Success is reported after flush but before close, so an error while closing is
				// only printed and never turns into a failure callback.
				listener.onDownloadSuccess();
				Logger.getLogger("").info("download advertise success..." + localPath);
			} catch(FileNotFoundException e){
				e.printStackTrace();
				doFailure();
			} catch(IOException e) {
				e.printStackTrace();
				doFailure();
			} finally {
				// fos stays null when the file could not be opened, and then there is nothing to
				// close.
				if(fos != null){
					try {
						fos.close();
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,	byte[] binaryData, Throwable error) {
			doFailure();
		}
		
		private void doFailure() {
			Logger.getLogger("").info("download advertise failure..." + localPath);
			listener.onDownloadFailure();
		}
		
	}

}
