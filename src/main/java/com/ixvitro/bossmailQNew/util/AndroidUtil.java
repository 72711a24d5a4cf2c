package com.ixvitro.bossmailQNew.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.ixvitro.bossmailQNew.activity.voip.widgets.VoipDialog;
import com.ixvitro.bossmailQNew.data.GlobalData;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Android helpers: toasts, the "please wait" dialog, dp conversion, background and bitmap helpers.
 */
public class AndroidUtil {

	/**
	 * The toast of showShortToast, reused so that a new message replaces the one on screen instead
	 * of queueing behind it.
	 */
	private static Toast toast;
	private static Context toastContext;

	private static Handler mainHandler;

	/**
	 * Shows a short toast, replacing the one showShortToast showed before. Must run on the UI
	 * thread; see showShortToastNotUi for other threads.
	 */
	public static void showShortToast(Context context, String text) {
		Context appContext = context.getApplicationContext();
		if (toast == null || toastContext != appContext) {
			toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
			toastContext = appContext;
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showShortToast(Context context, int resId) {
		showShortToast(context, context.getResources().getString(resId));
	}

	/**
	 * Shows a new short toast every time, so every message is shown in turn.
	 */
	public static void showShortToast_All(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast_All(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Can be called from any thread: the toast is shown on the main thread with the global context.
	 */
	public static void showShortToastNotUi(final String text) {
		showShortToastNotUi(GlobalData.globalContext, text);
	}

	public static void showShortToastNotUi(int resId) {
		showShortToastNotUi(GlobalData.globalContext, resId);
	}

	public static void showShortToastNotUi(final Context context, final int resId) {
		showShortToastNotUi(context, context.getResources().getString(resId));
	}

	private static void showShortToastNotUi(final Context context, final String text) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				showShortToast(context, text);
			}
		});
	}

	private static synchronized void runOnMainThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
			return;
		}
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(runnable);
	}

	/**
	 * The loading dialog with a message; the user can cancel it with the back key.
	 */
	public static Dialog createCustomeDialog(Context context, String msg) {
		Dialog dialog = VoipDialog.createLoadingDialog(context, msg);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog createCustomeDialog(Context context, int resId) {
		return createCustomeDialog(context, context.getResources().getString(resId));
	}

	/**
	 * The loading dialog with a message that cannot be cancelled; the caller dismisses it.
	 */
	public static Dialog createCustomeDialogDisCancle(Context context, String msg) {
		return VoipDialog.createLoadingDialog(context, msg);
	}

	public static Dialog createCustomeDialogDisCancle(Context context, int resId) {
		return createCustomeDialogDisCancle(context, context.getResources().getString(resId));
	}

	public static int dip2px(Context context, float dipValue) {
		return ZzyUtil.dip2px(context, dipValue);
	}

	/**
	 * A grey copy of the bitmap (saturation 0), the same size.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width = bmpOriginal.getWidth();
		int height = bmpOriginal.getHeight();
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	/**
	 * Sets the background resource and puts back the padding the view had before, which a 9-patch
	 * background would otherwise replace.
	 */
	public static void setViewBackGroupResourceIgnorPadding(View view, int resId) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		view.setBackgroundResource(resId);
		view.setPadding(left, top, right, bottom);
	}

	/**
	 * The first IPv4 address of this device that is not a loopback address, or "0.0.0.0" when
	 * there is none.
	 */
	public static String getHostIp() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "0.0.0.0";
	}

	/**
	 * Draws the drawable resId in the bottom right corner of the head picture bitmap through the
	 * given canvas.
	 */
	public static void addBmToHeadPic(Canvas canvas, Paint paint, Bitmap headPic, Context context, int resId) {
		Bitmap mark = BitmapFactory.decodeResource(context.getResources(), resId);
		if (mark == null) {
			return;
		}
		canvas.drawBitmap(mark, headPic.getWidth() - mark.getWidth(), headPic.getHeight() - mark.getHeight(), paint);
	}
}
