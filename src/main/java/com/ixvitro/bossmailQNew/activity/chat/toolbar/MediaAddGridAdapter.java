/*
 * Fills the chat toolbar's extra-media grid with one cell per title, using parallel arrays of
 * titles and numeric type codes. Each bind styles the cell from the current skin, picks the icon
 * for the cell's code and attaches a listener that runs that code's action on the chat activity:
 * picking images, taking a photo, choosing a file, scrawling, video, voice call, sharing a contact
 * card or sharing a location. The title array's length sets the cell count, so the code array
 * needs at least as many entries.
 */
package com.ixvitro.bossmailQNew.activity.chat.toolbar;

import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.PhotoActivity;
import com.ixvitro.bossmailQNew.activity.PhotoAlbumActivity;
import com.ixvitro.bossmailQNew.activity.voip.utils.VoipNotifications;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class MediaAddGridAdapter extends BaseAdapter
{
	private ChatActivity activity;
	private String[] mColumnNames;
	/**
	 * Type codes from 1 to 8, read at the same index as the titles; the same code drives both the
	 * icon in getImgBg and the action in onClick.
	 */
	private Integer[] icons;
	private SkinManager mSkinManager;

	public MediaAddGridAdapter(ChatActivity activity, String[] mColumnNames, Integer[] icons)
	{
		this.activity = activity;
		this.mColumnNames = mColumnNames;
		this.icons = icons;
		mSkinManager = SkinManager.getInstance();
	}

	@Override
	public int getCount()
	{
		return mColumnNames.length;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHodler hodler = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.media_add_info_row_item, null);
			hodler = new ViewHodler();
			hodler.totalView = (RelativeLayout) convertView.findViewById(R.id.infoRly);
			hodler.iv = (ImageView) convertView.findViewById(R.id.icon);
			hodler.tv = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(hodler);
		}
		else
		{
			hodler = (ViewHodler) convertView.getTag();
		}
		// Text color and icon are set on every bind rather than only when inflating, so recycled
		// cells follow the skin in effect at bind time.
		hodler.tv.setTextColor(activity.getResources().getColorStateList(mSkinManager.getiSkin().getChatToolbarFontBg()));
		hodler.iv.setImageResource(getImgBg(icons[position]));
		hodler.tv.setText(mColumnNames[position]);
		// A fresh listener carries this position's code and replaces whatever a recycled cell had.
		hodler.totalView.setOnClickListener(new BtnOnClickListener(icons[position]));
		return convertView;
	}

	/**
	 * 
	 * @param id
	 *            按钮类型
	 * @return bgId 对应的资源id
	 */
	private int getImgBg(int id)
	{
		// Codes outside 1 to 8 keep this face-selector drawable.
		int bgId = R.drawable.chat_toolbar_face_selector;
		switch (id)
		{
			case 1:
				bgId = mSkinManager.getiSkin().getChatToolbarImageBtnBg();
				break;
			case 2:
				bgId = mSkinManager.getiSkin().getChatToolbarPhotoBtnBg();
				break;
			case 4:
				bgId = mSkinManager.getiSkin().getChatToolbarScrawlBtnBg();
				break;
			case 3:
				bgId = mSkinManager.getiSkin().getChatToolbarFileBtnBg();
				break;
			case 5:
				bgId = mSkinManager.getiSkin().getChatToolbarVideoBtnBg();
				break;
			case 6:
				bgId = mSkinManager.getiSkin().getChatToolbarVoipBtnBg();
				break;
			case 7:
				bgId = mSkinManager.getiSkin().getChatToolbarFriendCardBtnBg();
				break;
			case 8:
				bgId = mSkinManager.getiSkin().getChatToolbarLocationBtnBg();
				break;
		}
		return bgId;
	}

	private class ViewHodler
	{
		public ImageView iv;
		public TextView tv;
		public RelativeLayout totalView;
	}

	private class BtnOnClickListener implements OnClickListener
	{
		private int type;

		public BtnOnClickListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onClick(View v)
		{
			switch (type)
			{
				case 1:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						// 相册
						activity.handleContentClick();
						// 上次选择的相册仍有图片时直接进入该相册
						if (FeedSetting.getInstance().getFeedChoosePhotoDirId().length() > 0
								&& FeedSetting.isAlbumHasPhoto(activity.getContentResolver()))
						{
							PhotoActivity.startPhotoActivity(activity, 0,
									FeedSetting.getInstance().getFeedChoosePhotoDirId(), 1,
									-1, activity.isBQDataLinkChat());
						}
						else
						{
							PhotoAlbumActivity.startPhotoAlbumActivity(activity,
									1, activity.isBQDataLinkChat());
						}
					}
					else
					{
						AndroidUtil.showShortToast(activity, R.string.sdcard_is_unmount);
					}
					break;
				case 2:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						// The camera starts only if the free-space check passes.
						if (ZzyUtil.ToastForSdcardSpaceEnough(true))
						{
							activity.doTakePhoto();
						}
					}
					else
					{
						AndroidUtil.showShortToast(activity, R.string.sdcard_is_unmount);
					}
					break;
				case 3:
					// If no app can handle the get-content chooser, the exception is caught and a
					// toast is shown. handleContentClick is then skipped because it runs after the
					// start call.
					try
					{
						Intent intent = new Intent();
						intent.setType("*/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						activity.startActivityForResult(Intent.createChooser(intent,
								activity.getResources().getString(R.string.chat_please_select)), ChatActivity.FILE_SELECT);
						activity.handleContentClick();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						AndroidUtil.showShortToast(activity, R.string.chat_cannot_select_file);
					}
					break;
				case 4:
					activity.doScrawl();
					break;
				case 5:
					activity.handleContentClick();
					// Chat type 1 offers the video-chat popup, and other chat types record a video
					// instead.
					if (activity.getModel().getBaseChat().type == 1)
					{
						activity.showVideoChatPopwin();
					}
					else
					{
						activity.doTakeVideo();
					}
					break;
				case 6:
					// Without audio permission the tip is shown, and the early return skips
					// handleContentClick.
					if (!AuthorityManager.getAuthAudio())
					{
						activity.showAuthTipAudio();
						return;
					}
					activity.handleContentClick();
					// The call starts only in chat type 1 with network available; otherwise the
					// click only runs handleContentClick.
					if (activity.getModel().getBaseChat().type == 1
							&& VoipNotifications.isNet(activity))
					{
						activity.doVoip();
					}
					break;
				case 7:
					activity.doShareFriendCard();
					break;
				case 8:
					activity.doShareLocation();
					break;
			}
		}
	}

}
