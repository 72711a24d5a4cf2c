/*
 * Downloads static map images for positions on a shared pool of five threads and writes each image
 * to the position's picture path. After a successful download it updates the position's database
 * row and tells PositionGet listeners. A synchronized map from position id to request URL marks
 * downloads in flight, so an identical request is not queued twice.
 */
package com.ixvitro.bossmailQNew.activity.position;

import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.database.PositionInfoDB;
import com.ixvitro.bossmailQNew.util.HttpUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 		位置图片下载器
 *
 */
public class LocationImageDownloader {
	// 实例
	private static LocationImageDownloader instance;
	// 缓存
	private final Map<Long, String> cacheKeysForHeadpic;
	// 用于下载任务的线程池
	private ExecutorService taskService;

	/**
	 * 构造函数
	 */
	public LocationImageDownloader() {
		cacheKeysForHeadpic = Collections
				.synchronizedMap(new HashMap<Long, String>());
		// 创建固定大小的线程池
		taskService = Executors.newFixedThreadPool(5);
	}

	/**
	 * 	获取实例
	 */
	public static LocationImageDownloader getInstance() {
		if (instance == null) {
			instance = new LocationImageDownloader();
		}
		return instance;
	}

	public void downloadLocationPic(final PositionInfo info) {
		System.out.println("没有地理位置图片，进行下载");
		final String url = getLocationUrl(info.longitude, info.latitude,
				info.zoomsize);
		System.out.println("地理位置图片url:"+url);
		// A repeat call whose id still maps to the identical URL is dropped; a different URL for
		// the same id replaces the entry and queues another download.
		if (!url.equals(cacheKeysForHeadpic.get(info.id)))
		{
			cacheKeysForHeadpic.put(info.id, url);
			taskService.execute(new Runnable() {
				@Override
				public void run() {
					// STEP 1:下载位置图片并保存
					if (HttpUtil.downloadHttpImageToPng(info.getPositionpicPath(), url)) {
						System.out.println("位置图片下载成功");
						// STEP 2:更新本地位置文件
						new PositionInfoDB().updateFileTranslation(info);
						PositionGet.getInstance().notifyGetPositionOver(info);
					}
					// STEP 3:缓存中清除已经处理完毕的位置
					cacheKeysForHeadpic.remove(info.id);
				}
			});
		}
	}

	/**
	 * 拼接静态地图图片的url
	 */
	private String getLocationUrl(String longitude, String latitude, String zoom) {
		// The zoom text is parsed as a double and then cast, which drops the fraction: "15.7"
		// becomes 15.
		int showZoom = (int)Double.parseDouble(zoom);
		String zoomStr = ""+showZoom;
		String tempUrl = "http://restapi.amap.com/v3/staticmap?location="+longitude+","+latitude;
		tempUrl+="&zoom="+zoomStr;
		tempUrl+="&size=290*160";
		tempUrl+="&markers=small,0x008000,:"+longitude+","+latitude;
		tempUrl+="&key=YOUR_AMAP_KEY";
		return tempUrl;
	}
}
