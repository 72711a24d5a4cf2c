/*
 * Keeps a process-wide, lazily created list of announcement listeners, each held through a
 * WeakReference wrapper. Callers register with addIAfficheNotify. Each notify method walks the
 * list in registration order and forwards the event to every listener whose reference still
 * resolves. Cleared entries are skipped but stay in the list, since nothing here prunes them.
 */
package com.ixvitro.bossmailQNew.activity.affiche;

import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.AfficheAttach;
import com.ixvitro.bossmailQNew.javaapi.WeakReference;

import java.util.ArrayList;
import java.util.List;

public class AfficheNotify {

	private static AfficheNotify afficheNotify;

	private List<WeakReference<IAfficheNotify>> iAfficheNotifys = new ArrayList<WeakReference<IAfficheNotify>>();

	public static AfficheNotify getInstance() {
		if (afficheNotify == null) {
			afficheNotify = new AfficheNotify();
		}
		return afficheNotify;
	}

	public void addIAfficheNotify(IAfficheNotify iAfficheNotify) {
		iAfficheNotifys.add(new WeakReference<IAfficheNotify>(iAfficheNotify));
	}
	
	public void removeIAfficheNotify(IAfficheNotify iAfficheNotify) {
		iAfficheNotifys.remove(new WeakReference<IAfficheNotify>(iAfficheNotify));
	}

	/**
	 * Both lists go to every live listener as the same objects, so a listener that changes them
	 * changes what later listeners see.
	 */
	public void notifyAddAndDelAffiches(List<Affiche> addAffiches, List<Long> delAfficheIds) {
		for (WeakReference<IAfficheNotify> iAfficheNotifyReference : iAfficheNotifys) {
			IAfficheNotify iAfficheNotify = iAfficheNotifyReference.get();
			if (iAfficheNotify != null) {
				iAfficheNotify.notifyAddAndDelAffiches(addAffiches, delAfficheIds);
			}
		}
	}

	/**
	 * Uses the same delivery rule as notifyAddAndDelAffiches, for a single attachment.
	 */
	public void notifyAttachDown(AfficheAttach afficheAttach) {
		for (WeakReference<IAfficheNotify> iAfficheNotifyReference : iAfficheNotifys) {
			IAfficheNotify iAfficheNotify = iAfficheNotifyReference.get();
			if (iAfficheNotify != null) {
				iAfficheNotify.notifyAttachDown(afficheAttach);
			}
		}
	}
	
	public interface IAfficheNotify {
		void notifyAddAndDelAffiches(List<Affiche> addAffiches, List<Long> delAfficheIds);
		void notifyAttachDown(AfficheAttach afficheAttach);
	}
}
