/*
 * A horizontal two-button bar, inflated from in_call_hold_controls_menu, that turns a tap on the
 * take or reject button into a numeric choice for one registered ITakeOrRejectCallChoice listener.
 */
package com.ixvitro.bossmailQNew.activity.voip.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvitro.bossmailQ.csipsimple.inf.ITakeOrRejectCallChoice;
import com.ixvitro.bossmailQNew.R;

/**
 * A view to select from calls options
 */
public class AlternateUnlocker extends LinearLayout implements
        ITakeOrRejectCallChoice.IOnTakeOrRejectCallProvider, View.OnClickListener {

    /**
     * A single listener slot: each call to setOnTakeOrRejectCallListener replaces the previous
     * listener, and setting null silences both buttons.
     */
    private ITakeOrRejectCallChoice onTriggerListener;

    public AlternateUnlocker(Context context) {
        this(context, null);
    }

    public AlternateUnlocker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlternateUnlocker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated buttons become children of this layout and the
        // findViewById calls below can reach them; if either id is missing from that layout,
        // setOnClickListener throws a NullPointerException.
        layoutInflater.inflate(R.layout.in_call_hold_controls_menu, this, true);

        View v = findViewById(R.id.takeCallButton);
        v.setOnClickListener(this);

        v = findViewById(R.id.dontTakeCallButton);
        v.setOnClickListener(this);

    }

    @Override
    public void setOnTakeOrRejectCallListener(ITakeOrRejectCallChoice listener) {
        onTriggerListener = listener;
    }

    @Override
    public void onClick(View v) {
        int buttonId = v.getId();

        // Taps made before a listener is set are dropped, and clicks from any other view id are
        // ignored.
        if (onTriggerListener != null) {
            if (buttonId == R.id.takeCallButton) {
                // 0: take the call
                onTriggerListener.onTakeOrRejectCallChoice(0);
            } else if (buttonId == R.id.dontTakeCallButton) {
                // 1: reject the call
                onTriggerListener.onTakeOrRejectCallChoice(1);
            }
        }
    }

}
