/*
 * Passes finished position downloads to registered IPositionGet listeners, each held in the
 * project's WeakReference wrapper; an entry whose get() returns null is skipped.
 */
package com.ixvitro.bossmailQNew.activity.position;

import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.javaapi.WeakReference;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 	@ClassName PositionGet  
 *  @Description 获取下位置图片
 */
public class PositionGet{

	//	 获取位置图片监听
	public interface IPositionGet {
		/**
		 * 	获取位置信息完毕
		 */
		public void notifyGetPositionOver(PositionInfo positionInfo);
	}
	// 单例
	private static PositionGet positionGet;
	// 监听集合
	private List<WeakReference<IPositionGet>> iPositionGets = new CopyOnWriteArrayList<WeakReference<IPositionGet>>();

	/**
	 * 获取单例
	 * @return
	 */
	public static PositionGet getInstance() {
		if (positionGet == null) {
			positionGet = new PositionGet();
		}
		return positionGet;
	}

	/**
	 * 添加一个监听
	 * @param iPositionGet
	 */
	public void addIPositionGet(IPositionGet iPositionGet){
		iPositionGets.add(new WeakReference<IPositionGet>(iPositionGet));
	}

	/**
	 * 移除一个监听
	 * @param iPositionGet
	 */
	public void removeIPositionGet(IPositionGet iPositionGet){
		iPositionGets.remove(new WeakReference<IPositionGet>(iPositionGet));
	}

	/**
	 * 通知位置信息获取完毕
	 * @param positionInfo
	 */
	public void notifyGetPositionOver(PositionInfo positionInfo) {
		// The copy-on-write list lets listeners be added or removed during this loop without
		// breaking it, because the loop walks the snapshot taken when it began.
		for (WeakReference<IPositionGet> weakReference : iPositionGets) {
			IPositionGet iPositionGet = weakReference.get();
			if (iPositionGet != null) {
				// This runs on the caller's thread, which is a pool worker when called from
				// LocationImageDownloader, so a listener that touches views has to move that work
				// onto the UI thread itself.
				iPositionGet.notifyGetPositionOver(positionInfo);
			}
		}
	}
}
