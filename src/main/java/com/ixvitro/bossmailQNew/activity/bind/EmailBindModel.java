/*
 * Builds signed POST parameters for binding or unbinding an email address on the current account,
 * checks an address's format, and turns server result codes into localized messages. bind and
 * unBind take identity from GlobalData.currentAccount through getPersonId and getOrgId, build the
 * map with a pcode and an ochecksum digest, and pass it to HttpUtil.requestWithPost with a
 * request-type number (3 or 5). code2Str reads resources from GlobalData.globalContext, and on
 * either "already bound" code it clears the pending email stored in SystemSetting.
 */
package com.ixvitro.bossmailQNew.activity.bind;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.HttpUtil;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class EmailBindModel {
    /**
     * Both URLs are computed once, when the class is initialized, so a later change in what
     * ZzyUtil returns does not reach them.
     */
    public static final String BIND_URL= "http://" + ZzyUtil.getPhpInterfaceUrl("") + "/api/account/bindEmail";
    public static final String UNBIND_URL = "http://" + ZzyUtil.getPhpInterfaceUrl("") + "/api/account/unbindEmail";
    public static final int SUCCESS = 0;
    public static final int BIND_EMAIL_REPEAT = 2000;
    public static final int BIND_EMAIL_HAS_BIND = 2001;
    private static Logger logger = Logger.getLogger("");

    /**
     * pcode is MD5 of MD5(personId) joined with the account's stored MD5 password. ochecksum is
     * MD5 of a fixed prefix plus every other parameter as key=value, in alphabetical key order, so
     * adding or renaming a key means changing both the map and this string.
     * GlobalData.currentAccount must be set first.
     */
    public static HashMap<String,String> parseToGetEmailParam(String email) {
        String personId = getPersonId();
        String orgId = getOrgId();
        logger.debug("parseToGetTelParam():"+personId+"<>"+orgId);
        HashMap<String, String> map = new HashMap<String, String>();
        String pcode = MD5.md5( MD5.md5(personId) + GlobalData.currentAccount.getMD5Password());
        map.put("email",email);
        map.put("id","zim");
        map.put("org_id",orgId);
        map.put("ochecksum",MD5.md5("CHECKSUM_SALT_PLACEHOLDER&email="+email+"&id=zim&org_id="+orgId+"&pcode="+pcode+"&user_id="+personId));
        map.put("pcode",pcode);
        map.put("user_id", personId);
        return map;
    }

    /**
     * The text before the last "@", so "u1@org9" gives "u1"; with no "@" lastIndexOf is -1 and
     * substring throws StringIndexOutOfBoundsException.
     */
    private static String getPersonId() {
        String singleName = GlobalData.currentAccount.singleName;
        return singleName.substring(0, singleName.lastIndexOf("@"));
    }

    /**
     * The text after the first "@", so "u1@org9" gives "org9"; with no "@" indexOf is -1 and the
     * whole name comes back.
     */
    private static String getOrgId() {
        String singleName = GlobalData.currentAccount.singleName;
        return singleName.substring(singleName.indexOf("@") + 1);
    }


    /**
     * Same signing as the one-argument version but with no email key, so the checksum string also
     * drops the email pair; unBind uses it.
     */
    public static HashMap<String,String> parseToGetEmailParam() {
        String personId = getPersonId();
        String orgId = getOrgId();
        logger.debug("parseToGetTelParam():"+personId+"<>"+orgId);
        HashMap<String, String> map = new HashMap<String, String>();
        String pcode = MD5.md5( MD5.md5(personId) + GlobalData.currentAccount.getMD5Password());
        map.put("id","zim");
        map.put("org_id",orgId);
        map.put("ochecksum",MD5.md5("CHECKSUM_SALT_PLACEHOLDER&id=zim&org_id="+orgId+"&pcode="+pcode+"&user_id="+personId));
        map.put("pcode",pcode);
        map.put("user_id", personId);
        return map;
    }

    /**
     * Any code without a case keeps the generic bind_error text. For SUCCESS, only requestType 5,
     * the type unBind sends, selects the unbind message.
     */
    public static String code2Str(int code,int requestType) {
        String str = GlobalData.globalContext.getResources().getString(R.string.bind_error);
        switch (code) {
            case SUCCESS:
                if(requestType == 5){
                    str = GlobalData.globalContext.getResources().getString(R.string.unbind_tel_success);
                }else {
                    str = GlobalData.globalContext.getResources().getString(R.string.bind_email_send_succ);
                }
                break;
            case BIND_EMAIL_REPEAT:
                str = GlobalData.globalContext.getResources().getString(R.string.bind_email_repeat);
                SystemSetting.getInstance().setLastEmailToBind(null);
                break;
            case BIND_EMAIL_HAS_BIND:
                str = GlobalData.globalContext.getResources().getString(R.string.bind_email_has_bind);
                SystemSetting.getInstance().setLastEmailToBind(null);
                break;
        }
        return str;
    }

    /**
     * Returns false at the first rule that fails, in this order: fewer than 6 characters, one of @
     * . - _ at either end, not exactly one "@", "@" within the last 4 characters, "." right after
     * "@", a character other than a letter, digit or .@-_, then the domain checks.
     * Character.isLetter also accepts non-ASCII letters. A null email throws at length().
     */
    public static boolean validateEmail(String email) {
        int len = email.length();
        if (len < 6) {
            System.out.println("少于6个字符");
            return false;
        }
        String indexStr = "@.-_";
        if(indexStr.contains(""+email.charAt(0)) || indexStr.contains(""+email.charAt(email.length()-1))){
            System.out.println("4个符号 @.-_不能出现在邮箱的头尾");
            return false;
        }
        int at = email.indexOf("@");
        String[] s = email.split("@");
        if (at == -1 || at == 0 || at == email.length() - 1) {
            System.out.println("不存在@");
            return false;
        } else if (s.length != 2) {
            System.out.println("如果邮箱不是xxx@xxx格式,即不能存在两个'@'字符");
            return false;
        } else if (len - at <= 4) {
            System.out.println("字符'@'不能在倒数4位之内");
            return false;
        } else if (email.substring(at + 1, at + 2).equals(".")) {
            System.out.println("字符'@'之后不能为字符'.'");
            return false;
        } else {
            for (int i = 0; i < email.length(); i++) {
                char c = email.charAt(i);
                System.out.println(""+c);
                if (!Character.isLetter(c) && !Character.isDigit(c)&&!".@-_".contains(""+c)) {
                    System.out.println("只能包含数字、字母和4个符号：.@-_"+Character.isDigit(c));
                    return false;
                }
            }
        }
        int dot = s[1].indexOf(".");
        if (dot == -1 || dot == 0 || dot == email.length() - 1) {
            System.out.println("没有.字符");
            return false;
        } else if (s[1].length() - dot <= 2) {
            System.out.println("字符'.'不能在倒数2位之内");
            return false;
        } else {
            return true;
        }
    }

    public static BindResponse bind(String email) {
        return HttpUtil.requestWithPost(3,BIND_URL, parseToGetEmailParam(email));
    }

    public static BindResponse unBind(){
        return HttpUtil.requestWithPost(5,UNBIND_URL,parseToGetEmailParam());
    }

}
