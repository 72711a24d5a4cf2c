package com.ixvitro.bossmailQNew.activity.feed.unused;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChangeFeedBgActivity;
import com.ixvitro.bossmailQNew.activity.FeedMessageListActivity;
import com.ixvitro.bossmailQNew.activity.MyFeedListActivity;
import com.ixvitro.bossmailQNew.custom.listview.AbsListViewHeader;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;

/**
 * Pull-to-refresh header for the feed list. It holds a background picture, the owner's avatar and
 * name, a message entry, and a progress spinner shown in state 2.
 */
public class FeedXListViewHeader extends AbsListViewHeader
{
	/**
	 * 头部View
	 */
	private LinearLayout mContainer;
	/**
	 * 刷新进度动画
	 */
	private Animation progressAnimation;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	public final int headContentHeight;
	public final int headPullDownHeight;
	private TextView hintText = null;
	private ImageView bgImageView = null;
	private ImageView mProgress = null;
	private TextView header_name = null;
	private ImageView header_icon = null;
	private LinearLayout myFeedMsgLayout = null;
	private TextView unReadCountTv;
	private Context context;
	public boolean showRefresh = true;
	public boolean canRefresh = false;
	private boolean mIsHadBgIm = false;
	private boolean mIsNeedProgress = true;
	private long personId = 0;

	public FeedXListViewHeader(Context context)
	{
		super(context);
		this.context = context;
		// Both heights are fixed in dp and converted to pixels once. At density 2.0, 50dp gives
		// 100px and 210dp gives 420px.
		headContentHeight = AndroidUtil.dip2px(context, 50);
		headPullDownHeight = AndroidUtil.dip2px(context, 210);
		initView(context);
		initListener();
	}

	public FeedXListViewHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		headContentHeight = AndroidUtil.dip2px(context, 50);
		headPullDownHeight = AndroidUtil.dip2px(context, 210);
		initView(context);
		initListener();
	}

	private void initView(Context context)
	{
		// 顶部容器，只设置了容器的高度
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		// The container is inflated with a null parent, so the height passed in lp below controls
		// its visible size.
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_msg_view, null);
		addView(mContainer, lp);

		// 内容靠底部对齐
		setGravity(Gravity.BOTTOM);

		hintText = (TextView) mContainer.findViewById(R.id.feed_header_bg_hint);
		bgImageView = (ImageView) mContainer.findViewById(R.id.feed_list_header_bg);
		mProgress = (ImageView) mContainer.findViewById(R.id.friend_circle_header_progress);
		header_icon = (ImageView) mContainer.findViewById(R.id.friend_circle_header_icon);
		header_name = (TextView) mContainer.findViewById(R.id.friend_circle_header_name);
		myFeedMsgLayout = (LinearLayout) mContainer.findViewById(R.id.feed_my_msg_layout);
		unReadCountTv = (TextView) mContainer.findViewById(R.id.feed_my_msg_num_tv);
		String headerBgPath = FeedSetting.getInstance().getFeedHeaderBgPath();
		// A missing or empty saved path shows the default picture and the change-background hint.
		if (headerBgPath == null || headerBgPath.length() < 1)
		{
			hintText.setVisibility(View.VISIBLE);
			mIsHadBgIm = false;
			bgImageView.setImageResource(R.drawable.feed_header_default_bg);
		}
		else
		{
			// The file is decoded within 320 by 320 bounds. A null result takes the same fallback
			// as a missing path.
			Bitmap bitmap = BitmapUtil.converBitmap(new File(headerBgPath), 320, 320);
			if (bitmap != null)
				setHeadBg(bitmap);
			else
			{
				mIsHadBgIm = false;
				hintText.setVisibility(View.VISIBLE);
				bgImageView.setImageResource(R.drawable.feed_header_default_bg);
			}
		}

		// The header starts fully pulled down at headPullDownHeight.
		setVisiableHeight(headPullDownHeight);

		// 进度动画及旋转、反转动画
		progressAnimation = AnimationUtils.loadAnimation(context, R.anim.feed_head_progress_animation);

		// The arrow flips from 0 to -180 degrees round its centre in 250ms, and fillAfter keeps
		// the final angle. reverseAnimation turns it back in 200ms.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

	}

	/**
	 * 设置当前状态
	 * 
	 * @param state
	 */
	@Override
	public void setState(int state)
	{
		// Only state 2 shows the spinner, and only while mIsNeedProgress holds. Every other state
		// hides it and stops its animation.
		if (state == 2)
		{ // 显示进度
			if (mIsNeedProgress)
			{
				mProgress.setVisibility(View.VISIBLE);
				if (progressAnimation != null)
				{
					// Clearing first restarts the animation from its beginning when state 2 is set
					// again.
					mProgress.clearAnimation();
					mProgress.startAnimation(progressAnimation);
				}
			}
		}
		else
		{ // 隐藏进度
			mProgress.setVisibility(View.INVISIBLE);
			mProgress.clearAnimation();
		}
		// The state is recorded even when mIsNeedProgress suppresses the spinner.
		mState = state;

	}

	/**
	 * 设置头部背景图
	 * 
	 * @param bg
	 */
	public void setHeadBg(Bitmap bg)
	{
		// This marks that a custom background exists, so setPersonId keeps the hint hidden.
		mIsHadBgIm = true;
		hintText.setVisibility(View.GONE);
		bgImageView.setImageBitmap(bg);
	}

	private void initListener()
	{
		BtnOnClickListener listener = new BtnOnClickListener();
		header_icon.setOnClickListener(listener);
		myFeedMsgLayout.setOnClickListener(listener);
		bgImageView.setOnClickListener(listener);
	}

	private class BtnOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.feed_list_header_bg:
				// Only the viewer's own header (personId 0 or the current account's id) opens the
				// background changer. Taps on another person's header do nothing.
				if (personId == 0 || personId == GlobalData.currentAccount.person.personId)
				{
					Intent intent = new Intent();
					intent.setClass(context, ChangeFeedBgActivity.class);
					context.startActivity(intent);
				}
				break;
			case R.id.friend_circle_header_icon:
				// personId 0 is the viewer's own circle, so the avatar opens their feed list.
				// CLEAR_TOP removes activities above an existing instance.
				if (personId == 0)
				{
					Intent intent = new Intent();
					intent.setClass(context, MyFeedListActivity.class);
					intent.putExtra("personId", GlobalData.currentAccount.person.personId);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				}
				else
				{
					Person p = PersonCache.getPersonById(personId);
					// A person missing from the cache, or with type set, is treated as gone. A
					// toast is shown and their cached feeds and comments are deleted.
					if (p != null && !p.type)
						ZzyUtil.toPersonInfo(context, personId, 0);
					else
					{
						AndroidUtil.showShortToast_All(GlobalData.globalContext, R.string.person_not_exist);
						FeedCache.getInstance().deletePersonFeedAndComment(personId);
					}
				}
				break;
			case R.id.feed_my_msg_layout:
				Intent intent = new Intent(context, FeedMessageListActivity.class);
				context.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * There are three cases. Id 0 is the viewer's own circle with the message entry. The current
	 * account's id shows the same profile without the entry. Any other id shows that person's
	 * name, or the raw id when the person is not cached.
	 */
	public void setPersonId(long personId)
	{
		this.personId = personId;
		if (personId == 0)
		{
			myFeedMsgLayout.setVisibility(View.VISIBLE);
			if (mIsHadBgIm)
				hintText.setVisibility(View.GONE);
			else
				hintText.setVisibility(View.VISIBLE);
			// this.personId is 0 in this branch.
			header_icon.setImageBitmap(BitmapUtil.getCircleHeadPicWithBg(this.personId));
			header_name.setText(GlobalData.currentAccount.person.name);
		}
		else if (personId == GlobalData.currentAccount.person.personId)
		{
			myFeedMsgLayout.setVisibility(View.GONE);
			if (mIsHadBgIm)
				hintText.setVisibility(View.GONE);
			else
				hintText.setVisibility(View.VISIBLE);
			header_icon.setImageBitmap(BitmapUtil.getCircleHeadPicWithBg(this.personId));
			header_name.setText(GlobalData.currentAccount.person.name);
		}
		else
		{
			myFeedMsgLayout.setVisibility(View.GONE);
			// The change-background hint is never shown on another person's header.
			hintText.setVisibility(View.GONE);
			Person p = PersonCache.getPersonById(personId);
			if (p != null)
			{
				header_icon.setImageBitmap(BitmapUtil.getCircleHeadPicWithBg(this.personId));
				header_name.setText(p.name);
			}
			else
			{
				header_icon.setImageBitmap(BitmapUtil.getCircleHeadPicWithBg(0));
				header_name.setText("" + personId);
			}

		}
	}

	public void setUnreadCountText(int count)
	{
		// Zero or a negative count hides the badge. Above 99 the badge reads "99+". Counts above 9
		// use the wider background, so 7 uses bg1 while 42 and 150 use bg2.
		if (count <= 0)
		{
			unReadCountTv.setVisibility(View.GONE);
		}
		else
		{
			unReadCountTv.setVisibility(View.VISIBLE);
			unReadCountTv.setText(count > 99 ? "99+" : "" + count);
			if (count > 9)
				unReadCountTv.setBackgroundResource(R.drawable.conver_number_bg2);
			else
				unReadCountTv.setBackgroundResource(R.drawable.conver_number_bg1);
		}
	}

	@Override
	public void setVisiableHeight(int height)
	{
		// Negative heights are clamped to 0.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	@Override
	public int getVisiableHeight()
	{
		// This returns the laid-out height, which can differ from the last setVisiableHeight value
		// until the next layout pass.
		return mContainer.getHeight();
	}

}
