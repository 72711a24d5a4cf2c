/*
 * Wraps one announcement as a chat-manager list row with type code 18. The row shows the
 * announcement's title as its name, its subject as the preview and its logtime as the date.
 * Clicking it opens the announcement detail screen, which is given only the id. Rows of this kind
 * sort newest first.
 */
package com.ixvitro.bossmailQNew.activity.chatManager.item;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.AfficheDetailActivity;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.Date;

// 公告对应的列表项
public class AfficheChatManagerItem extends ChatManagerItem {

    private static final long serialVersionUID = -6280550940374110401L;
    private Affiche affiche;

    public AfficheChatManagerItem(Affiche affiche) {
        super(18);
        this.affiche = affiche;
    }

    @Override
    public String getName() {
        return affiche.title;
    }

    @Override
    public String getShowDateString() {
        // When the DateToString text for logtime differs from DateUtil.getNow(), that text is
        // shown. When the two strings match, DateToString2 is used instead.
        if (DateUtil.DateToString(new Date(affiche.logtime)).compareTo(DateUtil.getNow()) != 0) {
            return DateUtil.DateToString(new Date(affiche.logtime));
        } else {
            return DateUtil.DateToString2(new Date(affiche.logtime));
        }
    }

    @Override
    public void setConverFaceRecentMessage(Context context, TextView ownerView) {
        ownerView.setText(new SpannableString(affiche.subject));
    }

    @Override
    public long getId() {
        return affiche.afficheId;
    }

    @Override
    public long getLastUpdateTime() {
        return affiche.logtime;
    }

    // 按时间倒序排列
    @Override
    public int compareTo(ChatManagerItem another) {
        // The arguments are swapped so that later times sort first. For example, if this row has
        // logtime 100 and the other has 200, compare(200, 100) returns 1 and this row goes after
        // the other. The cast means this row can only be compared with other announcement rows;
        // any other subtype throws ClassCastException.
        return Long.compare(((AfficheChatManagerItem) another).affiche.logtime, affiche.logtime);
    }

    @Override
    public Intent getItemIntent(Context context) {
        Intent toSendActIntent = new Intent(context, AfficheDetailActivity.class);
        // The detail screen gets only the id, under the key "intent_affiche_id", and not the
        // Affiche object.
        toSendActIntent.putExtra("intent_affiche_id", affiche.afficheId);
        return toSendActIntent;
    }

}
