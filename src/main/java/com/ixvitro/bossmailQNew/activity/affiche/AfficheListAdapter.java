/*
 * Shows stored announcements as list rows and opens the detail screen when a row is tapped.
 * newView inflates the row layout and tags it with a holder of its child views. bindView copies
 * the current cursor row into an Affiche, fills the holder's views and attaches a click listener
 * bound to that Affiche. On the first tap of an unread item, the listener marks it read in the
 * local database, resets the cached unread count and sends a read report to the server, then
 * starts the detail activity.
 */
package com.ixvitro.bossmailQNew.activity.affiche;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.AfficheDetailActivity;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.database.AfficheDB;
import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;

public class AfficheListAdapter extends ResourceCursorAdapter {

	private Context context;
	// holder
	private AfficheHolder holder;

	public AfficheListAdapter(Context context, Cursor c) {
		// The false argument turns off automatic requery of the cursor when its content changes.
		super(context, R.layout.conver_message_list_item, c, false);
		this.context = context;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);

		// Each inflated view gets its own holder; the field is only scratch space, since bindView
		// reads the holder back from the view's tag.
		holder = new AfficheHolder();
		holder.totalView = (RelativeLayout) v.findViewById(R.id.itemTotalView);
		holder.unreadIv = (ImageView) v.findViewById(R.id.converMsgItemUnreadIv);
		holder.titleTv = (TextView) v.findViewById(R.id.converMsgItemNameTv);
		holder.contentTv = (TextView) v.findViewById(R.id.converMsgItemContentTv);
		holder.logtimeTv = (TextView) v.findViewById(R.id.converMsgItemTimeTv);

		v.setTag(holder);

		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Affiche affiche = setAffiche(cursor);
		// Recycled views keep the holder set in newView, so the findViewById lookups run once per
		// view rather than once per bind.
		holder = (AfficheHolder) view.getTag();

		holder.titleTv.setText(affiche.title);
		holder.contentTv.setText(affiche.subject);
		holder.logtimeTv.setText(affiche.getShowDateString());

		// INVISIBLE rather than GONE keeps the dot's space in the layout.
		if (affiche.isRead == 0) {
			holder.unreadIv.setVisibility(View.VISIBLE);
		} else {
			holder.unreadIv.setVisibility(View.INVISIBLE);
		}

		// A new listener is made on every bind, so a recycled row always acts on the Affiche of
		// its current cursor row.
		holder.totalView.setOnClickListener(new BtnOnClickListener(affiche));
	}

	private Affiche setAffiche(Cursor cursor) {
		Affiche affiche = new Affiche();
		// getColumnIndex gives -1 for a missing column, so the cursor must carry all six AfficheDB
		// columns.
		affiche.id = cursor.getLong(cursor.getColumnIndex(AfficheDB.ID));
		affiche.afficheId = cursor.getLong(cursor.getColumnIndex(AfficheDB.AFFICHEID));
		affiche.logtime = cursor.getLong(cursor.getColumnIndex(AfficheDB.LOGTIME));
		affiche.title = cursor.getString(cursor.getColumnIndex(AfficheDB.TITLE));
		affiche.subject = cursor.getString(cursor.getColumnIndex(AfficheDB.SUBJECT));
		affiche.isRead = cursor.getShort(cursor.getColumnIndex(AfficheDB.ISREAD));

		return affiche;
	}

	public class AfficheHolder {
		public RelativeLayout totalView;
		public ImageView unreadIv;
		public TextView titleTv;
		public TextView contentTv;
		public TextView logtimeTv;
	}

	public class BtnOnClickListener implements OnClickListener {

		private Affiche item;

		public BtnOnClickListener(Affiche item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.itemTotalView:
				Intent detailIntent = new Intent(context, AfficheDetailActivity.class);
				detailIntent.putExtra("intent_affiche_id", item.afficheId);

				if (this.item.isRead == 0) {//未读，设置为已读
					AfficheDB afficheDB = new AfficheDB();
					afficheDB.setReadByAfficheId(this.item.afficheId);
					// Setting the flag on the listener's own Affiche stops a second tap on the
					// same bound row from marking and reporting it again.
					this.item.isRead = 1;
					BaseChatCache.reSetAfficheUnreadnum();
					
					//给服务器发送公告已读
					AfficheReadMessageCallback messageCallBack = new AfficheReadMessageCallback(this.item.afficheId);
					AfficheHandlerManager afficheHandlerManager = new AfficheHandlerManager();
					// A send error is only printed, so the detail screen still opens and the local
					// read state stays changed.
					try {
						afficheHandlerManager.sendAfficheReadRequest(this.item.afficheId, messageCallBack);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				context.startActivity(detailIntent);

				break;
			}

		}
	}

}
