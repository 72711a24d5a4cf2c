/*
 * Shows the saved accounts of a LoginModel in a drop-down under parentView and flips the arrow
 * image between up and down. A tap puts the chosen name into inputText and makes that account
 * current. The window is built on the first open and reused afterwards.
 */
package com.ixvitro.bossmailQNew.activity.login;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.List;

public class LoginAccountPopwin {
	private PopupWindow pWindow;
	public ImageView image;
	private List<Account> datas;
	private boolean isPoping = false;
	private ListView listView;
	public PopwinAccountAdapter adapter;
	private Context context;
	private Handler handler;
	private LoginModel model;
	/**
	 * The caller must assign this before any list item is tapped, because the click handler writes
	 * into it.
	 */
	public EditText inputText;
	private View parentView;

	public LoginAccountPopwin(Context context, LoginModel model,
			View parentView, ImageView image, Handler handler) {
		this.context = context;
		this.model = model;
		// This is the same list object that the model refills in readAccountFromSp, so click
		// positions stay aligned with the adapter list set in open.
		this.datas = model.getAccounts();
		this.parentView = parentView;
		this.image = image;
		this.handler = handler;
	}

	private void InitPopWindow(int Parentwidth) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.login_account_popwin, null);
		// The height is half the width; a 600-pixel width gives a 600 by 300 window.
		pWindow = new PopupWindow(contentView, Parentwidth, Parentwidth / 2);
		listView = (ListView) contentView
				.findViewById(R.id.Lv_login_account_Group);
		adapter = new PopwinAccountAdapter(context, model, handler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Account account = datas.get(position);
				inputText.setText(account.singleName);
				Account tempAccount = datas.get(position);
				// setCurrentAccount also sends message 107 to the handler.
				model.setCurrentAccount(tempAccount);
				pWindow.dismiss();
			}
		});
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		// A background drawable together with setOutsideTouchable lets a tap outside dismiss the
		// window.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		pWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		// Every dismissal goes through close, which keeps isPoping and the arrow image in step
		// whether the window closed by an outside tap or by an item click.
		pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				close();
			}
		});
	}

	public void open(int width) {
		image.setImageResource(R.drawable.ic_login_up);
		if (pWindow == null) {
			InitPopWindow(width);
		}
		adapter.setList(model.getAccounts());
		adapter.notifyDataSetChanged();
		isPoping = true;
		pWindow.showAsDropDown(parentView);
		ZzyUtil.printMessage("pop window is show!------");
	}

	public void close() {
		if (pWindow != null) {
			isPoping = false;
			image.setImageResource(R.drawable.login_account_down);
			pWindow.dismiss();
			ZzyUtil.printMessage("pop window is close!------");
		}
	}

	public Boolean getState() {
		return isPoping;
	}
}
