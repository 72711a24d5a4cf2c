/*
 * Collects person ids under a lock on idList; sendRequest then sends one ContactSingleManager
 * request per id and empties the list. The instance is created lazily on the first getInstance
 * call.
 */
package com.ixvitro.bossmailQNew.manage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 获取空人
 * 
 */
public class GetEmptyPersonManager {

	private List<Long> idList = new ArrayList<Long>();
	private static GetEmptyPersonManager manager;

	public static GetEmptyPersonManager getInstance() {
		if (manager == null) {
			manager = new GetEmptyPersonManager();
		}

		return manager;
	}

	public void addEmptyPersonId(long id) {
		synchronized (idList) {
			idList.add(id);
		}
	}

	public void addEmptyPersonIds(List<Long> ids) {
		synchronized (idList) {
			idList.addAll(ids);
		}
	}

	public void sendRequest() throws IOException {
		ContactSingleManager csm = new ContactSingleManager();
		synchronized (idList) {
			for (Long id : idList) {
				csm.sendRequest(id);
			}
			// Cleared only after every send succeeds; if a send throws, all ids stay queued for
			// the next call.
			idList.clear();
		}
	}
}
