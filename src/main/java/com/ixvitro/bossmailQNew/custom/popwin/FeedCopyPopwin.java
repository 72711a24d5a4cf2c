/*
 * Full-screen popup holding a copy button that puts the text passed to setContent onto the
 * clipboard. Touching the content view itself closes the popup. The optional listener's doDissmiss
 * runs on dismissal. A copy click calls it once directly and once more through the dismiss
 * listener.
 */
package com.ixvitro.bossmailQNew.custom.popwin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;

public class FeedCopyPopwin extends PopupWindow {
	protected Context context;
	private View mainView;
	private LayoutInflater inflater;
	private String content;
	private IFeedCopyListener listener;

	public FeedCopyPopwin(Context context){
		super(context);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.context = context;
		init();
	}
	
	private void init(){
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(R.layout.feed_copy_popwin, null);
		this.setContentView(mainView);
		Button copyBtn = (Button) mainView.findViewById(R.id.fcpCopyBtn);
		// An empty background lets the focusable, outside-touchable popup close on back and on
		// outside touches.
		this.setBackgroundDrawable(new BitmapDrawable());

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FeedCopyPopwin.this.dismiss();
				return true;
			}
		});
		copyBtn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				// setContent should be called before the popup is shown, because content is still
				// null until then.
				cmb.setText(content);
				if(null != listener){
					listener.doDissmiss();
				}
				FeedCopyPopwin.this.dismiss();
			}
		});
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if(null != listener){
					listener.doDissmiss();
				}
			}
		});
	}

	public void setListener(IFeedCopyListener listener) {
		this.listener = listener;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public interface IFeedCopyListener {
		public void doDissmiss();
	}
}
