/*
 * Backs the popup list of saved accounts on the login screen. Each row shows a login name; tapping
 * the name makes that account current in the LoginModel. Tapping the delete icon removes nothing
 * itself: it posts a message with what = 108 and the row position to the supplied Handler. The
 * list is taken from the model once, in the constructor, and replaced only through setList. After
 * a deletion the owner must call setList and refresh the adapter for the rows to match.
 */
package com.ixvitro.bossmailQNew.activity.login;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.Account;

import java.util.List;

public class PopwinAccountAdapter extends BaseAdapter {
	private Context context;
	private LoginModel model;
	private List<Account> list;
	private Handler handler;

	public PopwinAccountAdapter(Context context, LoginModel loginModel,
			Handler hander) {
		this.context = context;
		model = loginModel;
		// The model's list object is kept as is, not copied into a new list, so the adapter
		// follows that list object until setList swaps it.
		list = model.getAccounts();
		this.handler = hander;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an account's id changes when a row above it is
		// removed.
		return position;
	}

	/**
	 * Stored in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	class popWindowItem {
		RelativeLayout itemLayout;
		TextView account;
		ImageView delete;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		popWindowItem item;
		if (convertView == null) {
			item = new popWindowItem();
			view = LayoutInflater.from(context).inflate(
					R.layout.login_account_popwin_item, null);
			item.itemLayout = (RelativeLayout) view
					.findViewById(R.id.loginPopwinItemLayout);
			item.account = (TextView) view.findViewById(R.id.popWinAccountTv);
			item.delete = (ImageView) view.findViewById(R.id.popWinAccountDelIv);
			view.setTag(item);
		} else {
			view = convertView;
			item = (popWindowItem) view.getTag();
		}

		String account = list.get(position).loginName;
		item.account.setText(account);

		// A new listener is built on every bind so that it captures this row's current position; a
		// recycled view has its old listeners replaced.
		final PopWinClickListener listener = new PopWinClickListener(position,
				context);
		item.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 通知界面删除该帐号
				Message m = new Message();
				// The receiving Handler must match on what == 108. arg1 is the position at bind
				// time, so it indexes the list as it was when the row was drawn.
				m.what = 108;
				m.arg1 = position;
				handler.sendMessage(m);
			}
		});
		item.account.setOnClickListener(listener);
		return view;
	}

	/**
	 * Swaps the backing list but does not notify the view; the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setList(List<Account> accounts) {
		list = accounts;
	}

	public class PopWinClickListener implements View.OnClickListener {
		private int position;
		private Context context;

		public PopWinClickListener(int position, Context context) {
			this.position = position;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// Acts only when the clicked view is the account name text view.
			if (v.getId() == R.id.popWinAccountTv) {
				// The list is read at click time, so if it changed since the row was bound, the
				// stored position can point to another account or be out of range.
				Account account = list.get(position);
				model.setCurrentAccount(account);
			}
		}
	}
}
