/*
 * Builds signed POST parameters for the phone-binding flow, checks a mobile number's format, and
 * turns server result codes into localized messages. bindForAuthCode posts the number to BIND_URL
 * and bindWithAuthCode posts the number with its auth code to the check endpoint. unBind posts
 * identity only, and the three use request types 0, 1 and 2. Every parameter builder takes
 * personId and orgId from GlobalData.currentAccount.singleName and signs with the same pcode and
 * ochecksum scheme, so currentAccount must be set before any call.
 */
package com.ixvitro.bossmailQNew.activity.bind;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.HttpUtil;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class TelBindModel {
    /**
     * These URLs are built once, at class initialization, from whatever ZzyUtil returns at that
     * moment.
     */
    public static final String BIND_URL= "http://" + ZzyUtil.getPhpInterfaceUrl("") + "/api/account/bindMobile";
    public static final String UNBIND_URL = "http://" + ZzyUtil.getPhpInterfaceUrl("") + "/api/account/unbindMobile";
    public static final String BIND_WITH_AUTHCODE_URL = "http://" + ZzyUtil.getPhpInterfaceUrl("") + "/api/account/checkSmsAuthCode";

    public static final int SUCCESS = 0;
    public static final int TEL_AUTH_CODE_OVER_THREE = 2007;
    public static final int TEL_AUTH_CODE_LENGTH_ERROR = 2008;
    public static final int TEL_AUTH_CODE_ERROR = 2009;
    public static final int TEL_AUTH_CODE_OVER_DATE = 2010;
    public static final int BIND_TEL_HAS_BINDED = 2002;
    public static final int BIND_TEL_REPEAT = 2003;
    private static Logger logger = Logger.getLogger("");

    /**
     * ochecksum is MD5 of a fixed prefix plus the other parameters as key=value pairs in
     * alphabetical key order: id, mobile, org_id, pcode, user_id. A new parameter must go into the
     * map and into this string at its sorted position.
     */
    public static HashMap<String,String> parseToGetTelParam(String tel) {
        String personId = getPersonId();
        String orgId = getOrgId();
        logger.debug("parseToGetTelParam():"+personId+"<>"+orgId);
        HashMap<String, String> map = new HashMap<String, String>();
        String pcode = MD5.md5( MD5.md5(personId) + GlobalData.currentAccount.getMD5Password());
        map.put("id","zim");
        map.put("mobile",tel);
        map.put("org_id",orgId);
        map.put("ochecksum",MD5.md5("CHECKSUM_SALT_PLACEHOLDER&id=zim&mobile="+tel+"&org_id="+orgId+"&pcode="+pcode+"&user_id="+personId));
        map.put("pcode",pcode);
        map.put("user_id", personId);
        return map;
    }

    /**
     * Splits singleName at "@": the person part comes before the last "@" and the org part after
     * the first, so "u1@org9" gives "u1" and "org9". A name with no "@" makes this substring
     * throw.
     */
    private static String getPersonId() {
        String singleName = GlobalData.currentAccount.singleName;
        return singleName.substring(0, singleName.lastIndexOf("@"));
    }

    private static String getOrgId() {
        String singleName = GlobalData.currentAccount.singleName;
        return singleName.substring(singleName.indexOf("@") + 1);
    }


    /**
     * The identity-only variant that unBind sends; mobile is left out of both the map and the
     * checksum.
     */
    public static HashMap<String,String> parseToGetTelParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        String personId = getPersonId();
        String orgId = getOrgId();
        logger.debug("parseToGetTelParam():"+personId+"<>"+orgId);
        String pcode = MD5.md5( MD5.md5(personId) + GlobalData.currentAccount.getMD5Password());
        map.put("id","zim");
        map.put("org_id",orgId);
        map.put("ochecksum",MD5.md5("CHECKSUM_SALT_PLACEHOLDER&id=zim&org_id="+orgId+"&pcode="+pcode+"&user_id="+personId));
        map.put("pcode",pcode);
        map.put("user_id", personId);
        return map;
    }

    public static BindResponse bindForAuthCode(String tel) {
        logger.error(BIND_URL);
        return HttpUtil.requestWithPost(0,BIND_URL, parseToGetTelParam(tel));
    }

    /**
     * auth_code sorts before every other key, so it leads the checksum string.
     */
    public static HashMap<String,String> parseToGetTelAuthCodeParam(String authCode,String tel) {
        HashMap<String, String> map = new HashMap<String, String>();
        String personId = getPersonId();
        String orgId = getOrgId();
        logger.debug("parseToGetTelParam():"+personId+"<>"+orgId);
        String pcode = MD5.md5( MD5.md5(personId) + GlobalData.currentAccount.getMD5Password());
        map.put("auth_code",authCode);
        map.put("id","zim");
        map.put("mobile",tel);
        map.put("org_id",orgId);
        map.put("ochecksum",MD5.md5("CHECKSUM_SALT_PLACEHOLDER&auth_code="+authCode+"&id=zim&mobile="+tel+"&org_id="+orgId+"&pcode="+pcode+"&user_id="+personId));
        map.put("pcode",pcode);
        map.put("user_id", personId);
        return map;
    }

    /**
     * Codes with no case, such as TEL_AUTH_CODE_LENGTH_ERROR, keep the generic bind_error text.
     * SUCCESS shows the unbind message only when requestType is 5. Unlike the email version, no
     * SystemSetting state is changed here.
     */
    public static String code2Str(int code,int requestType) {
        String str = GlobalData.globalContext.getResources().getString(R.string.bind_error);
        switch (code) {
            case SUCCESS:
                if(requestType == 5){
                    str = GlobalData.globalContext.getResources().getString(R.string.unbind_tel_success);
                }else {
                    str = GlobalData.globalContext.getResources().getString(R.string.bind_tel_success);
                }
                break;
            case TEL_AUTH_CODE_OVER_THREE:
                str = GlobalData.globalContext.getResources().getString(R.string.auth_code_over);
                break;
            case TEL_AUTH_CODE_ERROR:
                str = GlobalData.globalContext.getResources().getString(R.string.auth_code_error);
                break;
            case TEL_AUTH_CODE_OVER_DATE:
                str = GlobalData.globalContext.getResources().getString(R.string.auth_code_over_date);
                break;
            case BIND_TEL_HAS_BINDED:
                str = GlobalData.globalContext.getResources().getString(R.string.bind_tel_has_binded);
                break;
            case BIND_TEL_REPEAT:
                str = GlobalData.globalContext.getResources().getString(R.string.bind_tel_repeat);
                break;
        }
        return str;
    }

    /**
     * Matches exactly 11 digits: 13 then any digit, 15 then any digit but 4, or 18 then 0 or 5 to
     * 9, followed by 8 more digits. So "13812345678" passes, while "15412345678" and "17012345678"
     * fail. The pattern is compiled again on each call, and a null argument throws.
     */
    public static boolean isMobileNO(String mobiles){
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Step two of binding: it sends the number together with the code the user entered. The
     * server's reply codes, such as 2007, 2009 or 2010, are turned into text by code2Str.
     */
    public static BindResponse bindWithAuthCode(String authCode,String tel) {
        // the SMS auth code is not written to the log
        logger.error("***=="+tel);
        return HttpUtil.requestWithPost(1,BIND_WITH_AUTHCODE_URL, parseToGetTelAuthCodeParam(authCode,tel));
    }

    public static BindResponse unBind(){
        return HttpUtil.requestWithPost(2,UNBIND_URL,parseToGetTelParam());
    }

}
