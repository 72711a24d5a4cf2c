/*
 * Bottom pop-up for the trace-cleaning screen with two rows, clean all traces and cancel. init
 * inflates the list layout and fills it through an inner adapter. Each row's button calls
 * handleClickListener with its position and then dismisses the pop-up, so only position 0 reaches
 * the activity's cleanAllTrace while cancel just closes.
 */
package com.ixvitro.bossmailQNew.activity.clean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CleanTraceActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class CleanAllBottomPopwin extends BottomPopwin{
	private CleanTraceActivity activity;
	public CleanAllBottomPopwin(CleanTraceActivity activity) {
		// Order matters: position 0 is the action, and getView styles the last entry as cancel.
		super(new int[]{R.string.clean_all_trace,R.string.cancel} ,activity);
		this.activity = activity;
	}

	@Override
	protected void handleClickListener(int position) {
		if(position == 0)
		{
			activity.cleanAllTrace();
		}
	}

	@Override
	protected void init() {
		// The 3 dp gap is converted to pixels only while it is still 0, so later pop-ups reuse the
		// value.
		if(DISTANCE_3_DIP == 0)
			DISTANCE_3_DIP = ZzyUtil.dip2px(context, 3);
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(R.layout.bottom_popwin, null);
		setContentView(mainView);
		
		ListView bpContentLv = (ListView)mainView.findViewById(R.id.bpContentLv);
		bpContentLv.setAdapter(new moreAdapter());
		
		initPopwin();
	}
	
	private class moreAdapter extends BaseAdapter{
		private Holder holder;
		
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row keeps its Holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if(convertView == null)
			{
				holder = new Holder();
				convertView = inflater.inflate(R.layout.bottom_popwin_item, null);
				holder.itemBtn = (Button)convertView.findViewById(R.id.bpItemBtn);
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder)convertView.getTag();
			}
			holder.itemBtn.setText(texts[position]);
			// Both branches set colour, background and padding because a recycled view may come
			// from the other kind of row; the last row gets the cancel look and a 3 dp top gap.
			if(position == texts.length-1)
			{
				holder.itemBtn.setBackgroundResource(R.drawable.cancel_btn_selector);
				holder.itemBtn.setTextColor(context.getResources().getColor(R.color.bottom_popwin_btn_text_blue));
				convertView.setPadding(0, DISTANCE_3_DIP, 0, 0);
			}
			else
			{
				holder.itemBtn.setTextColor(context.getResources().getColor(R.color.bottom_popwin_btn_text_red));
				holder.itemBtn.setBackgroundResource(R.drawable.bottom_popwin_btn_selector);
				convertView.setPadding(0, 0, 0, 0);
			}
			// A new listener on each bind ties the button to its current position, which may
			// differ from the one the recycled view last showed.
			holder.itemBtn.setOnClickListener(new ClickListener(position));
			return convertView;
		}
		
		private class ClickListener implements android.view.View.OnClickListener{
			private int position;
			
			public ClickListener(int position) {
				super();
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				handleClickListener(position);
				dismiss();
			}
			
		}
		
		private class Holder{
			private Button itemBtn;
		}
	}
}
