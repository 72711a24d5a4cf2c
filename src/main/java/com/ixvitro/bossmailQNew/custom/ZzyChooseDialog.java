/*
 * Dialog listing FindFriendItem results from which the user picks one row. setContent must run
 * before getChoosePosition or setListViewHeight can work, since it creates the adapter, sizes the
 * list and records taps on rows in the adapter. The cancel button dismisses the dialog; the
 * confirm button only runs the listener a caller passes in, and nothing here dismisses the dialog
 * on confirm.
 */
package com.ixvitro.bossmailQNew.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.util.List;

public class ZzyChooseDialog extends Dialog {

    private Context context;
    private List<FindFriendItem> mResults;
    private ResultAdapter adapter;

    private ListView resultLv;
    private Button cancelBtn, confirmBtn;

    public final int dip110topx;

    public ZzyChooseDialog(Context context, List<FindFriendItem> results) {
        super(context, R.style.custom_dialog);
        // The layout must be set before findViewById can find the list and buttons.
        setContentView(R.layout.custom_choose_dialog);
        this.context = context;
        mResults = results;
        resultLv = (ListView) findViewById(R.id.chooseResultLv);
        cancelBtn = (Button) findViewById(R.id.customChooseDialogCancelBtn);
        confirmBtn = (Button) findViewById(R.id.customChooseDialogConfirmBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dip110topx = AndroidUtil.dip2px(context, 110);
    }

    public void setContent() {
        adapter = new ResultAdapter(context, mResults);
        resultLv.setAdapter(adapter);
        setListViewHeight();
        resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                adapter.setChoosePosition(position);
            }
        });

    }

    public int getChoosePosition() {
        return adapter.getChoosePosition();
    }

    public void setListViewHeight() {
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        // Every row is taken to be as tall as the first, measured with unspecified size; with
        // 100-pixel rows three results give 300 and eight give 4 * 100 + 50 = 450.
        if (adapter.getCount() < 5) {
            View listItem = adapter.getView(0, null, resultLv);
            listItem.measure(0, 0);
            totalHeight = listItem.getMeasuredHeight() * adapter.getCount();
        } else {
            // show four and a half rows so the list visibly scrolls
            View listItem = adapter.getView(0, null, resultLv);
            listItem.measure(0, 0);
            totalHeight = listItem.getMeasuredHeight() * 4;
            totalHeight += listItem.getMeasuredHeight() / 2;
        }

        // Writing the height into the list's layout params and setting them again requests a new
        // layout at that size.
        ViewGroup.LayoutParams params = resultLv.getLayoutParams();
        params.height = totalHeight;
        resultLv.setLayoutParams(params);
    }

    public void setConfirmBtnListener(View.OnClickListener listener) {
        confirmBtn.setOnClickListener(listener);
    }

}
