/*
 * Supplies a two-page pager where page 0 holds an OrgFragment and page 1 an AllPersonFragment,
 * each created only while its field is null and then kept there. instantiateItem stores whatever
 * fragment the FragmentManager hands back, so a fragment the manager restored replaces the
 * adapter's own copy. getFragmentByPos reads those fields and falls back to getItem when a page
 * has not been built yet.
 */
package com.ixvitro.bossmailQNew.activity.organ;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

public class OrganPersonPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager fm;
	private CoreFragment orgFragment ;
    private CoreFragment allPersonFragment;

    public OrganPersonPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    /**
     * Skips the superclass call, so pages scrolled out of view are not detached and the cached
     * fragment references stay attached and usable.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment already tagged in the manager for this position and
        // calls getItem only when none exists.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            orgFragment = (CoreFragment) item;
        } else if (position == 1) {
            allPersonFragment = (CoreFragment) item;
        }
        return item;
    }

    @Override
    public Fragment getItem(int position) {
        CoreFragment fragment = null;
        Log.e("pageradapter", "getItem:"+position);
        switch (position) {
            case 0:
            	if(orgFragment == null){
            		orgFragment = new OrgFragment();
            	}
                fragment = orgFragment;
                break;
            case 1:
            	if(allPersonFragment == null){
            		allPersonFragment = new AllPersonFragment();
            	}
                fragment = allPersonFragment;
                break;
            default:
                break;
        }
        // Both pages receive the same argument, index 1.
        Bundle bundle = new Bundle();
        bundle.putInt("index", 1);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
    public CoreFragment getFragmentByPos(int position){
    	CoreFragment fragment = null;
    	switch (position) {
        case 0:
        	fragment = orgFragment;
            break;
        case 1:
        	fragment = allPersonFragment;
            break;
        default:
            break;
    }
    	return fragment == null ? (CoreFragment)getItem(position) : fragment;
    }
}
