/*
 * Floating preview bubble for a chat face: either a built-in face shown from a drawable resource,
 * or a custom face shown from a file path. The constructor fixes the layout, skin background and
 * padding according to isSysFace. setShowPath then loads the image, shows the bubble relative to
 * the given rect, and remembers what it shows so that isSameFace can tell whether a new press
 * targets the same face. A custom file is shown animated if it is a GIF that loads; otherwise it
 * is shown as a decoded still or a placeholder.
 */
package com.ixvitro.bossmailQNew.activity.chatimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.gifview.GifImgHelperUtil;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.BitmapUtil;
import com.ixvitro.bossmailQNew.util.GifImageViewUtil;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

/**
 * 表情预览弹窗
 */
public class CustomFacePopwin extends PopupWindow {
    private boolean isSysFace = false;
    private View popView;
    private View changeBgView;
    private GifImageView showGifView;
    private ImageView showStaticView;
    private int resId = 0;
    private String customPath = "";
    /**
     * Read once at construction; the horizontal offset in setShowPath depends on it.
     */
    private int screenWidth = GlobalData.getScreenWidth(false);
    /**
     * Left, top and right padding use 5dp; the bottom uses 15dp.
     */
    private final int paddingTop, paddingBottom;

    public CustomFacePopwin(Context context, boolean isSysFace) {
        super(context);
        this.isSysFace = isSysFace;
        paddingTop = AndroidUtil.dip2px(context, 5);
        paddingBottom = AndroidUtil.dip2px(context, 15);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isSysFace) {
            popView = inflater.inflate(R.layout.system_face_preview_popwin_layout, null);
        } else {
            popView = inflater.inflate(R.layout.custom_face_preview_popwin_layout, null);
        }
        changeBgView = popView.findViewById(R.id.customFacePreviewView);
        showGifView = (GifImageView) popView.findViewById(R.id.customFacePreviewGif);
        showStaticView = (ImageView) popView.findViewById(R.id.customFacePreviewStatic);
        if (isSysFace) {
            changeBgView.setBackgroundResource(SkinManager.getInstance().getiSkin().getSysFacePreviewBg());
        } else {
            changeBgView.setBackgroundResource(SkinManager.getInstance().getiSkin().getCustomFacePreviewBg());
        }
        changeBgView.setPadding(paddingTop, paddingTop, paddingTop, paddingBottom);
        // Built-in faces always use the GIF view, so the still view is hidden from the start.
        if (isSysFace) { // 系统表情
            showStaticView.setVisibility(View.GONE);
            showGifView.setVisibility(View.VISIBLE);
        }

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(false);// 弹窗显示之后，点击返回键或者点击除弹窗外之外的任何地方，不消失
        setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(false);// 弹窗显示之后，点击除弹窗外之外的任何地方不消失
    }

    public void setShowPath(View parent, int resId, String path, Rect r, int y) {
        // Stored before loading, so isSameFace reflects this call even when loading falls back to
        // the placeholder.
        this.resId = resId;
        this.customPath = path;
        if (isSysFace) {
            showStaticView.setVisibility(View.GONE);
            showGifView.setVisibility(View.VISIBLE);
            showGifView.setImageResource(resId);
        } else {
            boolean isGif = false;
            // A failing GIF check is treated as non-GIF, so the file goes through the still-image
            // path.
            try {
                isGif = GifImgHelperUtil.isGif(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isGif) {
                showStaticView.setVisibility(View.GONE);
                showGifView.setVisibility(View.VISIBLE);
                if (GifImageViewUtil.setImagePath(showGifView, path)) { // 是gif, 并且加载成功
                    // With bottom-centre gravity, the x offset moves the bubble's centre to the
                    // rect's centre. For example, with screen width 1080, r.left 100 and r.right
                    // 300, (400 - 1080) / 2 = -340, which puts the centre at 540 - 340 = 200.
                    this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, (r.left + r.right - screenWidth) / 2, y - r.top);
                    return;
                }
            }

            // Reached for non-GIFs and for GIFs that failed to load. The file is decoded at 120 by
            // 120, and the placeholder is shown if decoding yields null.
            showStaticView.setVisibility(View.VISIBLE);
            showGifView.setVisibility(View.GONE);
            Bitmap bitmap = BitmapUtil.converBitmap(new File(path), 120, 120);
            if (bitmap != null) {
                showStaticView.setImageBitmap(bitmap);
            } else {
                showStaticView.setImageResource(R.drawable.chat_image_not_download);
            }
        }

        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, (r.left + r.right - screenWidth) / 2, y - r.top);
    }

    /**
     * Both the resource id and the path must match. customPath must not be null, since equals is
     * called on it.
     */
    public boolean isSameFace(int resId, String path) {
        return this.resId == resId && customPath.equals(path);
    }
}
