/*
 * Full-width dialog without a title, pinned to the top-left, holding a search field, a cancel
 * button, a clear-text icon and a result list. Each text change runs the adapter's search on the
 * trimmed text and shows the result area; empty text clears the results and hides both the result
 * area and the clear icon. setAdapter must be called after construction and before any text is
 * entered, since the text watcher uses the adapter directly. Touching the list hides the soft
 * keyboard, and show() clears leftover text first.
 */
package com.ixvitro.bossmailQNew.activity.search;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;

/**
 * 用于搜索的弹出框
 *
 */
public class SearchResultDialog extends Dialog {
    private ListView resultLv;
    private EditText searchEt;
    private SearchResultAdapter adapter;
    private InputMethodManager inputMethod;
    private ViewGroup resultLayout;
    private View resultHeaderV;
    private ImageView deleteIv;

    /**
     * Returning false lets the ListView still handle the touch for scrolling and item clicks.
     */
    private class OnListTouchlistener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            hideKeyboard();
            return false;
        }
    }

    private class SearchTextWatch implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            // Text that was empty before this change is about to gain characters, so the clear
            // icon is shown; onTextChanged hides it again once the text is empty.
            if (arg0.toString().length() < 1) {
                deleteIv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            // Text made only of spaces still counts as non-empty, so search runs with an empty
            // trimmed key.
            if (arg0.length() > 0) {
                adapter.search(arg0.toString().trim());
                // search only rebuilds the data, so the view must be refreshed here;
                // SearchAllResultAdapter delivers results later and refreshes again from its
                // handler.
                adapter.notifyDataSetChanged();
                resultLayout.setVisibility(View.VISIBLE);
            } else {
                adapter.clearResult();
                adapter.notifyDataSetChanged();
                resultLayout.setVisibility(View.GONE);
                deleteIv.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 设置适配器
     *
     * @param adapter 适配器类 和 继承了 OrganSearchResultAdapter 覆盖了 OrganSearchResultAdapter的getView方法
     */
    public void setAdapter(SearchResultAdapter adapter) {
        this.adapter = adapter;
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        resultLv.addHeaderView(resultHeaderV);
        resultLv.setAdapter(adapter);
    }

    private void initViews() {
        searchEt = (EditText) findViewById(R.id.refreshSearchEt);
        resultLv = (ListView) findViewById(R.id.searchResultLv);
        Button cancelBtn = (Button) findViewById(R.id.refreshCancelBtn);
        deleteIv = (ImageView) findViewById(R.id.refreshDeleteContentIv);
        resultLayout = (ViewGroup) findViewById(R.id.resultLayout);
        resultHeaderV = LayoutInflater.from(getContext()).inflate(R.layout.search_result_header, null);
        ClickListener listener = new ClickListener();
        cancelBtn.setOnClickListener(listener);
        deleteIv.setOnClickListener(listener);
        searchEt.addTextChangedListener(new SearchTextWatch());
        resultLv.setOnTouchListener(new OnListTouchlistener());
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.refreshCancelBtn:
                    SearchResultDialog.this.cancel();
                    break;
                case R.id.refreshDeleteContentIv:
                    // Setting empty text fires onTextChanged, which clears the results and hides
                    // the result area and the clear icon.
                    searchEt.setText("");
                    break;
            }
        }
    }

    /** 创建搜索框 */
    public SearchResultDialog(Context context) {
        super(context);
        inputMethod = (InputMethodManager) context
                .getSystemService(	Context.INPUT_METHOD_SERVICE);
        // initDialog must run first because it sets the content view that initViews searches with
        // findViewById.
        initDialog();
        initViews();
    }

    /** 清楚界面 */
    public void clearKey() {
        searchEt.setText("");
        // Requires that an adapter has already been set.
        adapter.notifyDataSetChanged();
    }

    /** 初始化 */
    private void initDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable with its default color is transparent, replacing the usual dialog
        // background around the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        setContentView(R.layout.search_dialog);
        // Position 0,0 with LEFT and TOP gravity and a MATCH_PARENT width lays the dialog across
        // the top of the screen.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.windowAnimations = android.R.style.Animation;
        wl.gravity = Gravity.LEFT | Gravity.TOP;
        // Keeps the soft keyboard shown whenever the window gets focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (getCurrentFocus() != null)
            inputMethod.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void show() {
        // Clearing stale text before showing also clears the previous results through the text
        // watcher.
        if (searchEt.getText().length() > 0)
            searchEt.setText("");
        super.show();
    }

}
