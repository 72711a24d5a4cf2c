package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.BqPublicWebActivity;
import com.ixvitro.bossmailQNew.activity.ChangeFeedBgActivity;
import com.ixvitro.bossmailQNew.activity.FeedCircleActivity;
import com.ixvitro.bossmailQNew.activity.FeedMessageListActivity;
import com.ixvitro.bossmailQNew.activity.MyFeedListActivity;
import com.ixvitro.bossmailQNew.activity.feed.callback.FeedBgSelectMessageCallback;
import com.ixvitro.bossmailQNew.advertise.BannerAdvertiseInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.FeedBGData;
import com.ixvitro.bossmailQNew.data.entity.FeedSetting;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.feedDatabase.FeedBGDataDB;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

public class FeedCircleScrollListView extends ListView implements AbsListView.OnScrollListener{
	public static final int PULL_TO_REFRESH = 1;
	public static final int RELEASE_TO_REFRESH = 0;
	public static final int REFRESHING = 2;
	public static final int NONE= 3;
	public static final int LOADING = 4;
	private static final int RATIO = 3;
	private View headView = null;
	private TextView hintText = null;
	private ImageView bgImageView = null;
	private ImageView mProgress = null;
	private TextView header_name = null;
	private ImageView header_icon = null;
	private LinearLayout myFeedMsgLayout = null;
	private ViewGroup bannerLayout;
	private ImageView bannerPicIv;  //banner大图
	private ImageView bannerCloseIv;	//banner关闭按钮
	
    private TextView unReadCountTv;
	private Animation progressAnimation;
    private Animation progressfakeAnimation;
	
	public boolean showRefresh = true;
	public boolean canRefresh = false;
	
	private boolean mIsHadBgIm = false;
	private boolean mIsNeedProgress = true;
	
	private long personId = 0L;
	
	private int mLastY;
	private int mBottomPosition;
	
	private BannerAdvertiseInfo advertisement;
	
	private Handler scrollHandler = null;
	
	private void init(Context context){
		mBottomPosition = 0;
		setCacheColorHint(0);
		headView = LayoutInflater.from(context).inflate(R.layout.my_msg_view, null);
		hintText = (TextView) headView.findViewById(R.id.feed_header_bg_hint);
		bgImageView = (ImageView)headView.findViewById(R.id.feed_list_header_bg);
		mProgress = (ImageView) headView.findViewById(R.id.friend_circle_header_progress);
		header_icon = (ImageView) headView.findViewById(R.id.friend_circle_header_icon);
		header_name = (TextView) headView.findViewById(R.id.friend_circle_header_name); 
		myFeedMsgLayout  = (LinearLayout) headView.findViewById(R.id.feed_my_msg_layout);
		unReadCountTv = (TextView) headView.findViewById(R.id.feed_my_msg_num_tv);
		bannerLayout = (ViewGroup) headView.findViewById(R.id.feed_banner_layout);
		bannerPicIv = (ImageView) headView.findViewById(R.id.feed_banner_pic_iv);
		bannerCloseIv = (ImageView) headView.findViewById(R.id.feed_banner_close_iv);
		
		bgImageView.setImageResource(R.drawable.feed_header_default_bg);
		hintText.setVisibility(View.GONE);
		mIsHadBgIm = false;

		measureView(headView);
		headView.setPadding(0, headContentHeight * (-1), 0, 0);
		headView.invalidate();
		addHeaderView(headView, null, false);
		setOnScrollListener(this);
		progressAnimation = AnimationUtils.loadAnimation(context, R.anim.feed_head_progress_animation);	//加载动画资源文件
		progressfakeAnimation = AnimationUtils.loadAnimation(context, R.anim.feed_head_progress_fake_anim);	//加载动画资源文件
		state = NONE;	//状态为无
	}
	
	private void initListener(){
		BtnOnClickListener listener = new BtnOnClickListener();
		header_icon.setOnClickListener(listener);
		myFeedMsgLayout.setOnClickListener(listener);
		bgImageView.setOnClickListener(listener);
		bannerCloseIv.setOnClickListener(listener);
		bannerPicIv.setOnClickListener(listener);
	}
	private Context context;
	private final int headContentHeight;
	private int headPullDownHeight;
	public FeedCircleScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		headContentHeight = ZzyUtil.dip2px(context, 50);
		headPullDownHeight = ZzyUtil.dip2px(context, 210);
		init(context);
		initListener();
        
	}
	
	public void setIsNeedProgress(boolean isNeedProgress){
		this.mIsNeedProgress = isNeedProgress;
	}
	public FeedCircleScrollListView(Context context, AttributeSet attrs, int defStyle)	{
		super(context, attrs, defStyle);
		this.context = context;
		headContentHeight = ZzyUtil.dip2px(context, 50);
		headPullDownHeight = ZzyUtil.dip2px(context, 210);
		init(context);
		initListener();
	}

	public FeedCircleScrollListView(Context context) {
		super(context);
		this.context = context;
		headContentHeight = ZzyUtil.dip2px(context, 50);
		headPullDownHeight = ZzyUtil.dip2px(context, 210);
		init(context);
		initListener();
	}
	
	public void showBannerAdvertsement(BannerAdvertiseInfo advertisement) {
		this.advertisement = advertisement;
		Bitmap bitmap = advertisement.getPicBitmap();
		if(bitmap!=null){
			if(bannerLayout.getVisibility() == View.GONE) {
				headPullDownHeight += bannerLayout.getMeasuredHeight();
				bannerLayout.setVisibility(View.VISIBLE);
			}
			bannerPicIv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			if(bannerLayout.getVisibility() == View.VISIBLE) {
				bannerLayout.setVisibility(View.GONE);
				headPullDownHeight -= bannerLayout.getMeasuredHeight();
			}
		}
	}
	
	/**
	 * finger点击位置记录
	 */
	private int startRawY;
	private boolean isRawRecord;
	public void setHeadBg(Bitmap image){
		mIsHadBgIm = true;
		hintText.setVisibility(View.GONE);
		bgImageView.setImageBitmap(image);
	}
	
	/**
	 * 从本地数据库读取背景并显示
	 * @param personId 0表示当前账号
	 * @return 本地背景的更新时间, 无记录时为0
	 */
	public long setHeadBgByPersonId(long personId){
		FeedBGData feedBGData = new FeedBGDataDB().getFeedBGDatabyContactId(personId==0?GlobalData.currentAccount.person.personId:personId);
		long updateTime = 0L;
		if(feedBGData == null){
			hadSetFeedBg();
		} else {
			Bitmap image = feedBGData.getFeedBGBitmap(personId==0?GlobalData.currentAccount.person.personId:personId);
			updateTime = feedBGData.updatetime;
			if(image != null){
				mIsHadBgIm = true;
				hintText.setVisibility(View.GONE);
				bgImageView.setImageBitmap(image);
			} else {
				mIsHadBgIm = false;
				hintText.setVisibility(View.VISIBLE);
				bgImageView.setImageResource(R.drawable.feed_header_default_bg);
			}
		}
		
		return updateTime;
	}
	
	public void selectFeedBg(long personId,long updatetime){
		FeedBgSelectMessageCallback feedBgSelectMessageCallback = new FeedBgSelectMessageCallback(personId,updatetime);
		FeedHandlerManager mFeedHandlerManager = new FeedHandlerManager();
		try {
			mFeedHandlerManager.sendFeedBgSelect(personId, updatetime, feedBgSelectMessageCallback);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setScrollHandler(Handler handler){
		this.scrollHandler = handler;
	}
	
	public void setPersonId(long personId){
		this.personId = personId;
		long feedBgUpdateTime = setHeadBgByPersonId(personId);
		if(personId == 0){
			myFeedMsgLayout.setVisibility(View.VISIBLE);
			if(mIsHadBgIm){
				hintText.setVisibility(View.GONE);
			} else {
				hintText.setVisibility(View.VISIBLE);
			}
			Bitmap icon = BitmapUtil.getCircleHeadPicWithBg(GlobalData.currentAccount.person.personId);
			header_icon.setImageBitmap(icon);
			header_name.setText(GlobalData.currentAccount.person.name);
		} else if (personId == GlobalData.currentAccount.person.personId) {
			myFeedMsgLayout.setVisibility(View.GONE);
			if(mIsHadBgIm){
				hintText.setVisibility(View.GONE);
			} else {
				hintText.setVisibility(View.VISIBLE);
			}
			Bitmap icon = BitmapUtil.getCircleHeadPicWithBg(GlobalData.currentAccount.person.personId);
			header_icon.setImageBitmap(icon);
			header_name.setText(GlobalData.currentAccount.person.name);
		} else {
			myFeedMsgLayout.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
			Person person = PersonCache.getPersonById(personId);
			if(person != null ){
				header_icon.setImageBitmap(BitmapUtil.getCircleHeadPicWithBg(personId));
				header_name.setText(person.name);
			} else {
				header_icon.setImageBitmap(BitmapUtil.getCircleHeadPicWithBg(0));
				header_name.setText(personId+"");
			}
		}
		selectFeedBg(personId==0?GlobalData.currentAccount.person.personId:personId,feedBgUpdateTime);
	}
	
	public void hadSetFeedBg(){
		if(personId != 0 && personId != GlobalData.currentAccount.person.personId){
			bgImageView.setImageResource(R.drawable.feed_header_default_bg);
			return;
		}
		String path = FeedSetting.getInstance().getFeedHeaderBgPath();
		if(path == null || path.length() <1){
			mIsHadBgIm = false;
			return;
		}
		FeedSetting.getInstance().setFeedHeaderBgPath("");	//删除背景设置
		File file = new File(path);
		if(file.exists()){
			Bitmap compressBitmap = BitmapUtil.converBitmap(file,320,320);
			if(compressBitmap != null){
				mIsHadBgIm = true;
				bgImageView.setImageBitmap(compressBitmap);
				FeedCache.getInstance().updateFeedBgData(file.length(), path);
			} else {
				mIsHadBgIm = false;
				bgImageView.setImageResource(R.drawable.feed_header_default_bg);
			}
		}
	}
	
	/** 
	 * 设置未读消息个数 
	 * @param count 未读消息个数
	 */
	public void setUnreadCountText(int count){
		if(count <= 0){
			unReadCountTv.setVisibility(View.GONE);
		}else{
			unReadCountTv.setVisibility(View.VISIBLE);
			String countText = "";
			if(count > 99){
				countText = "99+";
			}else{
				countText = count + "";
			}
			unReadCountTv.setText(countText);
			if(count > 9){
				unReadCountTv.setBackgroundResource(R.drawable.conver_number_bg2);
			}else{
				unReadCountTv.setBackgroundResource(R.drawable.conver_number_bg1);
			}
		}
	}
	
	public void	setState(int state) {
		this.state = state;
		changeHeaderViewByState();
	}
	
	public int getState(){
		return state;
	}
	
	private int startY;
	private boolean isRecord;
	private int state;
	private int firstItemIndex;
	private boolean isToPullDown;
	@Override
	public boolean onTouchEvent(MotionEvent ev)	{
		final int action = ev.getAction();
		int y = (int)ev.getRawY();
		cancelLongPress();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			if (!isRawRecord) {
				isRawRecord = true;
				startRawY = y;
			}
			
			if (!isRecord && firstItemIndex == 0 && isToPullDown) {
				isRecord = true;
				startY = (int)ev.getY();
			}
			mLastY = y;
			boolean consumeDown = mOnScrollOverListener.onMotionDown(ev);
            if (consumeDown) {
                mLastY = y;
                return consumeDown;
            }
			break;
		case MotionEvent.ACTION_UP:
			if (state != REFRESHING && state != LOADING) {
				if (state == PULL_TO_REFRESH) {
					state = NONE;
	
					changeHeaderViewByState();
				}	
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					headView.setPadding(0, -1*headContentHeight, 0, 0);
					changeHeaderViewByState();
					canRefresh = true;
				}
			}
			isRecord = false;
			isRawRecord = false;
			boolean consumeUp = mOnScrollOverListener.onMotionUp(ev);
            if (consumeUp) {
                mLastY = y;
                return consumeUp;
            }
			break;
		case MotionEvent.ACTION_MOVE:
			int y1 = (int)ev.getY();
			int tmpDeltaY = y - startRawY;
			// 手指移动超过10像素时通知滑动方向
			if(scrollHandler != null && isRawRecord){
				if(tmpDeltaY < -10){
					startRawY = y;
					scrollHandler.sendEmptyMessage(FeedCircleActivity.FEED_LIST_SCROLL_UP);
				} else if (tmpDeltaY > 10) {
					startRawY = y;
					scrollHandler.sendEmptyMessage(FeedCircleActivity.FEED_LIST_SCROLL_DOWN);
				}
			} else {
				if(!isRawRecord){
					isRawRecord = true;
					startRawY = y;
				}
			}
			if (showRefresh) {
				if (!isRecord && firstItemIndex == 0 && isToPullDown) {
					isRecord = true;
					startY = y1;
				}
				if (state != REFRESHING && isRecord && state != LOADING) {
					if (state == RELEASE_TO_REFRESH) {
						setSelection(0);
						if (((y1-startY)/RATIO < headContentHeight) && (y1-startY) > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (y1-startY <= 0) {
							state = NONE;
							changeHeaderViewByState();
						}
					}	
					if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if((y1-startY)/RATIO >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (y1-startY <= 0) {
							state = NONE;
							changeHeaderViewByState();
						}
					}
					if (state == NONE) {
						if (y1-startY > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state ==PULL_TO_REFRESH)  {
						headView.setPadding(0, (-1*headContentHeight)+(y1-startY)/RATIO, 0, 0);
					}
					if (state == RELEASE_TO_REFRESH) {    
						headView.setPadding(0, ( y1-startY)/RATIO-headContentHeight, 0, 0);
					}
				}
			}
			int itemCount = getChildCount();
             if (itemCount == 0) {
                 return super.onTouchEvent(ev);
             }
             final int count = getAdapter().getCount() - mBottomPosition;
             int deltaY = y - mLastY;
             final View lastChild = getChildAt(itemCount - 1);
             int bottom = lastChild.getBottom();
             final int extraSpace = getHeight() - getPaddingBottom();
             int firstPosition = getFirstVisiblePosition();
            boolean consumed = mOnScrollOverListener.onMotionMove(ev, deltaY);
             if (consumed) {
                 mLastY = y;
                 return true;
             }
             // 滑动到了底部的最后一个
             final int lastPosition = firstPosition + itemCount;
             if (lastPosition >= count && bottom <= extraSpace && deltaY < 0) {
                 if (mOnScrollOverListener.onListViewBottomAndPullUp(deltaY)) {
                     mLastY = y;
                     return true;
                 }
             }
			break;
	    }
		mLastY = y;
		return super.onTouchEvent(ev);
	}
	
	public void setTopPosition(int headerViewsCount) {
		Objects.requireNonNull(getAdapter());
		if (headerViewsCount < 0) {
            throw new IllegalArgumentException();
        }
	}
	
	public void setBottomPosition(int footerViewsCount) {
		Objects.requireNonNull(getAdapter());
		if (footerViewsCount < 0) {
            throw new IllegalArgumentException();
        }
		mBottomPosition = footerViewsCount;
	}
	
	 private OnScrollOverListener mOnScrollOverListener = new OnScrollOverListener() {

	        @Override
	        public boolean onListViewTopAndPullDown(int delta) {
	            return false;
	        }

	        @Override
	        public boolean onListViewBottomAndPullUp(int delta) {
	            return false;
	        }

	        @Override
	        public boolean onMotionDown(MotionEvent ev) {
	            return false;
	        }

	        @Override
	        public boolean onMotionMove(MotionEvent ev, int delta) {
	            return false;
	        }

	        @Override
	        public boolean onMotionUp(MotionEvent ev) {
	            return false;
	        }
	    };
	    
	    public void setOnScrollOverListener(OnScrollOverListener listener) {
	        mOnScrollOverListener = listener;
	    }

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.firstItemIndex = firstVisibleItem;
			View child = view.getChildAt(firstVisibleItem);
			if(child instanceof LinearLayout){
				Rect rect = new Rect();
				child.getGlobalVisibleRect(rect);
				int viewHeight = rect.bottom - rect.top;
				if (viewHeight >= headPullDownHeight){
					isToPullDown = true;
				} else {
					isToPullDown = false;
				}
			} else {
				isToPullDown = false;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
	
		private void measureView(View child) {
			ViewGroup.LayoutParams p = child.getLayoutParams();//获取子的layoutparameter
			if(p == null) {
				p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//生成layoutparameter
			}
			int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);//生成子的宽度规范
			int lpHeight = p.height;
			int childHeightSpec;
			if (lpHeight > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);//生成子的高度规范
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidthSpec,childHeightSpec);//测量
		}	
		
		public interface OnScrollOverListener {

	        public boolean onListViewTopAndPullDown(int delta);

	        public boolean onListViewBottomAndPullUp(int delta);

	        public boolean onMotionDown(MotionEvent ev);

	        public boolean onMotionMove(MotionEvent ev, int delta);

	        public boolean onMotionUp(MotionEvent ev);
	    }

		public void onRefreshComplete() {
			state = NONE;
			changeHeaderViewByState();
		}
		
		private void changeHeaderViewByState() {
			switch (state) {
			case RELEASE_TO_REFRESH:{
					mProgress.setVisibility(View.INVISIBLE);
					mProgress.clearAnimation();
			}
				break;
			case PULL_TO_REFRESH:{
					mProgress.setVisibility(View.INVISIBLE);
					mProgress.clearAnimation();
			}
				break;
			case REFRESHING:	{
					state = NONE;
					if(mIsNeedProgress){
						mProgress.setVisibility(View.VISIBLE);
						if (progressAnimation != null)	{
							mProgress.clearAnimation();	//清除动画
						    mProgress.startAnimation(progressAnimation);	//启动画动画
						}
					}else{
						mProgress.setVisibility(View.INVISIBLE);
						if(progressfakeAnimation != null){
							mProgress.clearAnimation();
							mProgress.startAnimation(progressfakeAnimation);
							}
					}
			}
				break;
			case NONE: {
				headView.setPadding(0, (-1*headContentHeight), 0, 0);
				mProgress.setVisibility(View.INVISIBLE);
				mProgress.clearAnimation();//清除动画
			}
				break;
			default:;
			}  
		}
		
		
		/** 
		* 按钮点击监听 
		* 
		*/

		private class BtnOnClickListener implements View.OnClickListener {
		    
		    private long lastClock = 0;
		    
		    @Override
		    public final void onClick(View view) {
		    	long thisClock = System.currentTimeMillis();
		        if (thisClock - lastClock > 500) {
		            onNewClick(view);  
		            lastClock = thisClock;
		        }
		        
		    }
		    
		    /** 按钮实现方法 */
		    public void onNewClick(View view){
		    	Intent intent = null;
		    	switch(view.getId()) {
					case R.id.friend_circle_header_icon:{
						if(personId == 0){
							intent = new Intent();
							intent.setClass(context, MyFeedListActivity.class);
							intent.putExtra("personId", GlobalData.currentAccount.person.personId);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(intent);
						}else{
							Person person = PersonCache.getPersonById(personId);
							if(person != null && !person.type){
								ZzyUtil.toPersonInfo(context, personId, 0);
							}else{
								AndroidUtil.showShortToast_All(GlobalData.globalContext, R.string.person_not_exist);
								FeedCache.getInstance().deletePersonFeedAndComment(personId);
							}
						}
					}
						break;
					case R.id.feed_my_msg_layout:{
						intent = new Intent(context, FeedMessageListActivity.class);
						context.startActivity(intent);
					}
						break;
					case R.id.feed_list_header_bg: {
						if(personId == 0 || personId == GlobalData.currentAccount.person.personId){
							intent = new Intent();
							intent.setClass(context, ChangeFeedBgActivity.class);
							context.startActivity(intent);
						}
					}break;
					case R.id.feed_banner_close_iv: {
						if(advertisement!=null) {
							advertisement.close(getContext());
							if(bannerLayout.getVisibility() == View.VISIBLE) {
								bannerLayout.setVisibility(View.GONE);
								headPullDownHeight -= bannerLayout.getMeasuredHeight();
							}
						}
					}break;
					case R.id.feed_banner_pic_iv: {
						if(advertisement!=null) {
							Intent it = new Intent(context, BqPublicWebActivity.class);
							it.putExtra("article_url", advertisement.getUrl());
							context.startActivity(it);
						}	
					}break;
		    	}
		    }
		}

	
}
