/*
 * Holds a location message's coordinates, zoom level, label and the local path of its map
 * snapshot, and supplies the snapshot bitmap for display. getPositionpicPath builds the snapshot
 * path from the coordinates and message ids and stores it in filepath. getPositiomBm loads that
 * file when it exists; otherwise it asks LocationImageDownloader to fetch it and returns a shared
 * placeholder image in the meantime. Fields are public and mutable, and the class is Serializable.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.position.LocationImageDownloader;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.DataUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * 位置信息对象
 * 
 */
public class PositionInfo implements Serializable {
	private static final long serialVersionUID = -8708176346991115852L;
	/**
	 * 数据库id
	 */
	public long id;

	/**
	 * 名称
	 */
	public String name = "";
	/**
	 * 文件路径
	 */
	public String filepath = "";

	/**
	 * 消息id
	 */
	public long chatid;

	/**
	 * 基础消息id
	 */
	public long bashchatid;

	/**
	 * 经度
	 */
	public String longitude = "";

	/**
	 * 纬度
	 */
	public String latitude = "";

	/**
	 * 位置信息字符串
	 */
	public String locationStr = "";

	/**
	 * 地图缩放大小
	 */
	public String zoomsize = "";

	/**
	 * Loads the file at filepath through BitmapUtil.CompressAndSaveImg with a 960 by 960 bound. An
	 * empty path or a missing file instead queues a download for this object, and the caller gets
	 * the placeholder until a later call finds the file.
	 */
	public Bitmap getPositiomBm() {
		Bitmap bm = null;
		if (filepath != null && filepath.length() > 0) {
			File file = new File(filepath);
			if (file.exists()) {
				try {
					bm = BitmapUtil.CompressAndSaveImg(file, 960 , 960 );
				} catch (IOException e) {
					// A read failure is only logged, and the method falls through to the
					// placeholder.
					e.printStackTrace();
				}
			} else {
				LocationImageDownloader.getInstance().downloadLocationPic(this);
			}
		} else {
			LocationImageDownloader.getInstance().downloadLocationPic(this);
		}
		if (bm != null) {
			return bm;
		}

		// 默认图片：不要一直解码，浪费资源
		bm = BitmapUtil.getFromCache("position_image_not_down");
		if (bm != null) {
			return bm;
		}
		Resources r = GlobalData.globalContext.getResources();
		bm = BitmapFactory.decodeResource(r, R.drawable.chat_item_position_default_ic);
		// Storing the decoded placeholder under the fixed key lets later misses return from the
		// cache check above.
		BitmapUtil.addBitmap("position_image_not_down", bm);
		return bm;

	}

	/**
	 * 获得截屏文件名称
	 * 
	 * @return
	 */
	public String getPositionpicPath() {
		// The path is the image directory plus
		// position_<longitude>_<latitude>_<chatid>_<bashchatid>. For example, longitude 116.4,
		// latitude 39.9, chatid 7 and bashchatid 3 give position_116.4_39.9_7_3.
		String absolutePath = DataUtil.mkDirs("image") + "/position_"+longitude+"_"+latitude+"_"+chatid+"_"+bashchatid;
		// This overwrites filepath, so a later getPositiomBm looks for the file at this generated
		// path.
		filepath = absolutePath;
		return absolutePath;
	}

	@Override
	public String toString() {
		return "PositionInfo [id=" + id + ", name=" + name + ", filepath=" + filepath
				+ ", chatid=" + chatid + ", bashchatid=" + bashchatid + ", longitude="
				+ longitude + ", latitude=" + latitude + ", position=" + locationStr
				+ ", zoomsize=" + zoomsize + "]";
	}

}
