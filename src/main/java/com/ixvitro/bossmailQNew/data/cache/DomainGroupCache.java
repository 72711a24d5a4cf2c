/*
 * Keeps the mail domains loaded from the database and answers lookups by id or name, plus
 * questions about the current account's own domain. updateData reconciles a fresh domain list
 * against the cache. Domains missing from the new list are dropped along with their people, new
 * ones are added with their people restored and counted, and changed show names are copied. The
 * three change lists are then written to the database. domainList stays null until initData runs,
 * and the other methods lock on it, so initData must come first.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.DomainDB;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DomainGroupCache {
	private static final Logger logger = Logger.getLogger(DomainGroupCache.class);
	private static List<Domain> domainList;
	
	public static List<Domain> getDomainList() {
		return domainList;
	}

	public static void initData() {
		logger.info("initData");
		domainList = new DomainDB().findAllDomain();
		logger.info("domain size:"+domainList.size());
		
	}
	/**
	 * An empty cache takes every domain as an insert. The database write happens after the lock is
	 * released and, unlike in DepartmentCache, on the caller's thread.
	 */
	public static void updateData(List<Domain> domains) {
		final List<Domain> delList = new ArrayList<Domain>();
		final List<Domain> updateList = new ArrayList<Domain>();	
		final List<Domain> insertList = new ArrayList<Domain>();
		DomainDB domainDB = new DomainDB();
		synchronized (domainList) {
			if (domainList.size() > 0) {
				deleteLocalDomain(delList, domains, domainDB);
				updateLocalDomain(updateList, insertList, domains, domainDB);
			} else {
				for (Domain domain : domains) {
					domainList.add(domain);
					insertList.add(domain);
				}
			}
		}
		domainDB.updateDomainList(delList, updateList, insertList);
		logger.info("update domain size; " + domains.size());
	}
	public static void clearCheckDomain() {
		synchronized (domainList) {
			for (Domain domain : domainList) {
				domain.isCheck = false;
				domain.isEnable = true;
				domain.unEnableCount = 0;
				domain.checkCount = 0;
			}
		}
	}
	public static Domain getDomainById(long id) {
		synchronized (domainList) {
			for (Domain domain : domainList) {
				if (domain.id == id) {
					return domain;
				}
			}
		}
		return null;
	}
	public static List<Domain> getOtherDomainList(String name) {
		List<Domain> list = new ArrayList<Domain>();
		synchronized (domainList) {
			for (Domain domain : domainList) {
				if (!domain.name.equals(name)) {
					list.add(domain);
				}
			}
		}
		return list;
	}

	/**
	 * Matches domains by name; each cached domain absent from the new list is removed together
	 * with its people. Stepping i back keeps the loop on the element that shifted into slot i.
	 */
	private static void deleteLocalDomain(List<Domain> delList,
			List<Domain> domains, DomainDB domainDB) {
		boolean exist;
		synchronized (domainList) {
			for (int i = 0; i < domainList.size(); i++) {
				exist = false;
				for (Domain domain : domains) {
					if (domain.name.equals(domainList.get(i).name)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					Domain domain = domainList.get(i);
					delList.add(domain);
					PersonCache.deletePersonByDomainName(domain.name);
					domainList.remove(domain);
					i--;
				}
			}
		}
	}

	/**
	 * A new name adds the domain, sets isHaveOtherDomain, restores its people, takes allCount from
	 * PersonCache and resets the person delete time to 0. For known names only showName is
	 * compared, and the cached object is the one queued for update.
	 */
	private static void updateLocalDomain(List<Domain> updateList, List<Domain> insertList,
			List<Domain> domains, DomainDB domainDB) {
		synchronized (domainList) {
			for (Domain domain : domains) {
				Domain srcDomain = getDomainByName(domain.name);
				if (srcDomain == null) {
					domainList.add(domain);
					insertList.add(domain);
					GlobalData.isHaveOtherDomain = true;
					PersonCache.recoverPersonByDomainName(domain.name);
					domain.allCount = PersonCache.getPersonsCountByDomain(domain.name);
					SystemSetting.getInstance().setPersonDeleteTime(0);
				} else if (!srcDomain.showName.equals(domain.showName)) {
					srcDomain.showName = domain.showName;
					updateList.add(srcDomain);
				}
			}
		}
	}
	public static Domain getDomainByName(String name) {
		synchronized (domainList) {
			for (Domain domain : domainList) {
				if (domain.name.equals(name)) {
					return domain;
				}
			}
		}
		return null;
	}
	public static boolean isInDomain(String name) {
		synchronized (domainList) {
			for (Domain domain : domainList) {
				if (domain.name.equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Returns false when the current account's domain is not in the list.
	 */
	public static boolean isSelfDomainCheck() {
		synchronized (domainList) {
			for (Domain domain : domainList) {
				if (domain.name.equals(GlobalData.currentAccount.person.domainName)) {
					return domain.isCheck;
				}
			}
		}
		return false;
	}

	/**
	 * Called by DepartmentCache.initDeptPerson before it recounts people.
	 */
	public static void resetDomainPersonCount() {
		synchronized (domainList) {
			for (Domain domain : domainList) {
				domain.allCount = 0;
				domain.onlineCount = 0;
			}
		}
	}
	public static void resetDomainOnlineCount() {
		synchronized (domainList) {
			for (Domain domain : domainList) {
				domain.onlineCount =0;
			}
		}
	}
}
