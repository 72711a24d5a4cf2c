/*
 * A title-less dialog pinned at the top-left and set to full width, holding a search box above a
 * SlideListView of forbidden items. Each text change drives the adapter. Non-empty text searches
 * and shows the result area, while empty text clears the results and hides both the result area
 * and the clear icon. setAdapter must run before the first text change or clearKey, because both
 * use adapter. onStart registers the list's slide listener, and onStop closes open rows and then
 * removes that listener.
 */
package com.ixvitro.bossmailQNew.activity.forbidden;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.custom.widget.slide.IOnSlideNotice;
import com.ixvitro.custom.widget.slide.SlideListView;

public class ForbidSearchResultDialog extends Dialog {

	private EditText searchEt;

	public SlideListView resultLv;
	private ImageView deleteIv;

	private ViewGroup resultLayout;

	/**
	 * Stays null until setAdapter is called.
	 */
	public ForbidSearchAdapter adapter;

	public ForbidSearchResultDialog(Context context) {
		super(context);
		initDialog();
		initViews();
	}

	private void initDialog() {
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window dialogWindow = getWindow();
		// A ColorDrawable with no color is transparent, so only the layout's own drawing shows.
		dialogWindow.setBackgroundDrawable(new ColorDrawable());
		setContentView(R.layout.forbid_search_dialog);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.windowAnimations = android.R.style.Animation;
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		// The keyboard is requested to show whenever the dialog's window gets focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	protected void onStart() {
		super.onStart();
		resultLv.registOnSlideListener();
	}

	protected void onStop() {
		super.onStop();
		// Closes any open row before the listener goes away, so no row stays slid open after the
		// dialog hides.
		IOnSlideNotice.getInstance().notifyOnSlideOff(null);
		resultLv.removeOnSlideListener();
	}

	private void initViews() {
		searchEt = (EditText) findViewById(R.id.refreshSearchEt);
		resultLv = (SlideListView) findViewById(R.id.searchResultLv);
		Button cancelBtn = (Button) findViewById(R.id.refreshCancelBtn);
		deleteIv = (ImageView) findViewById(R.id.refreshDeleteContentIv);
		resultLayout = (ViewGroup) findViewById(R.id.resultLayout);

		ClickListener clickListener = new ClickListener();
		cancelBtn.setOnClickListener(clickListener);
		deleteIv.setOnClickListener(clickListener);
		searchEt.addTextChangedListener(new SearchTextWatch());
	}

	@Override
	public void show() {
		// Resetting a non-empty box fires the watcher, which clears the results and hides the
		// result area, so each show starts empty. The length check avoids a needless callback.
		if (searchEt.getText().length() > 0) {
			searchEt.setText("");
		}
		super.show();
	}

	public void setAdapter(ForbidSearchAdapter adapter) {
		this.adapter = adapter;
		resultLv.setAdapter(adapter);
	}

	/**
	 * The text reset runs the watcher's empty branch, and the extra refresh then redraws the
	 * cleared list.
	 */
	public void clearKey() {
		searchEt.setText("");
		adapter.notifyDataSetChanged();
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refreshCancelBtn:
				cancel();
				break;
			case R.id.refreshDeleteContentIv:
				// The watcher's empty branch then hides this icon and the results.
				searchEt.setText("");
				break;
			default:
				break;
			}
		}

	}

	private class SearchTextWatch implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			// Here s is the old text. If it was empty, text is about to be entered, so the clear
			// icon appears. If the new text is also empty, onTextChanged hides the icon again.
			if (s.toString().length() < 1) {
				deleteIv.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Any open row is closed on every change, because the rows are about to be rebound to
			// other results.
			IOnSlideNotice.getInstance().notifyOnSlideOff(null);
			if (s.length() > 0) {
				adapter.search(s.toString());
				adapter.notifyDataSetChanged();
				resultLayout.setVisibility(View.VISIBLE);
			} else {
				// Example: deleting the last character leads here, which empties the results and
				// hides both the list area and the clear icon.
				adapter.clearResult();
				adapter.notifyDataSetChanged();
				resultLayout.setVisibility(View.GONE);
				deleteIv.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
