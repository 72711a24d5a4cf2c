/*
 * Builds one swipeable page for each face page in FacesConverter. Each page is a grid: a tap
 * inserts a face span into the given EditText or sends a delete key, and a long press opens a
 * magnified preview that follows the finger. The long-click listener sets the shared
 * isShowFacePopwin flag and turns off the pager's touch intercept. While that flag is set, the
 * touch listener maps each move to a grid cell and swaps the preview. Lifting or cancelling the
 * touch clears the flag and dismisses the preview.
 */
package com.ixvitro.bossmailQNew.custom.face;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.FaceGridAdapter;
import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.activity.chatimage.CustomFacePopwin;
import com.ixvitro.bossmailQNew.custom.FaceViewPager;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class SysFaceViewHolder
{
	private Context context;
	private EditText editText;
	private FaceViewPager faceViewPager;
	/**
	 * True from a long press until the finger lifts or the gesture is cancelled; touch moves
	 * change the preview only while it is set.
	 */
	private boolean isShowFacePopwin = false;
	
	//屏幕可视高度
	private int screenVisiableHeight;
	
	private LayoutInflater inflater;
	private FacesConverter facesConverter;
	
	private List<View> views;
	
	/**
	 * The one preview popup on screen, or null; a different face replaces it rather than reusing
	 * it.
	 */
	private CustomFacePopwin customFacePopwin;

	public SysFaceViewHolder(Context context, EditText editText, FaceViewPager faceViewPager, int screenVisiableHeight)
	{
		this.context = context;
		this.editText = editText;
		this.faceViewPager = faceViewPager;
		this.screenVisiableHeight = screenVisiableHeight;
		
		facesConverter = FacesConverter.getInstance();
		inflater = LayoutInflater.from(context);
		
		// Index i ties each grid's click listener to its page, and its long-click and touch
		// listeners to that page's gif face array.
		int pageCount = facesConverter.getPageCount();
		views = new ArrayList<View>(pageCount);
		for (int i = 0; i < pageCount; i++)
		{
			View view = inflater.inflate(R.layout.chat_face_view, null);
			GridView gridView = (GridView) view.findViewById(R.id.chatFaceGv);
			
			// The page and its grid both take the skin's face background colour, read once here,
			// so a later skin change does not reach views already built.
			view.setBackgroundColor(context.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));
			gridView.setBackgroundColor(context.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));
			
			gridView.setOnItemClickListener(new onGridItemClickListener(i));
			gridView.setAdapter(new FaceGridAdapter(facesConverter.getFacesByPage(i), context));
			gridView.setOnItemLongClickListener(new onViewLongClickListener(facesConverter.getGifFacesByPage(i)));
			gridView.setOnTouchListener(new onViewTouchListener(facesConverter.getGifFacesByPage(i)));
			views.add(view);
		}
	}

	/**
	 * Returns the same list built in the constructor, in page order.
	 */
	public List<View> getViews()
	{
		return views;
	}

	
	
	/**
	 ** 设置自定义表情样式的平台，放大表情
	 **
	 */
	private void setCustomFacePopwin(View view, boolean isGif, int sysFaceResId, String customFacePath, Rect rect)
	{
		// With neither a system resource id nor a custom path there is nothing to show, so any
		// current preview stays as it is.
		if (sysFaceResId == 0 && customFacePath.equals(""))
		{
			return;
		}
		
		// Sliding within one cell fires repeated moves; isSameFace keeps the open popup instead of
		// dismissing and recreating it each time.
		if (customFacePopwin != null)
		{
			boolean isSame = customFacePopwin.isSameFace(sysFaceResId, customFacePath);
			
			//如果当前显示的表情与要显示的表情未变，不做任何操作
			if (isSame == true)
			{
				return;
			}
			else
			{
				customFacePopwin.dismiss();
				customFacePopwin = null;
			}
		}
		// The new popup is placed from the cell's rect and screenVisiableHeight.
		customFacePopwin = new CustomFacePopwin(context, isGif);
		customFacePopwin.setShowPath(view, sysFaceResId, customFacePath, rect, screenVisiableHeight);
	}

	/**
	 * Does nothing when no preview is shown; otherwise dismisses it and drops the reference so the
	 * next long press starts fresh.
	 */
	private void clearCustomFacePopwin()
	{
		if (customFacePopwin != null)
		{
			customFacePopwin.dismiss();
			customFacePopwin = null;
		}
	}
	
	/**
	 ** 设置或去除ViewPager的触摸拦截
	 **
	 */
	private void setIsShowFacePopwin(boolean isShow)
	{
		isShowFacePopwin = isShow;
		// The flag and the pager's intercept always change together: intercept is off while a
		// preview is up and back on when it ends.
		faceViewPager.setTouchIntercept(!isShow);
	}
	
	/**
	 ** 得到是否显示放大镜的标记
	 **
	 */
	private boolean getIsShowFacePopwin()
	{
		return isShowFacePopwin;
	}
	
	/**
	 * Replaces the current selection, if any, with the face span; with no selection the span goes
	 * in at the cursor.
	 */
	private void insertFacesString(SpannableString spannableString)
	{
		//если есть выделение, удаляем его
		if (editText.getSelectionEnd() - editText.getSelectionStart() > 0)
		{
			deleteContent();
		}

		// The selection start is read after deleteContent, because the deletion moves it.
		editText.getText().insert(editText.getSelectionStart(), spannableString);
	}
	
	/**
	 * Builds one delete key-down event and passes it straight to the EditText, so removal follows
	 * the same rules as the keyboard's backspace.
	 */
	private void deleteContent()
	{
		KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		editText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
	}
	
	private class onGridItemClickListener implements AdapterView.OnItemClickListener
	{
		private int page;

		public onGridItemClickListener(int page)
		{
			this.page = page;
		}

		/**
		 * Every nonzero multiple of 17 (17, 34, ...) is the delete key, and position 0 is an
		 * ordinary face. On page 4, positions above 3 insert nothing. Every other position asks
		 * the converter for that page's face span and inserts it.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			//每隔17个位置是删除键
			if ((position) % 17 == 0 && position != 0)
			{
				deleteContent();
			}
			else if (position > 3 && page == 4)
			{//第4页第3个之后的位置不插入任何内容
			
			}
			else
			{
				SpannableString spannableString = facesConverter.getFaceSpannableString(page, position);
				insertFacesString(spannableString);
			}
		}
	}

	/**
	 * Shows the magnified gif face under a long press and turns on preview tracking.
	 */
	private class onViewLongClickListener implements AdapterView.OnItemLongClickListener
	{
		private int[] images;

		public onViewLongClickListener(int[] images)
		{
			this.images = images;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Delete-key cells get no preview, but the press is still consumed.
			if ((position) % 17 == 0 && position != 0)
			{
				return true;
			}
			
			// Cells past the end of the page's gif array get no preview and leave tracking off.
			if(position < images.length)
			{
				Rect rect = new Rect();
				view.getGlobalVisibleRect(rect);
				
				// The flag is set first, so the touch listener starts following the finger.
				setIsShowFacePopwin(true);
				setCustomFacePopwin(view, true, images[position], "", rect);
			}
			// Returning true consumes the long press, so no item click follows when the finger
			// lifts.
			return true;
		}
	}
	
	/**
	 * Moves the preview across cells while tracking is on, and ends tracking when the gesture
	 * ends.
	 */
	private class onViewTouchListener implements View.OnTouchListener
	{
		private int[] images;

		public onViewTouchListener(int[] images)
		{
			this.images = images;
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			int action = event.getAction();
			
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
			{
				if (getIsShowFacePopwin())
				{
					Rect gridRect = new Rect();
					view.getGlobalVisibleRect(gridRect);
					
					if (view instanceof GridView)
					{
						GridView gv = (GridView) view;
						
						// The cell is found from raw screen coordinates on a 6-column, 3-row
						// layout. With gridRect right 720, top 1000 and bottom 1300, a touch at
						// (250, 1150) gives column 250 / 120 = 2, row 150 / 100 = 1 and position 1
						// * 6 + 2 = 8.
						if (event.getRawY() > gridRect.top && event.getRawY() < gridRect.bottom)
						{
							//用于是列
							int column = (int) (event.getRawX() / (gridRect.right / 6));
							//用于是行
							int row = (int) ((event.getRawY() - gridRect.top) / ((gridRect.bottom - gridRect.top) / 3));
							//计算列表中的位置
							int position = row * 6 + column;
							
							// A position beyond this page's gif faces leaves the preview unchanged
							// and ends handling of this event.
							if(position >= images.length)
							{
								return false;
							}
							
							// A multiple of 17 outside column 0, such as 17 at row 2, column 5,
							// keeps the current preview.
							if(column != 0 && position % 17 == 0)
							{//删除键的位置不显示放大表情
							
							}
							else
							{
								// The child at the computed position supplies the on-screen rect
								// used to place the popup.
								View tempView = gv.getChildAt(position);
								Rect rect = new Rect();
								tempView.getGlobalVisibleRect(rect);
								
								setCustomFacePopwin(view, true, images[position], "", rect);
							}
						}
					}
				}
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				// A lift or cancel ends tracking and restores the pager's intercept before the
				// popup goes away.
				setIsShowFacePopwin(false);
				clearCustomFacePopwin();
			}
			// Always returns false, so the grid still runs its own click and long-click handling
			// on the same events.
			return false;
		}
	}
}
