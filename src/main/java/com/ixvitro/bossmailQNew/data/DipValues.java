/*
 * Caches dip-to-pixel results per dip so each conversion runs once.
 */
package com.ixvitro.bossmailQNew.data;

import android.util.SparseIntArray;

import com.ixvitro.bossmailQNew.util.AndroidUtil;

/**
 * dip to px 计算做一次缓存<br>
 *
 */
public class DipValues {

	private static SparseIntArray array = new SparseIntArray();

	public static int getPx(int dip){
		int dp = array.get(dip);
		// SparseIntArray returns 0 when absent, so a 0 px result is never treated as cached.
		if (dp!=0){
			return dp;
		}else{
			dp = AndroidUtil.dip2px(GlobalData.globalContext, dip);
			array.put(dip, dp);
			return dp;
		}
	}
}
