/*
 * Abstract holder for an organization item list that subclasses fill in initData. Both
 * constructors set the account and call initData, so it runs before any subclass field
 * initializers. Sorting keeps the tree order intact and only reorders runs of person rows: the
 * top-level persons, and the direct persons of each expanded department. Collections.sort on a
 * subList writes the new order back into organList.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.Collections;
import java.util.List;

public abstract class StructData
{
	protected List<IOrganItem> organList;
	protected int organSelection = 0;
	protected Account account;
	protected boolean isShowAll=true;
	public StructData()
	{
		account = GlobalData.currentAccount;
		initData();
	}
	public StructData(boolean isShowAll)
	{
		this.isShowAll=isShowAll;
		account = GlobalData.currentAccount;
		initData();
	}
	public abstract void initData();
	public void addItem(IOrganItem item)
	{
		// Items with an id already present are not added again.
		if (this.getItemById(item.getId()) == null)
		{
			organList.add(item);
		}
	}

	public void removeItem(int id)
	{
		IOrganItem item = getItemById(id);
		if (item != null)
		{
			organList.remove(item);
		}
	}

	public List<IOrganItem> getStructList()
	{
		return organList;
	}

	public int getStructSelection()
	{
		return organSelection;
	}

	public void setStructSelection(int selection)
	{
		this.organSelection = selection;
	}


	public List<IOrganItem> search(String str)
	{
		return PersonCache.searchAll(str);
	}
	/**
	 * Sorts top-level persons first, then the direct persons of every expanded department.
	 */
	public void sortAll()
	{
		this.sort(0l);
		int length = organList.size();
		for (int i = 0; i < length; i++)
		{
			IOrganItem dept = organList.get(i);
			if (dept.getType() == IOrganItem.TYPE_DEPT && dept.isExtended)
			{
				this.sort(dept.getId());
			}
		}
	}
	/**
	 * Everything from the first top-level person to the end of the list is sorted, including any
	 * rows that follow it.
	 */
	public void sortHeadPerson()
	{
		int length = organList.size();
		int startPos = -1;
		for (int i = 0; i < length; i++)
		{
			IOrganItem headItem = organList.get(i);
			if (headItem.getType() == IOrganItem.TYPE_PERSON && headItem.lever == 0)
			{
				startPos = i;
				break;
			}
		}
		int endPos = -1;
		if (startPos == -1)
		{
			return;
		}else {
			endPos = length;
		}
		if (endPos == -1 || startPos > endPos)
		{
			return;
		}
		List<IOrganItem> sublist = organList.subList(startPos, endPos);
		Collections.sort(sublist);
	}
	/**
	 * Re-sorts the person's department, or the top-level persons when deptId is 0, but only if the
	 * person's id is in the list.
	 */
	public void changeState(Person person)
	{
		if (this.getItemById(person.personId)!=null)
		{
			this.sort(person.deptId);
		}
	}

	/**
	 * Example: an expanded department with lever 1 at index 4, followed by levers 2 (dept), 2
	 * (person), 2 (person), 1, gives startPos 6 and endPos 8, so rows 6 and 7 are sorted. A
	 * department with no direct persons is left as is.
	 */
	private void sort(long deptId)
	{
		if (deptId == 0l)
		{
			this.sortHeadPerson();
			return;
		}
		int pos = -1;
		int startPos = -1;
		int endPos = -1;
		int length = organList.size();
		for (int i = 0; i < length; i++)
		{
			IOrganItem dept = organList.get(i);
			if (dept.getId() == deptId && dept.getType() == IOrganItem.TYPE_DEPT && dept.isExtended)
			{
				pos = i;
				int lever = dept.lever;
				for (int j = pos + 1; j < length; j++)
				{
					IOrganItem item = organList.get(j);
					int subL = item.lever - lever;
					if (subL == 1 && item.getType() == IOrganItem.TYPE_PERSON)
					{
						if (startPos == -1)
						{
							startPos = j;
						}
					}else if(subL < 1)
					{
						 endPos = j;
						 break;
					}
				}
			}
		}
		if (startPos == -1)
		{
			return;
		}else if(endPos == -1){
			endPos = length;
		}
		List<IOrganItem> sublist = organList.subList(startPos, endPos);
		Collections.sort(sublist);
	}
	/**
	 * Linear search over every item type.
	 */
	public IOrganItem getItemById(long id)
	{

		for (IOrganItem dept : organList)
		{
			if (dept.getId() == id)
			{
				return dept;
			}
		}
		return null;
	}
}
