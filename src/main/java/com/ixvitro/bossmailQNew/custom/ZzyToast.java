/*
 * Shows a short toast centred on screen, with text and an icon in a custom layout. The resource-id
 * overload acts only when ZzyUtil.isClientRunTop is true and neither GlobalData.isScreenLockActive
 * nor GlobalData.isSafeLoginActive is set. It then resolves the text and hands off to the
 * CharSequence overload, which builds and shows the toast without those checks.
 */
package com.ixvitro.bossmailQNew.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class ZzyToast {
	/**
	 * 显示图片的Toast
	 * @param context 上下文环境
	 * @param msgResId <b>Toast</b>内容ID
	 * @param iconResId <b>Toast</b>图标ID
	 */
	public static void showPicToast(Context context, int msgResId, int iconResId) {
		// If any of the three checks fails, the call does nothing and no toast appears.
		if (ZzyUtil.isClientRunTop(context) && !GlobalData.isScreenLockActive && !GlobalData.isSafeLoginActive) {
			showPicToast(context, context.getResources().getText(msgResId),iconResId);
		}
	}
	/**
	 * 显示文字和图片的Toast
	 * @param context 上下文环境
	 * @param text <b>Toast</b>内容
	 * @param iconResId <b>Toast</b>图标ID
	 */
	public static void showPicToast(Context context, CharSequence text,
			int iconResId) {
		Toast toast = new Toast(context);
        
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the view is handed to the toast, not attached to an
		// existing hierarchy.
		View view = layoutInflater.inflate(R.layout.custom_view_toast, null);
		view.setBackgroundResource(R.drawable.toast_bg);
		((TextView)view.findViewById(R.id.customToastTv)).setText(text);
		((ImageView)view.findViewById(R.id.customToastIv)).setImageResource(iconResId);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        // Offsets of 0, 0 keep the toast at the exact centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
   }
}
