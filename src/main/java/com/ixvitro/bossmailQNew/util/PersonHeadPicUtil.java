/*
 * Loads the asset file head.ini and maps each line's zero-based index, as a string, to that line,
 * so getPicName("1") returns the second line. getInstance builds the instance lazily from
 * GlobalData.globalContext and returns null if the asset cannot be read.
 */
package com.ixvitro.bossmailQNew.util;

import android.content.Context;

import com.ixvitro.bossmailQNew.data.GlobalData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**人的默认头像*/
public class PersonHeadPicUtil {
	
	private static PersonHeadPicUtil instance;
	/**
	 * Static, so a second init re-puts keys from "0" upward and keeps any higher keys from an
	 * earlier, longer read.
	 */
	private static Map<String,String> picMap = new HashMap<String, String>();
	private PersonHeadPicUtil(Context context) throws IOException{
		
		InputStream in = context.getAssets().open("head.ini");
		// No charset is given, so lines decode with the platform default.
		BufferedReader  br  =  new  BufferedReader( new  InputStreamReader( in ));
		int i = 0;
		String s = "";
		while((s= br.readLine())!=null){
			picMap.put(i+"", s);
			i++;
		}
		in.close();
	}
	
	public static void init(Context context) throws IOException{
		instance = new PersonHeadPicUtil(context);
	}
	
	public static PersonHeadPicUtil getInstance(){
		if(instance == null){
			try {
				init(GlobalData.globalContext);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	public String getPicName(String productid){
		return picMap.get(productid);
	}
	
	public static void main(String[] args) throws IOException {
		ZzyUtil.printMessage(PersonHeadPicUtil.getInstance().getPicName("1"));
	}
	
}
