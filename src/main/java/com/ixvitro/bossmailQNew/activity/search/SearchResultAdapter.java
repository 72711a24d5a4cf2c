/*
 * Base list adapter that filters a source list of ISearchable items by keyword into a result list
 * sorted by the shared comparator. Subclasses supply getView and getItemId.
 */
package com.ixvitro.bossmailQNew.activity.search;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class SearchResultAdapter extends BaseAdapter {
    /**
     * The comparator is static and shared with SearchAllResultAdapter, so replacing it changes the
     * ordering for every adapter.
     */
    public static Comparator<ISearchable> comparator = new OrganSearchComparator();

    protected List sourceList;
    protected List resultList;
    protected Context context;

    /**
     * 构造函数
     *
     * @param sourceList 搜索源
     * @param context    构造的上下文
     */
    @SuppressWarnings("unchecked")
    public SearchResultAdapter(List sourceList, Context context) {
        this.context = context;
        this.sourceList = sourceList;
        resultList = new ArrayList();

    }

    public SearchResultAdapter() {
        resultList = new ArrayList();
    }

    /**
     * 根据关键字，添加数据源
     *
     * @param key 词语
     */
    @SuppressWarnings("unchecked")
    public void search(String key) {
        // Results are rebuilt from scratch on each call. sourceList must be set and hold only
        // ISearchable items, and callers must call notifyDataSetChanged afterwards, as
        // SearchResultDialog does.
        resultList.clear();
        for (ISearchable s : (List<ISearchable>) sourceList) {
            if (s.search(key)) {
                resultList.add(s);
            }
        }
        Collections.sort(resultList, comparator);
    }

    /** 清空结果 */
    public void clearResult() {
        resultList.clear();
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }
}
