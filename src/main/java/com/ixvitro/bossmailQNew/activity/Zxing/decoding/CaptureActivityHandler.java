package com.ixvitro.bossmailQNew.activity.Zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ZxingCaptureActivity;
import com.ixvitro.bossmailQNew.activity.Zxing.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Drives the scan loop on the main thread: preview frames go to a decode thread, a decoded result
 * goes to the activity, a failed frame asks for the next one. R.id.restart_preview starts scanning
 * again after a result.
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ZxingCaptureActivity activity;
	private final DecodeThread decodeThread;
	private final boolean isPlaybeep;
	private State state;

	/**
	 * @param decodeFormats the formats to look for; null or empty means QR codes and all 1D and
	 *                      Data Matrix formats
	 * @param characterSet  the character set of the code contents, or null
	 * @param isPlaybeep    passed on to ZxingCaptureActivity.handleDecode
	 */
	public CaptureActivityHandler(ZxingCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet, boolean isPlaybeep) {
		this.activity = activity;
		this.isPlaybeep = isPlaybeep;
		decodeThread = new DecodeThread(decodeFormats, characterSet);
		decodeThread.start();
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, isPlaybeep);
		} else if (message.what == R.id.decode_failed) {
			// Not found in this frame: try the next one.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * Stops the preview and the decode thread; waits up to half a second for the thread to end.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			activity.drawViewfinder();
		}
	}

	/**
	 * Decodes preview frames on its own looper and answers with R.id.decode_succeeded or
	 * R.id.decode_failed.
	 */
	private final class DecodeThread extends Thread {

		private final MultiFormatReader reader = new MultiFormatReader();
		private Handler handler;
		private final Object handlerLock = new Object();

		DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
			Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
			if (decodeFormats == null || decodeFormats.isEmpty()) {
				decodeFormats = new Vector<BarcodeFormat>();
				decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
				decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
				decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
			}
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
			reader.setHints(hints);
		}

		Handler getHandler() {
			synchronized (handlerLock) {
				while (handler == null) {
					try {
						handlerLock.wait();
					} catch (InterruptedException e) {
						// continue
					}
				}
				return handler;
			}
		}

		@Override
		public void run() {
			Looper.prepare();
			synchronized (handlerLock) {
				handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (message.what == R.id.decode) {
							decode((byte[]) message.obj, message.arg1, message.arg2);
						} else if (message.what == R.id.quit) {
							Looper.myLooper().quit();
						}
					}
				};
				handlerLock.notifyAll();
			}
			Looper.loop();
		}

		private void decode(byte[] data, int width, int height) {
			Result rawResult = null;
			try {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
						CameraManager.get().buildLuminanceSource(data, width, height)));
				rawResult = reader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// not found in this frame
			} finally {
				reader.reset();
			}
			if (rawResult != null) {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_succeeded, rawResult).sendToTarget();
			} else {
				Message.obtain(CaptureActivityHandler.this, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
