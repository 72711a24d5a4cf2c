/*
 * Supplies the text that TestActivity shows in its text view. Every SinglePicMessage returned by
 * SinglePicMessageDB.getAllItem is rendered through getTestString, and each entry is followed by a
 * newline. An empty list gives an empty string.
 */
package com.ixvitro.bossmailQNew.test;

import com.ixvitro.bossmailQNew.data.entity.SinglePicMessage;
import com.ixvitro.bossmailQNew.database.SinglePicMessageDB;

import java.util.Iterator;
import java.util.List;

public class BQTeamMsgTestActivity extends TestActivity
{

    @Override
    protected String getShowText()
    {
        List<SinglePicMessage> mList = new SinglePicMessageDB().getAllItem();
        StringBuilder mBuilder = new StringBuilder();
        Iterator iterator = mList.iterator();
        while (iterator.hasNext())
        {
            mBuilder.append(((SinglePicMessage) iterator.next()).getTestString() + "\n");
        }

        return mBuilder.toString();
    }
}
