/*
 * Backs the activity's feed message ListView: setItemList wraps each FeedMessage through
 * FeedMsgFactory, and getView binds one item per recycled row. A horizontal fling on a row reveals
 * its delete button, and a later touch or fling closes it again. curPosition and curView are
 * shared by the row touch listener, the gesture listener and the click listener to track the open
 * row. setItemList, deleteItem and deleteAllItems change the list without calling
 * notifyDataSetChanged, so callers refresh the list themselves.
 */
package com.ixvitro.bossmailQNew.activity.feedmsg;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.FeedDetailActivity;
import com.ixvitro.bossmailQNew.activity.FeedMessageListActivity;
import com.ixvitro.bossmailQNew.activity.GalleryImageActivity;
import com.ixvitro.bossmailQNew.activity.feedmsg.item.AbsFeedMessageItem;
import com.ixvitro.bossmailQNew.activity.feedmsg.item.FeedMsgFactory;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Feed;
import com.ixvitro.bossmailQNew.data.entity.FeedAttach;
import com.ixvitro.bossmailQNew.data.entity.FeedMessage;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed message listView adapter
 */
public class FeedMessageAdapter extends BaseAdapter {
	
	/* EXTRA */
	private FeedMessageListActivity context;
	private LayoutInflater inflater;
	/**
	 * getMaxId returns the id at index 0, so the list is expected to arrive with the highest id
	 * first.
	 */
	private List<AbsFeedMessageItem> itemList = new ArrayList<AbsFeedMessageItem>();
	/**
	 * Receives the row touch events that the row's touch listener does not consume itself; only
	 * its fling callback acts on them.
	 */
	private GestureDetector detector;
	/**
	 * Played on the delete button when it is shown and hidden; both listeners end by refreshing
	 * the list so rows rebind.
	 */
	private Animation inAnim, outAnim;
	/**
	 * Adapter position of the row whose delete button is showing, or -1 when none is; getView uses
	 * it to choose which row shows the button.
	 */
	private int curPosition = -1;
	/**
	 * Row layout that received the last ACTION_DOWN; handleFling reads its holder to learn which
	 * row to open.
	 */
	private View curView = null;
	/* VIEW */
	private FMItemHolder holder;

	/**
	 * Construtor
	 * @param context
	 */
	public FeedMessageAdapter(FeedMessageListActivity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.detector = new GestureDetector(new FlingListeber());
		this.inAnim = AnimationUtils.loadAnimation(context, R.anim.del_btn_push_right_in);
		this.outAnim = AnimationUtils.loadAnimation(context, R.anim.del_btn_push_right_out);
		// context.listView is read here, so the activity's list view must already be set when the
		// adapter is built, or the delayed refresh has no view to post to.
		this.inAnim.setAnimationListener(new InAnimationListener(context.listView));
		this.outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * setItemList
	 * @param feedMsgList
	 */
	public void setItemList(List<FeedMessage> feedMsgList) {
		this.itemList.clear();
		for(FeedMessage msg : feedMsgList) {
			AbsFeedMessageItem item = FeedMsgFactory.createFeedMsgItem(msg);
			this.itemList.add(item);
		}
	}

	@Override
	public int getCount() {
		return this.itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.itemList.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = this.inflater.inflate(R.layout.feed_message_list_item, null);
			holder = new FMItemHolder();
			holder.headPicIv = (ImageView)convertView.findViewById(R.id.fmItemHeadPicIv);
			holder.contentTv = (TextView)convertView.findViewById(R.id.fmItemContentTv);
			holder.publisherTv = (TextView)convertView.findViewById(R.id.fmItemPublisherTv);
			holder.timeTv = (TextView)convertView.findViewById(R.id.fmItemTimeTv);
			holder.sourceContentTv = (TextView)convertView.findViewById(R.id.fmItemSourceContentTv);
			holder.sourceIv = (ImageView)convertView.findViewById(R.id.fmItemSourceIv);
			holder.delBtn = (Button)convertView.findViewById(R.id.fmItemDelBtn);
			holder.itemLayout = (ViewGroup)convertView.findViewById(R.id.fmItemLayout);
			holder.sourceLayout = (ViewGroup)convertView.findViewById(R.id.fmItemSourceLayout);
			// This listener is attached only when a row is first inflated, so its stored position
			// goes stale as rows recycle; the delete case ignores it and reads curPosition
			// instead.
			holder.delBtn.setOnClickListener(new AdapterClickListener(position));
			holder.sourcePersonTv = (TextView)convertView.findViewById(R.id.fmItemSourcePersonTv);
			convertView.setTag(holder);
		} else {
			holder = (FMItemHolder)convertView.getTag();
		}
		
		/* 123 设置touch事件 */
		holder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ZzyUtil.printMessage("onTouch...");
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					ZzyUtil.printMessage("onTouch->ACTION_DOWN...");
					curView = v;
					// 123 如果已经有显示了置空的item位置，把它隐藏
					if(curPosition >= 0) {
						// For example, with rows 5 to 12 visible and curPosition 3, row 3 has no
						// child view to fetch, so only the index is reset.
						if(curPosition < context.listView.getFirstVisiblePosition() ||
								curPosition > context.listView.getLastVisiblePosition()) {
							// 123 如果不是显示的范围，置空
							ZzyUtil.printMessage("onTouch position error...");
							curPosition = -1;
						} else {
							// 123 隐藏显示的状态
							hiddenLeftView();
						}
						ZzyUtil.printMessage("onTouch return true...");
						return true;
					}
				}
				ZzyUtil.printMessage("handle by detector...");
				return detector.onTouchEvent(event);
			}
		});
		
		/* save view's postion */
		holder.position = position;
		
		/* init the show content */
		AbsFeedMessageItem item = this.itemList.get(position);
		holder.headPicIv.setImageBitmap(item.getHeadPic(context));
		holder.publisherTv.setText(item.getPublisherName());
		holder.timeTv.setText(item.getTimeString());
		item.setContentView(holder.contentTv);
		item.setSourceContent(holder.sourceIv, holder.sourceContentTv, holder.sourcePersonTv);
		
		/* 123 handle show and hidden */
		if(curPosition != position) {
			holder.delBtn.setVisibility(View.GONE);
			holder.sourceLayout.setVisibility(View.VISIBLE);
		} else {
			holder.delBtn.setVisibility(View.VISIBLE);
			holder.sourceLayout.setVisibility(View.INVISIBLE);
		}
		
		/* set click listener */
		AdapterClickListener clickListener = new AdapterClickListener(position);
		holder.itemLayout.setOnClickListener(clickListener);
		holder.sourceIv.setOnClickListener(clickListener);
		
		return convertView;
	}
	
	/**
	 * Returns 0 when the list is empty.
	 */
	public long getMaxId() {
		if(this.itemList.size() > 0) {
			return this.itemList.get(0).getId();
		}
		return 0L;
	}
	
	public void deleteAllItems() {
		this.itemList.clear();
	}

	/**
	 * showLeftView
	 * @param holder
	 */
	private void showLeftView(FMItemHolder holder) {
		ZzyUtil.printMessage("showLeftView -> position:" + holder.position);
		holder.delBtn.setVisibility(View.VISIBLE);
		// The source layout is not hidden here; the refresh after the in-animation rebinds this
		// row with curPosition set, and getView then makes it invisible.
		curPosition = holder.position;
		holder.delBtn.startAnimation(inAnim);
	}
	
	/**
	 * hiddenLeftView
	 * 
	 */
	protected void hiddenLeftView() {
		ZzyUtil.printMessage("hiddenLeftView...");
		// 如果当前位置已经是显示的View，则销毁
		ZzyUtil.printMessage("hiddenLeftView -> position:" + curPosition);
		// Maps the adapter position to a child index: with curPosition 7 and first visible
		// position 5, child 2 is used. The touch listener and handleFling check the visible range
		// before calling this.
		FMItemHolder holder = (FMItemHolder) context.listView.getChildAt(curPosition - context.listView.getFirstVisiblePosition()).getTag();
		holder.delBtn.startAnimation(outAnim);
		holder.delBtn.setVisibility(View.GONE);
		holder.sourceLayout.setVisibility(View.VISIBLE);
		curPosition = -1;
		curView = null;
	}

	/**
	 * deleteItem
	 * @param id
	 */
	public void deleteItem(long id) {
		// An id that is not in the list leaves it unchanged.
		AbsFeedMessageItem item = this.getItemById(id);
		if(item != null) {
			this.itemList.remove(item);
		}
	}
	
	/**
	 * clearCurDel
	 */
	public void clearCurDel () {
		// Does nothing when no row is open.
		if(curPosition >= 0) {
			this.hiddenLeftView();
		}
	}
	
	/**
	 * getItemById
	 * @param id
	 * @return
	 */
	private AbsFeedMessageItem getItemById(long id) {
		// Linear search returning the first item with that id, or null.
		for(AbsFeedMessageItem item : this.itemList) {
			if(item.getId() == id) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * updateFeedPicView
	 * @param attachId
	 * @param path
	 */
	public void updateFeedPicView(long attachId, String path) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(AbsFeedMessageItem item : FeedMessageAdapter.this.itemList) {
					if(item.isShowImage()) {
						// Only the first attachment of an item showing an image is compared, and
						// its small picture path is replaced in place before the refresh.
						FeedAttach attach = item.getFeedMsg().getFeed().getAttachList().get(0);
						if(attach.id == attachId) {
							attach.smallPicPath = path;
							// The whole update runs on the UI thread, so this may be called from a
							// background thread. Each match refreshes the list.
							notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
	
	
	/**
	 * InAnimationListener
	 */
	private class InAnimationListener implements Animation.AnimationListener {
		
		private ListView lv;
		
		public InAnimationListener(ListView lv) {
			this.lv = lv;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// The refresh runs 30 ms later on the list view, rebinding rows so the row at
			// curPosition shows its open state.
			this.lv.postDelayed(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			}, 30);
		}
	}
	
	/**
	 * AdapterClickListener
	 */
	private class AdapterClickListener implements View.OnClickListener {
		
		/**
		 * Fixed when the listener is made in getView; used by the item and source image cases.
		 */
		private int position;
		
		public AdapterClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			AbsFeedMessageItem item;
			switch(viewId) {
			
			/* del button */
			case R.id.fmItemDelBtn:
				// Uses curPosition, the open row, and hands the message entity's id to the
				// activity to delete; the row is then closed and the list refreshed.
				if(FeedMessageAdapter.this.curPosition != -1) {
					item = FeedMessageAdapter.this.itemList.get(curPosition);
					context.deleteSingleFeedmsg(item.getFeedMsg().getEntity().id);
					FeedMessageAdapter.this.curPosition = -1;
					notifyDataSetChanged();
				}
				break;
				
				/* item layout */
			case R.id.fmItemLayout:
				item = FeedMessageAdapter.this.itemList.get(position);
				Intent intent = new Intent(FeedMessageAdapter.this.context, FeedDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Feed feed = item.getFeedMsg().getFeed();
				// When checkFeedState is false the item is dropped locally instead of opening the
				// detail screen.
				if(item.checkFeedState()) {
					intent.putExtra("feedId", feed.feedId);
					FeedMessageAdapter.this.context.startActivity(intent);
				} else {
					deleteItem(item.getId());
					notifyDataSetChanged();
				}
				break;
				
				/* item Source */
			case R.id.fmItemSourceIv:
				Feed exampleFeed = this.getFeed();
				if(exampleFeed.getAttachList().size() > 0) {
					// A one-element view of the first attachment is placed in GlobalData for the
					// gallery screen to read.
					GlobalData.galleryImageData = exampleFeed.getAttachList().subList(0, 1);
					GalleryImageActivity.startGalleryImageActivity(
							FeedMessageAdapter.this.context, 0, 0, exampleFeed.personId, true, true);
				}
				break;
			}
		}
		
		/**
		 * getFeed
		 * @return
		 */
		private Feed getFeed() {
			return FeedMessageAdapter.this.itemList.get(position).getFeedMsg().getFeed();
		}
	}
	
	/**
	 * FlingListeber
	 */
	private class FlingListeber implements GestureDetector.OnGestureListener {
		
		/**
		 * Compared with MotionEvent coordinates in pixels and fling velocity in pixels per second.
		 */
		public static final int FLING_MIN_DISTANCE = 30;
		public static final int FLING_MIN_VELOCITX = 30;

		@Override
		public boolean onDown(MotionEvent e) {
			ZzyUtil.printMessage("FlingListeber->onDown...");
			// Returning false leaves the down event to the row's own handling; the row is
			// clickable, so it still gets the rest of the gesture.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			ZzyUtil.printMessage("FlingListeber->onScroll...");
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		/**
		 * 123 滑动
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			ZzyUtil.printMessage("进行手势判断。。。");
			// Either direction counts; handleFling decides whether to open or close.
			if (isFromLeftToRight(e1, e2, velocityX, velocityY)
					|| isFromRightToLeft(e1, e2, velocityX, velocityY)) {
				ZzyUtil.printMessage("手势判断成功，执行。。。");
				handleFling();
				return true;
			}
			return false;
		}
		
		/**
		 * handleFling
		 */
		private void handleFling() {
			// 123 如果已经在滑动隐藏了，那么进行隐藏处理
			if(curPosition >= 0) {
				// 隐藏正在显示的
				ZzyUtil.printMessage("手势 position:" + curPosition);
				if(curPosition < context.listView.getFirstVisiblePosition() ||
						curPosition > context.listView.getLastVisiblePosition()) {
					// 如果不是显示的范围，置空
					ZzyUtil.printMessage("position error...");
					curPosition = -1;
				} else {
					hiddenLeftView();
				}
				// Relays out the list after closing or clearing the open row.
				context.listView.requestLayout();
			} else if(curView != null) {
				// 123 滑动显示
				FMItemHolder holder = (FMItemHolder) curView.getTag();
				if(holder != null) {
					showLeftView(holder);
				}
			}
		}
		
		/**
		 * from left to right
		 * @param e1
		 * @param e2
		 * @param velocityX
		 * @param velocityY
		 * @return
		 */
		private boolean isFromLeftToRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Example: x from 100 to 150, y change 10, velocity 200 gives 50 > 30, 200 > 30 and 50
			// > 10, so true; mostly vertical moves fail the last test.
			return e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITX
					&& Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY());
		}
		
		/**
		 * from right to left
		 * @param e1
		 * @param e2
		 * @param velocityX
		 * @param velocityY
		 * @return
		 */
		private boolean isFromRightToLeft(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITX
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY());
		}
	}
	
	/**
	 * ViewHolder
	 */
	private class FMItemHolder {
		
		/**
		 * Adapter position last bound to this row, kept up to date by getView.
		 */
		public int position;
		public Button delBtn;
		public ImageView headPicIv;
		public TextView contentTv;
		public TextView publisherTv;
		public TextView timeTv;
		public TextView sourceContentTv;
		public ImageView sourceIv;
		public ViewGroup itemLayout;
		public ViewGroup sourceLayout;
		public TextView sourcePersonTv;
		
	}

}
