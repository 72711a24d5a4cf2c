/*
 * Keeps advertisement items keyed by list position, so the feed adapter can check whether a row is
 * an ad. When the advertisement manager reports a change, it reloads the ads from the local
 * database and places them at fixed, evenly spaced positions. It then asks the adapter to redraw
 * on the UI thread. clear unregisters it from the manager and drops the adapter.
 */
package com.ixvitro.bossmailQNew.activity.feedadv;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.ixvitro.bossmailQNew.feedDatabase.FeedAdvertiseDB;
import com.ixvitro.bossmailQNew.manage.feedadv.FeedAdvertiseManager;
import com.ixvitro.bossmailQNew.manage.feedadv.IFeedAdvertiseListener;
import com.ixvitro.bossmailQNew.model.feedadv.FeedAdvertisement;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FeedAdvertiseItemModel implements IFeedAdvertiseListener
{
	private Map<Integer, IFeedAdvertiseItem> map;
	private BaseAdapter adapter;
	private Activity context;
	/**
	 * Ads go at positions 2, 11, 20 and so on: the first at INDEX_FIRST, and each next one
	 * INDEX_ADDITIONAL further on.
	 */
	public static final int INDEX_FIRST = 2;
	public static final int INDEX_ADDITIONAL = 9;

	public FeedAdvertiseItemModel(BaseAdapter adapter, Activity activity)
	{
		super();
		this.adapter = adapter;
		this.context = activity;
		map = new TreeMap<Integer, IFeedAdvertiseItem>();
	}

	private void loadData()
	{
		FeedAdvertiseDB fd = new FeedAdvertiseDB();
		List<FeedAdvertisement> als = fd.getAllFeedAdvertisement(0);
		// The rebuild runs under the map lock, so a concurrent getItem waits until every ad is
		// placed.
		synchronized (map)
		{
			map.clear();
			int index = INDEX_FIRST;
			for (FeedAdvertisement fa : als)
			{
				FeedBQTeamAdvertiseItem fbtai = new FeedBQTeamAdvertiseItem(fa);
				map.put(index, fbtai);
				index += INDEX_ADDITIONAL;
			}
		}
	}

	public IFeedAdvertiseItem getItem(int position)
	{
		synchronized (map)
		{
			// Returns null for positions that hold no ad.
			return map.get(position);
		}
	}

	public void put(int position, IFeedAdvertiseItem it)
	{
		map.put(position, it);
	}

	public void remove(int position)
	{
		map.remove(position);
	}

	public void clear()
	{
		map.clear();
		FeedAdvertiseManager.removeListener(this);
		// After this, a pending change callback skips the adapter refresh because adapter is null.
		adapter = null;
	}

	@Override
	public void onFeedAdvertsesChanged()
	{
		// Loading runs on the caller's thread, and only the adapter notification is posted to the
		// UI thread.
		loadData();
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		});
	}

	public int getOffset(int position)
	{
		return 0;
	}

}
