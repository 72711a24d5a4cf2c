/*
 * Reads one custom group record from a sequential byte parser into customGroup and state. The
 * fields must be read in this fixed order. Only a normal-state record carries the group body after
 * the four header values.
 */
package com.ixvitro.bossmailQNew.data.parser;

import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class CustomGroupParser {
    public static short NORMAL_STATE = 0;
    public static short DELETED_STATE = 1;
    
    public CustomGroup customGroup = new CustomGroup();
    public short state;
    
    public void convertFromByte(DataParser dp) throws ConvertDataException {
         customGroup.sId = dp.parseLong();
         customGroup.clientTime = dp.parseLong();
         // Any state other than NORMAL_STATE leaves orderId, chatId, name, member and allCount
         // unread and unset.
         state = dp.parseShort();
         customGroup.updateTime = dp.parseLong();
         if (state == NORMAL_STATE) {
             customGroup.orderId = dp.parseLong();
             customGroup.chatId = dp.parseLong();
             customGroup.name = dp.parseString();
             customGroup.member = dp.parseString();
             if (customGroup.member != null && customGroup.member.length() > 0) {
                 String[] arrays = customGroup.member.split(",");
                 // allCount is the number of comma-separated entries, so "12,34,56" gives 3.
                 customGroup.allCount = arrays.length;
             } else {
                 customGroup.allCount = 0;
             }
         }
    }

    @Override
    public String toString() {
        return "CustomGroupParser [customGroup=" + customGroup + ", state="
                + state + "]";
    }
    
}
