/*
 * Binds a feed advertisement to a recycled feed-circle row. Image items are built once, up front,
 * and reused on every bind. Each bind resets the row's shared views and chooses between the normal
 * and the long-article layout. It then shows no image, one image, or a grid, and sends every click
 * to BqPublicWebActivity with the ad's URL. Subclasses supply the name, head picture and content
 * text that the binding reads.
 */
package com.ixvitro.bossmailQNew.activity.feedadv;

import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.BqPublicWebActivity;
import com.ixvitro.bossmailQNew.activity.FeedCircleActivity;
import com.ixvitro.bossmailQNew.activity.feed.FeedCircleAdapter;
import com.ixvitro.bossmailQNew.data.DipValues;
import com.ixvitro.bossmailQNew.model.feedadv.AbsURLAttach;
import com.ixvitro.bossmailQNew.model.feedadv.FeedAdvertisement;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsFeedAdvertiseItem implements IFeedAdvertiseItem
{
	protected FeedAdvertisement fa;
	/**
	 * One item per URL attachment, in attachment order, filled only by the constructor.
	 */
	private List<IFeedImageItem> imageItems;
	/**
	 * Recomputed on every bind from the measured line count of the content.
	 */
	private boolean isLongArticle;

	/**
	 * A null attachment list would throw from the for-each loop.
	 */
	public AbsFeedAdvertiseItem(FeedAdvertisement fa)
	{
		super();
		this.fa = fa;
		imageItems = new ArrayList<IFeedImageItem>();
		List<AbsURLAttach> attaches = fa.getAttachList();
		for (AbsURLAttach att : attaches)
		{
			UrlAdvertiseImageItem item = new UrlAdvertiseImageItem(att);
			imageItems.add(item);
		}
	}

	@Override
	public long getId()
	{
		return 0;
	}

	@Override
	public void setViewContent(FeedCircleAdapter.FeedCircleViewHolder holder)
	{
		int bgId = R.drawable.feed_adv_item_bg;
		AndroidUtil.setViewBackGroupResourceIgnorPadding(holder.totalView, bgId);

		// This listener is replaced further down by the shared listener, which opens the same
		// page.
		holder.totalView.setOnClickListener(new BtnOnClickListener());

		// The holder is reused from ordinary feed posts, so the reply, time, location, failure,
		// delete and comment views are hidden explicitly for ads.
		holder.replayLv.setVisibility(View.GONE);
		holder.headLayout.setVisibility(View.VISIBLE);
		holder.timeLayout.setVisibility(View.GONE);

		holder.nameTv.setText(getName());
		setHeadPic(holder.headIv);

		// Single-line mode and ellipsis are reset first because a previous bind may have left this
		// view truncated.
		holder.contentTv.setSingleLine(false);
		holder.contentTv.setEllipsize(null);
		holder.transportMsgTv.setSingleLine(false);
		holder.transportMsgTv.setEllipsize(null);

		// 防止被复用导致的多显示
		holder.firstContentView.setVisibility(View.GONE);
		// --------------------------------------------------------------------------
		// 长文判断
		FeedCircleActivity.instance.testTextView.setText(getContent());
		// The activity's test TextView only measures how many lines the content wraps to. For
		// example, 6 lines counts as a long article, while 5 or fewer does not.
		int lineCount = FeedCircleActivity.instance.testTextView.getLineCount();
		isLongArticle = lineCount > 5 ? true : false;

		if (!isLongArticle)
		{
			holder.transportView.setBackgroundColor(holder.transportView.getContext().getResources().getColor(R.color.scan_transparent));
			holder.transportView.setPadding(0, 0, 0, 0);
		}
		else
		{
			// Long articles get a tinted background and 10 px of padding (raw pixels, not dp), and
			// the content collapses to one line ending in an ellipsis.
			holder.transportView.setBackgroundColor(holder.transportView.getContext().getResources().getColor(R.color.feed_long_content_bg));
			holder.contentTv.setSingleLine(true);
			holder.contentTv.setEllipsize(TextUtils.TruncateAt.END);
			holder.transportView.setPadding(10, 10, 10, 10);
		}

		// --------------------------------------------------------------------------
		SpannableString showContent = getContent();
		// Null or empty content hides the text view entirely instead of leaving a blank line.
		if (showContent == null || showContent.length() < 1)
		{
			holder.contentTv.setVisibility(View.GONE);
		}
		else
		{
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.contentTv.setText(showContent);
		}

		// 图片
		int imNum = imageItems.size();
		if (imNum == 0)
		{
			holder.imageSingelView.setVisibility(View.GONE);
			holder.imageMuliView.setVisibility(View.GONE);
		}
		else if (imNum == 1)
		{
			IFeedImageItem imi = imageItems.get(0);
			holder.imageSingelView.setVisibility(View.VISIBLE);
			imi.setBitmap(holder.imageSingelView, 0);
			holder.imageMuliView.setVisibility(View.GONE);
		}
		else
		{
			holder.imageSingelView.setVisibility(View.GONE);
			holder.imageMuliView.setVisibility(View.VISIBLE);
			holder.imageAdapter.setData(imageItems, 0);
			// Two or four images use a 2-column grid 125 dp wide, giving 2x1 or 2x2. Any other
			// count above one, such as 3, 5 or 6, uses 3 columns at 190 dp.
			if (imNum == 4 || imNum == 2)
			{
				holder.imageMuliView.setImageNumColumns(2);
				ViewGroup.LayoutParams lp = holder.imageMuliView.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.FILL_PARENT;
				lp.width = DipValues.getPx(125);
				holder.imageMuliView.setLayoutParams(lp);
			}
			else
			{
				holder.imageMuliView.setImageNumColumns(3);
				ViewGroup.LayoutParams lp = holder.imageMuliView.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.FILL_PARENT;
				lp.width = DipValues.getPx(190);
				holder.imageMuliView.setLayoutParams(lp);
			}
			// The notify comes after setData and the column change, so the grid rebuilds for the
			// new item count.
			holder.imageAdapter.notifyDataSetChanged();
		}

		holder.locationLayout.setVisibility(View.GONE);
		holder.sendFailureLayout.setVisibility(View.GONE);
		holder.delTv.setVisibility(View.GONE);

		// 评论内容
		holder.commentList.setVisibility(View.GONE);

		// ----------------作用于所有视图----------------
		BtnOnClickListener listener = new BtnOnClickListener();
		// One listener instance serves every tappable part of the row, and each tap opens the ad's
		// article URL.
		holder.nameTv.setOnClickListener(listener);
		holder.headIv.setOnClickListener(listener);
		holder.imageSingelView.setOnClickListener(listener);
		holder.totalView.setOnClickListener(listener);
		holder.firstContentView.setOnClickListener(listener);
		holder.contentLayout.setOnClickListener(listener);

		holder.imageMuliView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Tapping any grid image opens the same article, because the clicked position is
				// not used.
				Intent intent = new Intent(view.getContext(), BqPublicWebActivity.class);
				intent.putExtra("article_url", fa.getUrl());
				view.getContext().startActivity(intent);
			}
		});
	}

	protected abstract String getName();

	protected abstract void setHeadPic(ImageView headIv);

	protected abstract SpannableString getContent();

	/**
	 * Starts the web activity from the clicked view's context and passes the ad URL under the
	 * "article_url" extra key.
	 */
	private class BtnOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(v.getContext(), BqPublicWebActivity.class);
			intent.putExtra("article_url", fa.getUrl());
			v.getContext().startActivity(intent);
		}
	}

}
