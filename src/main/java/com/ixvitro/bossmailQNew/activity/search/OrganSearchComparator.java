/*
 * Orders search results by ascending sort level, then by sort string through
 * ZzyUtil.compareFixedString when the levels are equal.
 */
package com.ixvitro.bossmailQNew.activity.search;

import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.Comparator;

/**
 * 用于组织搜索结果的比较器
 */
public class OrganSearchComparator implements Comparator<ISearchable> {

    public OrganSearchComparator() {
    }

    @Override
    public int compare(ISearchable lhs, ISearchable rhs) {
        // Levels are compared rather than subtracted, so long values never overflow the int
        // result.
        if (lhs.getSortLever() > rhs.getSortLever()) {
            return 1;
        } else if (lhs.getSortLever() < rhs.getSortLever()) {
            return -1;
        } else {
            return ZzyUtil.compareFixedString(lhs.getSortString(), rhs.getSortString());
        }
    }
}
