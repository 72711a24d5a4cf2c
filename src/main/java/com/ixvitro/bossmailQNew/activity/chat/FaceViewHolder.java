/*
 * Builds one page view per face page reported by FacesConverter, each holding a GridView backed by
 * that page's 18 face resource IDs, and attaches three listeners to every grid that report to the
 * shared ChatActivity. A tap deletes content, is ignored, or inserts the face's spannable text. A
 * long press shows a preview popup of the cell's GIF resource and sets the activity's popup flag.
 * While that flag is set, touch moves move the popup to the cell under the finger, and lifting or
 * cancelling clears both the flag and the popup.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.graphics.Rect;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class FaceViewHolder
{
	
	private FacesConverter facesConverter;
	private LayoutInflater inflater;
	private ChatActivity context;
	private List<View> views;
	
	public FaceViewHolder(ChatActivity context)
	{
		super();
		this.context = context;
		this.facesConverter = FacesConverter.getInstance();
		inflater = LayoutInflater.from(context);
		// The list is sized to the page count and filled in page order, so index i of getViews is
		// page i.
		this.views = new ArrayList<View>(facesConverter.getPageCount());
		for (int i = 0; i < facesConverter.getPageCount(); i++)
		{
			View view = inflater.inflate(R.layout.chat_face_view, null);
			GridView gridView = (GridView) view.findViewById(R.id.chatFaceGv);
			// The page root and its grid get the same skin colour, so no gap between them shows a
			// different colour.
			view.setBackgroundColor(context.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));
			gridView.setBackgroundColor(context.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));
			// Each listener keeps its page index, because grid positions restart at 0 on every
			// page and the converter needs the page to find the table offset.
			gridView.setOnItemClickListener(new onGridItemClickListener(i));
			FaceGridAdapter faceGridAdapter = new FaceGridAdapter(facesConverter.getFacesByPage(i), context);
			gridView.setAdapter(faceGridAdapter);
			// getGifFacesByPage returns a new 18-entry copy on each call, so the long-click and
			// touch listeners hold separate arrays with the same content.
			gridView.setOnItemLongClickListener(new onViewLongClickListener(facesConverter.getGifFacesByPage(i)));
			gridView.setOnTouchListener(new onViewTouchListener(facesConverter.getGifFacesByPage(i)));
			views.add(view);
		}
	}
	
	public List<View> getViews()
	{
		return views;
	}
	
	private class onGridItemClickListener implements AdapterView.OnItemClickListener
	{
		
		private int page;
		
		public onGridItemClickListener(int page)
		{
			super();
			this.page = page;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Cell 17 is the last cell of an 18-cell page and holds 0 in every page of the face
			// table. A tap there calls deleteContent instead of inserting a face.
			if (position % 17 == 0 && position != 0)
			{
				context.deleteContent();
			}
			else if (position > 3 && page == 4)
			{
				return;
			}
			else
			{
				SpannableString spanStr = facesConverter.getFaceSpannableString(page, position);
				context.insertFacesString(spanStr);
			}
		}
		
	}
	
	private class onViewLongClickListener implements AdapterView.OnItemLongClickListener
	{
		
		private int[] images;
		
		public onViewLongClickListener(int[] images)
		{
			super();
			this.images = images;
		}
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The last cell shows no preview, but the long press is still reported as consumed.
			if (position % 17 == 0 && position != 0)
			{}
			else
			{
				if (position < images.length)
				{
					Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					context.setIsShowFacePopwin(true);
					context.setCustomFacePopwin(true, images[position], "", rect);
				}
			}
			// Returning true marks the long press as handled, so the GridView does not also
			// deliver an item click when the finger lifts.
			return true;
		}
	}
	
	private class onViewTouchListener implements View.OnTouchListener
	{
		
		private int[] images;
		
		public onViewTouchListener(int[] images)
		{
			super();
			this.images = images;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				{
					// Drag tracking only runs after a long press has opened the preview and set
					// the flag.
					if (context.getIsShowFacePopwin())
					{
						Rect rect = new Rect();
						v.getGlobalVisibleRect(rect);
						if (v instanceof GridView)
						{
							// Only the vertical bounds are checked against the grid's on-screen
							// rectangle.
							if (event.getRawY() > rect.top
								&& event.getRawY() < rect.bottom)
							{
								// Maps the raw touch point to a 6 x 3 cell. With rect.left 0, rect.right 720,
								// rect.top 1000 and height 300, rawX 250 and rawY 1150 give x 2, y
								// 1 and position 8.
								int x = (int) ((event.getRawX() - rect.left) / ((rect.right - rect.left) / 6));
								// The cell height uses integer division, so a 301-pixel-high grid
								// gives 100-pixel rows.
								int y = (int) ((event.getRawY() - rect.top) / ((rect.bottom - rect.top) / 3));
								int position = y * 6 + x;
								if (position < images.length)
								{
									// This skips cell 17, which sits at x 5 and y 2. The x == 0
									// test lets cell 0 through, even though 0 % 17 is also 0.
									if (x == 0 || position % 17 != 0)
									{
										((GridView) v).getChildAt(position).getGlobalVisibleRect(rect);
										// The rectangle is overwritten with the child cell's
										// bounds, so the popup is anchored over the cell the
										// finger is on, not over the whole grid.
										context.setCustomFacePopwin(true, images[position], "", rect);
									}
								}
							}
						}
					}
				}
					break;
				
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Lifting or cancelling ends the drag preview that the long press started,
					// whichever cell it finished on.
					context.setIsShowFacePopwin(false);
					context.clearCustomFacePopwin();
					break;
			}
			// Returning false leaves the event to the GridView, so its own click and long-click
			// detection still run.
			return false;
		}
	}
	
}
