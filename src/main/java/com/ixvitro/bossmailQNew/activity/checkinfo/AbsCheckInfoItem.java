/*
 * Base class for one entry in the review-information list. It wraps an Information record and
 * resolves the applicant's Person from PersonCache by applyid. If the applicant is not cached, it
 * builds a placeholder Person for that id, so subclasses can always read person. Subclasses supply
 * the type, title, name, content, avatar, secondary text, state label and the Intent opened on
 * click.
 */
package com.ixvitro.bossmailQNew.activity.checkinfo;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Information;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public abstract class AbsCheckInfoItem implements Serializable{
    private static final long serialVersionUID = -6582102824950056321L;
    
    //审核信息
    protected Information checkInfo;

    //对应人
    protected Person person;
    
    public AbsCheckInfoItem(Information information)
    {
        this.checkInfo = information;
        
        // The placeholder keeps the applyid, so later lookups and intents still carry the
        // applicant's id even when no cached record exists.
        person = PersonCache.getPersonById(information.applyid);
        if(person == null)
        {
            person = new Person();
            person.initUnExistPerson(information.applyid);
        }
    }
    
    public Information getCheckInfo()
    {
        return checkInfo;
    }
    
    public Person getPerson()
    {
        return person;
    }

    public int getState()
    {
        return checkInfo.state;
    }

    public int getInfoType()
    {
        return checkInfo.infotype;
    }
    
    /**获取时间字符串*/
    public String getTime()
    {
        if (DateUtil.DateToString(new Date(checkInfo.applytime)).compareTo(DateUtil.getNow()) != 0) {
            return DateUtil.getLongTime(checkInfo.applytime).substring(0, 16);
        } else {
            return DateUtil.DateToString2(new Date(checkInfo.applytime));
        }
    }
    
    /** 获取信息类型*/
    public abstract int getType();

    /**获取具体的信息内容*/
    public abstract SpannableString getApplyContent();
    
    /**获取标题*/
    public abstract String getTitleName();
    
    /**获取被审核对象Name*/
    public abstract String getName();
    
    /**获取HeadPic*/
    public abstract void getHeadPic(Context context,ImageView headImage);
    
    /**子内容*/
    public abstract void getSecContent(TextView secContent);
    
    /**获取最右边的提示内容*/
    public abstract void setStateTv(TextView stateTv);
    
    /**
     * 获取跳转链接
     */
    public abstract Intent getItemIntent(Context context);
}
