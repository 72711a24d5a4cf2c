/*
 * Holds the flat, ordered list behind the visibility tree, where each item's lever is its depth
 * and a department's shown descendants follow it directly. Expanding splices a department's
 * children in after it, and collapsing removes the deeper run that follows it, so both keep that
 * order. Lookups scan the list linearly by id, position or depth. The list is held by reference,
 * so edits here also change the caller's list.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganDept;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;

import java.util.Iterator;
import java.util.List;

public class FeedVisibleAdapterModel {
    private List<IOrganItem> itemList;

    public FeedVisibleAdapterModel(List<IOrganItem> list) {
        this.itemList = list;
    }

    public int getSize() {
        return itemList.size();
    }

    public List<IOrganItem> getItemList() {
        return itemList;
    }

    public void extendDept(int position) {
        IOrganItem item = itemList.get(position);
        OrganParent dept = (OrganParent) item;
        List<IOrganItem> childList = dept.expandOnlyDept();
        // The children go directly after the parent, so their order in the list is their order on
        // screen.
        itemList.addAll(position + 1, childList);
        item.isExtended = true;
    }

    public void collapse(int pos) {
        int size = itemList.size();
        IOrganItem i = itemList.get(pos);

        int lever = i.lever;
        // Stops at the first item no deeper than the collapsed one. Example: lever 0 at pos 2,
        // followed by levers 1, 2, 1, 0, removes three items and keeps the lever-0 one. Index and
        // size drop after each removal so that the item shifted into pos is checked next.
        while (++pos < size) {
            IOrganItem child = itemList.get(pos);
            if (child.lever > lever) {
                itemList.remove(pos);
                pos--;
                size--;
            } else {
                break;
            }

        }
        i.isExtended = false;
    }

    /**
     * Returns the nearest earlier item whose lever is smaller; null for a top-level item or when
     * the id is absent.
     */
    public OrganParent getParent(IOrganItem item) {
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            IOrganItem curItem = itemList.get(i);
            if (curItem.getId() == item.getId()) {
                if (curItem.lever == 0) {
                    return null;
                }

                // walks back with the outer index itself
                for (; i >= 0; i--) {
                    IOrganItem tempItem = itemList.get(i);
                    if (tempItem.lever < curItem.lever) {
                        return (OrganParent) tempItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * For an expanded type-1 department with this id, returns a view of the list from its first
     * direct type-0 child up to the first later item at its own level or above, or to the end.
     * Deeper items and items of other types can lie in between. The result is a subList backed by
     * itemList, so later changes to the list affect it; when no child is found, the result is an
     * empty view.
     */
    public List<IOrganItem> getAllChildList(long deptId) {
        int size = itemList.size();
        int start = -1;
        int end = -1;
        for (int i = 0; i < size; i++) {
            IOrganItem item = itemList.get(i);
            if (item.getId() == deptId && item.getType() == 1 && item.isExtended) {// 是已经展开成员的部门
                int lever = item.lever;
                for (int k = i + 1; k < size; k++) {
                    IOrganItem curItem = itemList.get(k);
                    int dif = curItem.lever - lever;
                    if (dif == 1 && curItem.getType() == 0) {
                        if (start == -1) {
                            start = k;
                        }
                    } else {// 结束
                        if (dif < 1) {
                            end = k;
                            break;
                        }
                    }
                }
            }
        }
        if (start == -1) {
            return itemList.subList(0, 0);
        }
        if (end == -1) {
            end = size;
        }
        return itemList.subList(start, end);
    }

    public IOrganItem getItemById(int id) {
        Iterator<IOrganItem> iterator = itemList.iterator();
        while (iterator.hasNext()) {
            IOrganItem item = iterator.next();
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public IOrganItem getItemByPersonId(long id) {
        Iterator<IOrganItem> iterator = itemList.iterator();
        while (iterator.hasNext()) {
            IOrganItem item = iterator.next();
            // Only type-1 items are checked, compared by getId against the given id.
            if (item.getType() == 1) {
                if (((OrganDept) item).getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    public int getItemPos(int id) {
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            IOrganItem localItem = itemList.get(i);
            if (localItem.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public void addItem(IOrganItem item) {
        // An item whose id is already present is skipped; the id is narrowed to int for the
        // lookup.
        if (getItemById((int) item.getId()) == null) {
            itemList.add(item);
        }
    }

    public void addAll(List<IOrganItem> list) {
        itemList.addAll(list);
    }

    /**
     * Removes only the first department whose total count is zero, collapsing it first so its
     * shown descendants go with it; call again to remove more.
     */
    public void removeZeroCountDept() {
        IOrganItem organItem;
        int size = itemList.size();
        for (int i = 0; i < size; i++) {
            organItem = itemList.get(i);
            if (organItem.getType() == 1) {
                OrganParent organDept = (OrganParent) organItem;
                if (organDept.getAllCount() == 0) {
                    if (organDept.isExtended) {
                        collapse(i);
                    }
                    // After collapse, position i still holds the department, since only the items
                    // after it were removed.
                    removeItem(i);
                    return;
                }
            }
        }
    }

    public void removeItem(int position) {
        if (position > -1 && position < itemList.size()) {
            IOrganItem item = getItem(position);
            // Removal by object drops the first element equal to it, searching from the start of
            // the list.
            itemList.remove(item);
        }
    }

    public IOrganItem getItem(int position) {
        return itemList.get(position);
    }

    public void setItemList(List<IOrganItem> list) {
        itemList = list;
    }
}
