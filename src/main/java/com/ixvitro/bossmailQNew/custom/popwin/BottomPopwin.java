package com.ixvitro.bossmailQNew.custom.popwin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

/**
 * 底部弹出菜单基类
 * texts holds the string resource ids of the entries; the last one is the cancel entry. A click on
 * any entry calls handleClickListener with its position and then closes the popup.
 */
public abstract class BottomPopwin extends PopupWindow {

	/**
	 * 3dp in pixels, the gap above the cancel entry. 0 until the first init converts it.
	 */
	protected static int DISTANCE_3_DIP = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected View mainView;
	protected int[] texts;

	public BottomPopwin(int[] texts, Context context) {
		super(context);
		this.texts = texts;
		this.context = context;
		init();
	}

	/**
	 * Builds the content view: one button per entry in bottom_popwin's list.
	 */
	protected void init() {
		if (DISTANCE_3_DIP == 0)
			DISTANCE_3_DIP = ZzyUtil.dip2px(context, 3);
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(R.layout.bottom_popwin, null);
		setContentView(mainView);

		ListView bpContentLv = (ListView) mainView.findViewById(R.id.bpContentLv);
		bpContentLv.setAdapter(new ItemAdapter());

		initPopwin();
	}

	/**
	 * Full width at the bottom, closes on the back key and on a touch outside.
	 */
	protected void initPopwin() {
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
	}

	/**
	 * @param position index of the clicked entry in texts
	 */
	protected abstract void handleClickListener(int position);

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			return texts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Button itemBtn;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bottom_popwin_item, null);
				itemBtn = (Button) convertView.findViewById(R.id.bpItemBtn);
				convertView.setTag(itemBtn);
			} else {
				itemBtn = (Button) convertView.getTag();
			}
			itemBtn.setText(texts[position]);
			itemBtn.setTextColor(context.getResources().getColor(R.color.bottom_popwin_btn_text_blue));
			// The last entry is cancel: own background and a 3dp gap above it.
			if (position == texts.length - 1) {
				itemBtn.setBackgroundResource(R.drawable.cancel_btn_selector);
				convertView.setPadding(0, DISTANCE_3_DIP, 0, 0);
			} else {
				itemBtn.setBackgroundResource(R.drawable.bottom_popwin_btn_selector);
				convertView.setPadding(0, 0, 0, 0);
			}
			itemBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClickListener(position);
					dismiss();
				}
			});
			return convertView;
		}
	}
}
