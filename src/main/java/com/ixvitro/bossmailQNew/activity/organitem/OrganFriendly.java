/*
 * Represents a fixed parent row whose children are the domains other than the signed-in account's
 * own domain. expand reads those domains from DomainGroupCache each time it is called. It wraps
 * each one as an OrganDomain one level deeper than this row and returns them sorted by their
 * natural order. The row has no members of its own: counts are zero and checking does nothing. The
 * chat intent, head picture, sub-person list and id lists are all null, so callers get null rather
 * than empty lists from those methods.
 */
package com.ixvitro.bossmailQNew.activity.organitem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedVisibleAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganDomain;
import com.ixvitro.bossmailQNew.activity.organization.OrganParent;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.entity.Domain;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrganFriendly extends OrganParent
{
    private static final long serialVersionUID = 4039646685476098393L;

    @Override
    public long getSortLever( )
    {
        return -1;
    }
    
    @Override
    public void clickDeptItem(FeedSetVisibleAdapter adapter,FeedVisibleAdapterModel model,int position,Context context)
    {
    }

    @Override
    public boolean isEnable( )
    {
        return true;
    }
    
    @Override
    public int getAllCount( )
    {
        return 0;
    }

    @Override
    public int getOnlineCount( )
    {
        return 0;
    }

    @Override
    public int getUnableCount( )
    {
        return 0;
    }

    @Override
    public void setCheck( boolean isAllCheck )
    {
        
    }

    @Override
    public boolean isCheck( )
    {
        return false;
    }

    @Override
    public void setDeptChecked( boolean isChecked )
    {
        
    }

    @Override
    public List<Long> getAllCheckedIds( )
    {
       return null;
    }

    @Override
    public List<Long> getAllUnCheckedIds( )
    {
        return null;
    }

    @Override
    public void setCountView( TextView countTv,TextView onlineCountTv,TextView disableCountTv )
    {
        // Only the total-count view is hidden; the online and disabled count views are left as
        // they are.
        countTv.setVisibility( View.GONE );
    }

    @Override
    public List<Person> getAllSubPersons( )
    {
        return null;
    }

    @Override
    public List<IOrganItem> expand( )
    {
        List<IOrganItem> resultList=new ArrayList<IOrganItem>();
        // The current account's domain name is read at call time, so expanding again after the
        // account changes can list a different set.
        List<Domain> others=DomainGroupCache.getOtherDomainList( GlobalData.currentAccount.person.domainName );
        List<OrganDomain> subDomainList=new ArrayList<OrganDomain>();
        for(Domain domain:others)
        {
            // Children sit at lever+1; for example a row at lever 0 yields domains at lever 1,
            // which the list adapters indent by one step.
            OrganDomain subGroup=new OrganDomain(domain,lever+1);
            subDomainList.add( subGroup );
        }
        Collections.sort( subDomainList );
        resultList.addAll( subDomainList );
        return resultList;
    }

    @Override
    public Intent getChatIntent( Context context )
    {
        return null;
    }

    @Override
    public List<IOrganItem> expandOnlyDept( )
    {
        // Returns an empty list, not null, so a department-only expansion shows no children under
        // this row.
        return new ArrayList<IOrganItem>();
    }

    @Override
    public String getName( )
    {
        // The label comes from the app-wide context rather than from a caller's context.
        return GlobalData.globalContext.getString( R.string.friendly_enterprise );
    }

    @Override
    public long getId( )
    {
        // Fixed id equal to Integer.MAX_VALUE - 3, distinct from IOrganItem.ID_GROUP_DEPT and
        // ID_CUSTOM_DEPT just above it.
        return 2147483644L;
    }

    @Override
    public Bitmap getHeadPic( Context context )
    {
        return null;
    }
}
