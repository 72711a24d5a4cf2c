/*
 * Values set before the dialog is created are kept in fields and applied in onCreate, which
 * inflates the layout for the chosen style. After that, the setters update the bar and send
 * MSG_UPDATE to a main-looper handler. The handler's updateViews rewrites the message and, in
 * horizontal style, the count and percentage texts from the bar's own values. mHasStarted is set
 * in onStart and cleared in onStop, and it gates setProgress.
 */
package com.ixvitro.bossmailQNew.custom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;

import java.text.NumberFormat;

/**
 * App-styled progress dialog with the API of ProgressDialog: a spinner with a message
 * (custom_zzy_progress_dialog), or with ProgressDialog.STYLE_HORIZONTAL a bar with "n/max" and a
 * percentage (custom_zzy_alert_dialog_progress). setMax and setProgress may be called from any
 * thread.
 */
public class ZzyProgressDialog extends Dialog {

	private static final int MSG_UPDATE = 0;

	private ProgressBar mProgress;
	private TextView mMessageView;
	private TextView mProgressNumber;
	private TextView mProgressPercent;

	/**
	 * The layout is chosen from this only once, in onCreate, so a later change does not switch
	 * layouts; updateViews still reads it.
	 */
	private int mProgressStyle = ProgressDialog.STYLE_SPINNER;
	private int mMax;
	private int mProgressVal;
	private CharSequence mMessage;
	private boolean mHasStarted;

	/**
	 * Bound to the main looper so updateViews touches the views on the UI thread, whichever thread
	 * called the setter.
	 */
	private final Handler mViewUpdateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_UPDATE) {
				updateViews();
			}
		}
	};

	public ZzyProgressDialog(Context context) {
		super(context, R.style.custom_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view;
		if (mProgressStyle == ProgressDialog.STYLE_HORIZONTAL) {
			view = inflater.inflate(R.layout.custom_zzy_alert_dialog_progress, null);
			mProgressNumber = (TextView) view.findViewById(R.id.progress_number);
			mProgressPercent = (TextView) view.findViewById(R.id.progress_percent);
		} else {
			view = inflater.inflate(R.layout.custom_zzy_progress_dialog, null);
		}
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		mMessageView = (TextView) view.findViewById(R.id.message);
		super.onCreate(savedInstanceState);
		setContentView(view);
		// Only positive values are pushed into the bar; otherwise the bar keeps the layout's own
		// max and progress.
		if (mMax > 0) {
			mProgress.setMax(mMax);
		}
		if (mProgressVal > 0) {
			mProgress.setProgress(mProgressVal);
		}
		updateViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHasStarted = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHasStarted = false;
	}

	/**
	 * ProgressDialog.STYLE_SPINNER or ProgressDialog.STYLE_HORIZONTAL; call before show.
	 */
	public void setProgressStyle(int style) {
		mProgressStyle = style;
	}

	public void setMax(int max) {
		mMax = max;
		if (mProgress != null) {
			mProgress.setMax(max);
			mViewUpdateHandler.sendEmptyMessage(MSG_UPDATE);
		}
	}

	public void setProgress(int value) {
		mProgressVal = value;
		// Unlike setMax, progress reaches the bar only between onStart and onStop; otherwise it is
		// only stored in mProgressVal, which onCreate reads.
		if (mHasStarted && mProgress != null) {
			mProgress.setProgress(value);
			mViewUpdateHandler.sendEmptyMessage(MSG_UPDATE);
		}
	}

	public void setMessage(CharSequence message) {
		mMessage = message;
		if (mMessageView != null) {
			mViewUpdateHandler.sendEmptyMessage(MSG_UPDATE);
		}
	}

	private void updateViews() {
		if (mMessageView != null) {
			if (mMessage != null) {
				mMessageView.setText(mMessage);
				mMessageView.setVisibility(View.VISIBLE);
			} else {
				mMessageView.setVisibility(View.GONE);
			}
		}
		// The texts come from the bar's getProgress and getMax, not from the fields; e.g. progress
		// 30 of max 120 shows "30/120" and a percentage formatted for the default locale, such as
		// 25%.
		if (mProgressStyle == ProgressDialog.STYLE_HORIZONTAL && mProgress != null) {
			int progress = mProgress.getProgress();
			int max = mProgress.getMax();
			if (mProgressNumber != null) {
				mProgressNumber.setText(progress + "/" + max);
			}
			if (mProgressPercent != null) {
				// A max of zero would divide by zero, so it shows 0 percent instead.
				double percent = max > 0 ? (double) progress / (double) max : 0;
				mProgressPercent.setText(NumberFormat.getPercentInstance().format(percent));
			}
		}
	}
}
