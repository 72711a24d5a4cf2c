/*
 * Shows a full-screen, swipeable three-page intro. onCreate inflates three page layouts and fills
 * each with a bitmap decoded from an asset file. It builds a row of indicator views and connects a
 * GuidePageAdapter and a GuidePageChangeListener to the ViewPager. The decoded bitmaps are kept in
 * fields so onDestroy can recycle them.
 */
package com.ixvitro.bossmailQNew.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.guide.GuidePageAdapter;
import com.ixvitro.bossmailQNew.activity.guide.GuidePageChangeListener;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;

import java.io.IOException;
import java.util.ArrayList;

public class GuideActivity extends Activity
{
	public static final String FIRST_PAGE_IMAGE = "guide_page_1.png";
	public static final String SECOND_PAGE_IMAGE = "guide_page_2.png";
	public static final String THIRD_PAGE_IMAGE = "guide_page_3.png";

	private ViewPager viewPager;
	private ViewGroup viewPics;
	private ViewGroup viewPoints;
	private ImageView imageView;
	private ImageView[] imageViews;

	private ViewGroup image_view_page_1;
	private ViewGroup image_view_page_2;
	private ViewGroup image_view_page_3;

	private ImageView image_page_1;
	private ImageView image_page_2;
	private ImageView image_page_3;

	/**
	 * The page layouts in swipe order, handed to GuidePageAdapter.
	 */
	private ArrayList<View> pageViews;
	
	private Bitmap image_bitmap_page_1;
	private Bitmap image_bitmap_page_2;
	private Bitmap image_bitmap_page_3;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature and fullscreen flag are set before any setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		
		image_view_page_1 = (ViewGroup) inflater.inflate(R.layout.activity_guide_viewpager_page1, null);
		image_view_page_2 = (ViewGroup) inflater.inflate(R.layout.activity_guide_viewpager_page2, null);
		image_view_page_3 = (ViewGroup) inflater.inflate(R.layout.activity_guide_viewpager_page3, null);
		
		image_page_1 = (ImageView) image_view_page_1.findViewById(R.id.image_page_1);
		image_page_2 = (ImageView) image_view_page_2.findViewById(R.id.image_page_2);
		image_page_3 = (ImageView) image_view_page_3.findViewById(R.id.image_page_3);

		try
		{
			// All three decodes share one try block. If page 2's asset fails, page 3 is never
			// decoded and its bitmap field stays null, yet all three pages are still added below.
			image_bitmap_page_1 = BitmapUtil.decodeAssertFile2(FIRST_PAGE_IMAGE);
			image_page_1.setImageBitmap(image_bitmap_page_1);
			
			image_bitmap_page_2 = BitmapUtil.decodeAssertFile2(SECOND_PAGE_IMAGE);
			image_page_2.setImageBitmap(image_bitmap_page_2);
			
			image_bitmap_page_3 = BitmapUtil.decodeAssertFile2(THIRD_PAGE_IMAGE);
			image_page_3.setImageBitmap(image_bitmap_page_3);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		
		pageViews.add(image_view_page_1);
		pageViews.add(image_view_page_2);
		pageViews.add(image_view_page_3);

		// The indicator array has one slot, so the loop builds a single indicator and only the i
		// == 0 background is applied.
		imageViews = new ImageView[1];
		viewPics = (ViewGroup) inflater.inflate(R.layout.activity_guide, null);
		viewPoints = (ViewGroup) viewPics.findViewById(R.id.viewGroup);

		viewPager = (ViewPager) viewPics.findViewById(R.id.guidePages);

		for (int i = 0; i < imageViews.length; i++)
		{
			imageView = new ImageView(getApplicationContext());
			// Each indicator is 100 by 20 dp with 20 dp padding on the left and right.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					AndroidUtil.dip2px(this, 100), AndroidUtil.dip2px(this,20)));
			imageView.setPadding(AndroidUtil.dip2px(this, 20), 0, AndroidUtil.dip2px(this,20), 0);

			imageViews[i] = imageView;

			if (i == 0)
			{
				imageViews[i].setBackgroundResource(R.drawable.guide_round_1);
			}
			else if (i == 1)
			{
				imageViews[i].setBackgroundResource(R.drawable.guide_round_2);
			}
			else
			{
				imageViews[i].setBackgroundResource(R.drawable.guide_round_3);
			}

			viewPoints.addView(imageViews[i]);
		}

		setContentView(viewPics);

		viewPager.setAdapter(new GuidePageAdapter(pageViews ,this));
		
		// The listener receives the indicator array so it can update indicators as pages change.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener(imageViews));
	}
	
	@Override
	public void onBackPressed()
	{	
		// Back sends the whole task to the background instead of finishing the guide.
		moveTaskToBack(true);
	}
	
	@Override
	protected void onDestroy()
	{
		// The null checks cover bitmaps that were never decoded because an earlier decode threw.
		if(image_bitmap_page_1 != null)
		{
			image_bitmap_page_1.recycle();
		}
		
		if(image_bitmap_page_2 != null)
		{
			image_bitmap_page_2.recycle();
		}
		
		if(image_bitmap_page_3 != null)
		{
			image_bitmap_page_3.recycle();
		}
		
		super.onDestroy();
	}
}
