/*
 * Builds one page view for each of pageCount pages, each with a grid of that page's faces taken
 * from FacesConverter.getCustomFacesByPage and three listeners. A click sends a face, or on page 0
 * cell 0 opens the face manager. A long press opens a preview through the activity and raises its
 * preview-shown flag. While that flag is set, the touch listener moves the preview to the face
 * under the finger and closes it on up or cancel. Page 0 keeps cell 0 for the manager button, so
 * its face indices are shifted by one.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.CustomFaceManagerActivity;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceData;
import com.ixvitro.bossmailQNew.custom.MeasureGridView;
import com.ixvitro.bossmailQNew.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 自定义表情分页容器
 */
public class CustomFaceViewHolder {

	private List<View> views = new ArrayList<View>();
	private ChatActivity activity;
	private LayoutInflater inflater;
	/**
	 * The full face list, used by the click listener to turn page positions into list indices.
	 */
	private List<CustomFaceData> customFacePaths = new ArrayList<CustomFaceData>();

	public CustomFaceViewHolder(ChatActivity activity, List<CustomFaceData> customFacePaths, int pageCount) {
		this.activity = activity;
		this.customFacePaths = customFacePaths;
		inflater = LayoutInflater.from(activity);

		views = new ArrayList<View>(pageCount);
		for (int i = 0; i < pageCount; i++) {
			View view = inflater.inflate(
					R.layout.chat_custom_face_view, null);
			MeasureGridView faceGridView = (MeasureGridView) view.findViewById(R.id.chatCustomFaceGv);
			view.setBackgroundColor(activity
					.getResources().getColor(SkinManager
					.getInstance().getiSkin().getChatFaceBg()));
			faceGridView.setBackgroundColor(activity
					.getResources().getColor(SkinManager
							.getInstance().getiSkin().getChatFaceBg()));
			faceGridView
					.setOnItemClickListener(new onGridItemClickListener(i));
			// The page slice is fetched again for each listener, so adapter and listeners each
			// hold their own list for page i.
			faceGridView.setAdapter(new CustomFaceGridAdapter(i,
					FacesConverter.getCustomFacesByPage(i, customFacePaths),
					activity));
			faceGridView.setOnItemLongClickListener(new onViewLongClickListener(i,
					FacesConverter.getCustomFacesByPage(i, customFacePaths)));
			faceGridView.setOnTouchListener(new onViewTouchListener(i, FacesConverter.getCustomFacesByPage(i, customFacePaths)));
			views.add(view);
		}
	}

	public List<View> getViews() {
		return views;
	}
	
	/**
	 * Always returns false, so the grid still receives the events for its own click and long-press
	 * handling.
	 */
	private class onViewTouchListener implements View.OnTouchListener {
		private int currentPage;
		private List<CustomFaceData> customFaces;
		public onViewTouchListener(int flag, List<CustomFaceData> customFaces) {
			this.customFaces = customFaces;
			this.currentPage = flag;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				// Tracking runs only after a long press has opened the preview.
				if (activity.getIsShowFacePopwin()) {
					Rect rect = new Rect(); 
					v.getGlobalVisibleRect(rect);
					if (v instanceof GridView) {
						if (event.getRawY() > rect.top && event.getRawY() < rect.bottom) {
							// The column is rawX less the grid's left edge over a quarter of its
							// width: with left 0, right 1000 and rawX 600, the column is 2.
							int index = (int) ((event.getRawX() - rect.left) / ((rect.right - rect.left)/4));
							// A single-row page skips the row term: page 0 with fewer than 4 faces
							// or any other page with at most 4. Otherwise the grid is taken as two
							// rows of four, so with top 0, bottom 400 and rawY 300 the row is 1
							// and 4 is added.
							if ((this.currentPage == 0 && (this.customFaces.size() < 4)) || (this.currentPage > 0 && (this.customFaces.size() <= 4))) {
								
							} else {
								index += (int) ((event.getRawY() - rect.top) / ((rect.bottom - rect.top) / 2)) * 4;
							}
							// On page 0 the index may equal the face count because cell 0 is the
							// button.
							if (((this.currentPage > 0) && (index < customFaces.size())) || ((this.currentPage == 0) && (index <= customFaces.size()))) {
								// Sliding onto the manager button leaves the preview as it is.
								if (this.currentPage == 0 && index == 0) {
								} else {
									((GridView) v).getChildAt(index).getGlobalVisibleRect(rect);
									if (this.currentPage == 0) {
										// On page 0 cell n shows face n - 1.
										activity.setCustomFacePopwin(false, 0, customFaces.get(index - 1).getPathStr(), rect);
									} else {
										activity.setCustomFacePopwin(false, 0, customFaces.get(index).getPathStr(), rect);
									}
								}
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger closes the preview and clears the flag that enables tracking.
				activity.setIsShowFacePopwin(false);
				activity.clearCustomFacePopwin();
				break;
			case MotionEvent.ACTION_CANCEL:
				activity.setIsShowFacePopwin(false);
				activity.clearCustomFacePopwin();
				break;
			default:
				break;
			}
			return false;
		}
		
	}
	
	/**
	 * Returns true so the grid does not also fire a click after the long press.
	 */
	private class onViewLongClickListener implements AdapterView.OnItemLongClickListener {
		private int currentPage;
		private List<CustomFaceData> customFaces;
		public onViewLongClickListener(int flag, List<CustomFaceData> customFaces) {
			this.customFaces = customFaces;
			this.currentPage = flag;
		}
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (this.currentPage == 0 && position == 0) {
			} else {
				if (((this.currentPage > 0) && (position < customFaces.size()))
						|| ((this.currentPage == 0) && (position <= customFaces
								.size()))) {
					Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					// Raises the flag that lets the touch listener move the preview on later
					// moves.
					activity.setIsShowFacePopwin(true);
					if (this.currentPage == 0) {
						activity.setCustomFacePopwin(false, 0, customFaces.get(position - 1).getPathStr(), rect);
					} else {
						activity.setCustomFacePopwin(false, 0, customFaces.get(position).getPathStr(), rect);
					}
				}
			}
			return true;
		}
	}

	private class onGridItemClickListener implements AdapterView.OnItemClickListener {
		private int page;

		public onGridItemClickListener(int page) {
			this.page = page;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (this.page == 0) {
				if (position == 0) {
					Intent intent = new Intent(activity,
							CustomFaceManagerActivity.class);
					// Starts the manager with the activity's request code so the result comes back
					// to it.
					activity.startActivityForResult(intent, ChatActivity.TO_CUSTOM_FACE_MANAGER);
					activity.handleContentClick();
				} else {
					activity.sendCustomFace(customFacePaths.get(position - 1).getPathStr());
				}
			} else {
				// Maps the page position onto the full list as position + page * 8 - 1, e.g. page
				// 1 position 0 gives face 7 and page 2 position 3 gives face 18.
				activity.sendCustomFace(
						customFacePaths.get(position + page * 8 - 1).getPathStr());
			}
		}

	}
}
