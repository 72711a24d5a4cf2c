/*
 * Full-screen overlay with a close icon that finishes when the icon is tapped or when a touch
 * lands outside a central rectangle; ContactsTabActivity starts it as a one-time guide.
 */
package com.ixvitro.bossmailQNew.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class ContactTabBootActivity extends CoreActivity {

    private static final int LEFT_SPACING = 56;

    private ImageView closeIv;

    /**
     * The rectangle is fixed when the instance is created: 56 px in from each side and the middle
     * third of the height, so a 1080x1920 screen gives (56, 640, 1024, 1280).
     */
    private int left = LEFT_SPACING;

    private int right = GlobalData.getScreenWidth(false) - left;

    private int top = GlobalData.getScreenHeight(false) / 3;

    private int bottom = GlobalData.getScreenHeight(false) * 2 / 3;

    private Rect rect = new Rect(left, top, right, bottom);

    private RelativeLayout mainLayout;

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.contact_tab_boot);

        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        // Assigning flags replaces every window flag with just FLAG_KEEP_SCREEN_ON.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.alpha = 1f; // 窗口不透明
        window.setAttributes(params);

        closeIv = new ImageView(this);
        closeIv.setImageResource(R.drawable.ic_close);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                AndroidUtil.dip2px(this, (float) 20), AndroidUtil.dip2px(this, (float) 20));
        // The icon is 20 dp square, but its margins are raw pixels derived from screen size; on a
        // 1080x1920 screen leftMargin is 1080 - 56 - 28 = 996 and topMargin 640 - 56 = 584, just
        // above the right end of the rectangle.
        layoutParams.leftMargin = GlobalData.getScreenWidth(false) - LEFT_SPACING - 28;
        layoutParams.topMargin = GlobalData.getScreenHeight(false) * 1 / 3 - LEFT_SPACING;
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mainLayout.addView(closeIv, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (!rect.contains((int) x, (int) y)) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
