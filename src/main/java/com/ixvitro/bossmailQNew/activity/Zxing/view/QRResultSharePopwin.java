/*
 * A full-width, content-height popup window that shows a share menu inflated from a layout. It
 * wires the three action buttons to a listener supplied by the caller and closes itself when
 * cancel or the backdrop view is tapped. The caller decides what each action does by checking the
 * clicked view's id in its own listener; the popup itself only handles dismissal.
 */
package com.ixvitro.bossmailQNew.activity.Zxing.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixvitro.bossmailQNew.R;

public class QRResultSharePopwin extends PopupWindow {
    private View popView;
    private Button shareToOtherBtn;
    private Button shareBySmsBtn;
    private Button copyBtn;
    private Button cancelBtn;
    private View qrResultPopBlackArea;

    /**
     * The given listener receives clicks from the share, SMS-share and copy buttons only. The
     * popup does not close itself after those clicks, so the listener must call dismiss() if the
     * menu should go away.
     */
    public QRResultSharePopwin(Context context, View.OnClickListener popWinButtonOnclick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = inflater.inflate(R.layout.qrcode_result_share_popwin,
                null);
        qrResultPopBlackArea = popView
                .findViewById(R.id.qrcode_result_PopBlackArea);
        shareToOtherBtn = ((Button) popView
                .findViewById(R.id.qrcode_popwinsharetobtn));
        shareBySmsBtn = ((Button) popView
                .findViewById(R.id.qrcode_popwinsharebysmsbtn));
        copyBtn = ((Button) popView
                .findViewById(R.id.qrcode_popwincopybtn));
        cancelBtn = ((Button) popView
                .findViewById(R.id.qrcode_popwincancelbtn));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap on the backdrop area closes the popup, the same way cancel does.
        qrResultPopBlackArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        shareToOtherBtn.setOnClickListener(popWinButtonOnclick);
        shareBySmsBtn.setOnClickListener(popWinButtonOnclick);
        copyBtn.setOnClickListener(popWinButtonOnclick);
        // 设置popwindow widget样式
        this.setContentView(popView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the window take key input, so the back key closes it instead of reaching
        // the activity underneath.
        this.setFocusable(true);
        // PopupWindow handles outside touches and back-key dismissal only when a background is
        // set, so an empty drawable is given here together with setOutsideTouchable.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
    }
}
