/*
 * Shows a full-width, dialog-style window pinned to the bottom of the screen. Its title and button
 * list come from one of three menu models, and the launching Intent's type extra picks which one:
 * telephone, email or URL. doOnCreate sets the theme and window before setContentView, then runs
 * initViews, initModel and initContent in that order. The order matters because initModel changes
 * a view that initViews found, and initContent reads the model that initModel builds. A button
 * press passes its list position to the model and closes the activity. A touch that reaches the
 * activity also closes it.
 */
package com.ixvitro.bossmailQNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.custom.dialogact.AbsPopwinDialogActModel;
import com.ixvitro.bossmailQNew.custom.dialogact.EmailPopDialogActModel;
import com.ixvitro.bossmailQNew.custom.dialogact.TelPopDialogActModel;
import com.ixvitro.bossmailQNew.custom.dialogact.UrlPopDialogActModel;
import com.ixvitro.bossmailQNew.custom.textview.MeasureListView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**
 * 用弹窗模拟的dialog
 *
 */
public class PopwinDialogActivity extends CoreActivity {
	/**
	 * Pixel height of 3 dip. It is computed on the first creation and kept in a static field that
	 * all instances share. The last menu button uses it as top padding to stand apart from the
	 * others.
	 */
	protected static int DISTANCE_3_DIP = 0;
	
	/**
	 * Extra keys that initModel reads. The type extra is compared against TYPE_TEL, TYPE_EMAIL and
	 * TYPE_URL.
	 */
	public static String INTENT_DIALOG_TYPE = "dialog_type";
	public static String INTENT_DIALOG_CONTENT = "dialog_content";
	public static String INTENT_DIALOG_URL = "dialog_url";
	
	public LayoutInflater inflater;
	public TextView titleTv;
	public TextView secTitleTv;
	public MeasureListView contentList;
	
	private int dialogType;
	private String dialogContent;
	private String url;
	private AbsPopwinDialogActModel model;
	
	public static final int TYPE_TEL = 1;
	public static final int TYPE_EMAIL = 2;
	public static final int TYPE_URL = 3;
	
	private LayoutParams layoutParams;
	
	@Override
	protected void doOnCreate(Bundle saveInstanceState) {
		// The theme and the no-title feature are set before setContentView because the platform
		// requires window features to be requested before content is added. The transparent
		// background leaves only the layout visible.
		this.setTheme(R.style.custom_dialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉默认的标题
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			setContentView(R.layout.span_bottom_popwin);
		
		if(DISTANCE_3_DIP == 0) {
			DISTANCE_3_DIP = ZzyUtil.dip2px(this, 3);
		}
		
		initViews();
		initModel();
		initContent();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumed, such as taps on empty parts of the window, end the
		// activity without running any menu action.
		finish();
		return super.onTouchEvent(event);
	}
	
	//UI Components
	private void initViews() {
		titleTv = (TextView) findViewById(R.id.customDialogTitleTv);
		secTitleTv = (TextView) findViewById(R.id.customDialogSecTitleTv);
		contentList = (MeasureListView) findViewById(R.id.bpContentLv);
		inflater = LayoutInflater.from(this);
		// The window attributes are edited in place and written back by setWindowLayoutParams.
		// With full width, content height and bottom gravity, the window sits along the bottom
		// edge.
		layoutParams = getWindow().getAttributes();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		setWindowLayoutParams();
	}
	
	private void setWindowLayoutParams() {
		getWindow().setAttributes(layoutParams);
		getWindow().setGravity(Gravity.BOTTOM);
	}

	private void initModel() {
		Intent intent = getIntent();
		// A missing type extra reads as 0. All three models get the content extra. Only the URL
		// model also gets the separate URL extra through setSrcContent. Only the telephone case
		// shows the secondary title.
		dialogType = intent.getIntExtra(INTENT_DIALOG_TYPE, 0);
		dialogContent = intent.getStringExtra(INTENT_DIALOG_CONTENT);
		url = intent.getStringExtra(INTENT_DIALOG_URL);
		switch(dialogType) {
		case TYPE_TEL:
			model = new TelPopDialogActModel(this);
			model.setContent(dialogContent);
			secTitleTv.setVisibility(View.VISIBLE);
			break;
		case TYPE_EMAIL:
			model = new EmailPopDialogActModel(this);
			model.setContent(dialogContent);
			secTitleTv.setVisibility(View.GONE);
			break;
		case TYPE_URL:
			model = new UrlPopDialogActModel(this);
			model.setContent(dialogContent);
			model.setSrcContent(url);
			secTitleTv.setVisibility(View.GONE);
			break;
		}
	}
	
	private void initContent() {
		titleTv.setText(model.getTitle());
		// For the telephone model, the model's title is replaced by the raw content extra. The
		// menu entries are string resource ids from getMenu().
		if(model instanceof TelPopDialogActModel) {
			titleTv.setText(dialogContent);
		}
		ItemAdapter adapter = new ItemAdapter(model.getMenu());
		contentList.setAdapter(adapter);
	}
	
	/**
	 * One button per string resource id. A button's position is the value later passed to the
	 * model's handleClickListener, so the order of getMenu() defines what each index means.
	 */
	private class ItemAdapter extends BaseAdapter {
		private int[] texts;
		
		public ItemAdapter(int[] texts) {
			super();
			this.texts = texts;
		}
		
		private class Holder {
			private Button itemBtn;
		}
		
		/**
		 * Shared across getView calls but reassigned at the start of each call, so it only carries
		 * state within one call.
		 */
		private Holder holder;
		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object getItem(int i) {
			return texts[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// New rows are inflated and their Holder is stored in the view tag. Recycled rows get
			// their Holder back from that tag.
			if(view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.bottom_popwin_item, null);
				holder.itemBtn = (Button) view.findViewById(R.id.bpItemBtn);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.itemBtn.setText(texts[i]);
			// Both branches set background and padding because a recycled view may have been the
			// last row before. With three ids, position 2 gets the cancel background and 3 dip of
			// top padding, while positions 0 and 1 get the normal background and zero padding.
			if(i == texts.length - 1) {
				holder.itemBtn.setBackgroundResource(R.drawable.cancel_btn_selector);
				view.setPadding(0, DISTANCE_3_DIP, 0, 0);
			} else {
				holder.itemBtn.setBackgroundResource(R.drawable.bottom_popwin_btn_selector);
				view.setPadding(0, 0, 0, 0);
			}
			holder.itemBtn.setTextColor(GlobalData.globalContext.getResources().getColor(R.color.bottom_popwin_btn_text_blue));
			// A fresh listener is attached on every bind so the captured position matches the row
			// a recycled view now shows.
			holder.itemBtn.setOnClickListener(new ClickListener(i));
			return view;
		}
		
		private class ClickListener implements View.OnClickListener {
			private int position;
			
			public ClickListener(int position) {
				super();
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				// The model acts first, then the dialog closes. Every choice, including the last
				// one, ends the activity.
				model.handleClickListener(position);
				finish();
			}
		}
		
	}
	
	
}
