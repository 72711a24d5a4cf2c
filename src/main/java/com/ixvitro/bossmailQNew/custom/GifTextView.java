/*
 * Text view for chat messages that shows face tokens as animated GIF images. setSpannableText
 * first shows the text with the spans FacesConverter and StringUtil build, stops the previous
 * message's animations, then calls run, which finds the tokens, decodes each matching GIF into an
 * AnimationDrawable placed as an ImageSpan and posts the new text and the animation start to the
 * UI thread. Each animation redraws by posting invalidations and its next frame onto the view
 * until it is stopped or the view is detached.
 */
package com.ixvitro.bossmailQNew.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.custom.textview.LinkTextView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class GifTextView extends LinkTextView implements Runnable {

	/**
	 * faceIds and faceNames are read as parallel arrays: the index of a matched name picks the GIF
	 * resource at the same index.
	 */
	private static int[] faceIds = FacesConverter.getFaceGifIds();
	private static String[] faceNames = FacesConverter.getFaceNames();
	/**
	 * Matches tokens of the form [/: followed by capital letters or digits and ]; only those equal
	 * to an entry of faceNames become images.
	 */
	public static String splitFaceStr = "\\[\\/\\:[A-Z0-9]+\\]";
	private Context context;
	/**
	 * Set to this by the constructors and cleared on detach; posted runnables and frame scheduling
	 * check it before touching the view.
	 */
	private GifTextView instance = null;

	private List<FacePos> faceList = new ArrayList<FacePos>();

	private class FacePos {
		int start;
		int end;
		int id;

		public FacePos(int begin, int end, int id) {
			this.start = begin;
			this.end = end;
			this.id = id;
		}
	}

	private class GifObj {
		private List<GifTextDrawable> drawableList = new ArrayList<GifTextDrawable>();

		public GifObj(List<GifTextDrawable> mGifTextDrawableList) {
			this.drawableList = mGifTextDrawableList;
		}

		public List<GifTextDrawable> getGifTextDrawableList() {
			return drawableList;
		}
	}

	private GifObj gifObj = null;

	public class GifTextDrawable extends AnimationDrawable {

		/**
		 * Frame most recently selected, used to look up how long to wait before the next one.
		 */
		private int curFrame = -1;
		private boolean Stop = false;

		@Override
		public void invalidateDrawable(Drawable who) {
			super.invalidateDrawable(who);
		}

		@Override
		public boolean selectDrawable(int idx) {
			curFrame = idx;
			return super.selectDrawable(idx);
		}

		@Override
		public void scheduleSelf(Runnable what, long when) {
			// Instead of scheduling through the drawable callback, each tick invalidates the host
			// view and posts this drawable, itself a Runnable, again after the current frame's
			// duration, so the loop ends once stop is called or instance is null.
			if (!Stop && GifTextView.this.instance != null) {
				GifTextView.this.instance.postInvalidate();
				GifTextView.this.instance.postDelayed(this, getDuration(curFrame));
			}
		}

		@Override
		public void stop() {
			super.stop();
			this.Stop = true;
		}
	}

	public GifTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		instance = this;
		this.context = context;
	}

	public GifTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		this.context = context;
	}

	public GifTextView(Context context) {
		super(context);
		instance = this;
		this.context = context;
	}

	public void setSpannableText(String msg) {

		this.setText(StringUtil.getChatContentWithSpan(msg, FacesConverter.getInstance()
				.getFacesSpannableString(msg, GlobalData.globalContext, getLineHeight())));

		if (gifObj != null) {
			synchronized (gifObj) {
				for (GifTextDrawable gifDrawable : gifObj.getGifTextDrawableList()) {
					gifDrawable.stop();
				}
				gifObj.getGifTextDrawableList().clear();
				gifObj = null;
			}
		}
		synchronized (faceList) {
			faceList.clear();
		}

		// run reads content, so it is assigned before the call; run executes on the calling thread
		// and decodes every GIF there.
		content = msg;
		run();
	}

	private Logger logger = Logger.getLogger("");

	private String content = "";


	@Override
	public void run() {

		if (instance == null) {
			instance = this;
		}

		final SpannableString ss = new SpannableString(content);
		final List<GifTextDrawable> mFaceList = new ArrayList<GifTextDrawable>();

		Matcher matcher = Pattern.compile(splitFaceStr).matcher(content);
		int start = 0;
		int end = 0;
		while (matcher.find()) {
			start = matcher.start();
			end = matcher.end();
			for (int i = 0; i < faceNames.length; i++) {
				if (matcher.group(0).equals(faceNames[i])) {
					faceList.add(new FacePos(start, end, i));

					// At the tenth recorded face the method returns without building spans or
					// posting anything, leaving the text already set by setSpannableText.
					if (faceList.size() >= 10) {
						return;
					}
					break;
				}
			}
		}
		if (faceList.size() > 0) {
			synchronized (faceList) {
				for (FacePos facePos : faceList) {
					GifTextDrawable animation = new GifTextDrawable();
					GifImgHelperUtil helper = new GifImgHelperUtil();
					try {
						// A face whose resource is missing or fails to decode is skipped and its
						// token stays plain text.
						helper.read(context.getResources().openRawResource(faceIds[facePos.id]));
						BitmapDrawable drawable = new BitmapDrawable(helper.getImage());
						animation.addFrame(drawable, helper.getDelay(0));
						for (int i = 1; i < helper.getFrameCount(); i++) {
							animation.addFrame(new BitmapDrawable(helper.nextBitmap()), helper.getDelay(i));
						}

						// scale the first frame to the text line height, keeping its aspect ratio
						float drawableHeightDp = AndroidUtil.dip2px(this.context, drawable.getIntrinsicHeight());
						float drawableWidthDp = AndroidUtil.dip2px(this.context, drawable.getIntrinsicWidth());

						// Width scales with the line height to keep the aspect ratio; a 48x32
						// frame on a 40-pixel line gives specW = 48 / (32 / 40) = 60 and bounds of
						// 60x40.
						int specW = (int) (drawableWidthDp / (drawableHeightDp
								/ ((float) instance.getLineHeight())));
						animation.setBounds(0, 0, specW, instance.getLineHeight());
						animation.setOneShot(false);
						ImageSpan imageSpan = new ImageSpan(animation, DynamicDrawableSpan.ALIGN_BOTTOM);
						ss.setSpan(imageSpan, facePos.start, facePos.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mFaceList.add(animation);
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			StringUtil.getChatContentWithSpan(content, ss);

			// Keeping the list in gifObj lets the next message or a detach stop these animations.
			gifObj = new GifObj(mFaceList);
			instance.post(new Runnable() {

						@Override
						public void run() {

							if (instance != null) {
								instance.setText(ss);
							}
							for (GifTextDrawable faces : mFaceList) {
								faces.start();
							}
						}
					});
		} else {
			StringUtil.getChatContentWithSpan(content, ss);
			instance.post(new Runnable() {
				@Override
				public void run() {
					if (instance != null) {
						instance.setText(ss);
					}
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (gifObj != null) {
			synchronized (gifObj) {
				for (GifTextDrawable gifDrawable : gifObj.getGifTextDrawableList()) {
					gifDrawable.stop();
				}
				gifObj.getGifTextDrawableList().clear();
				gifObj = null;
			}
		}

		synchronized (faceList) {
			faceList.clear();
		}
		// Clearing instance ends the frame loops and makes pending posted runnables skip setText.
		this.instance = null;

	}
}
