/*
 * Plain container of public view references for one chat row, holding no logic. Its fields span
 * text, image, file, audio, contact card, article and location rows, so any one layout fills only
 * some of them.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.custom.GifTextView;

public class ChatHolder {
    public GifTextView textTv;
    public ImageView picIv, sendFlagIv, headPicIv,
            unreadFileIv, imageIv;
    public Button notTipButton;
    public TextView timeTv;
    public TextView senderTv;
    public TextView fileNameTv;
    public TextView fileSuffixTv;
    public TextView fileStateTv;

    public TextView audioTimeTv;
    public ViewGroup contentLayout;

    public ProgressBar downloadPb;
    public TextView SourceImgSizeTv;
    public TextView friendCardNameTv;
    public TextView friendCardAccountTv;
    public ImageView friendCardHeadIv;

    public TextView titleTv, summaryTv;

    public TextView positionStrTv;

    public RelativeLayout totallayout;
}
