/*
 * Parses a scanned QR text of the form X_code_ip_port, asks DemenCodeManager to check the code
 * against that server, and reports the outcome to the capture activity through messages from its
 * handler. handleDemenLogin validates and parses the text first. The server reply then arrives in
 * the callback, which either opens PCLoginActivity and closes the scanner or posts a result code.
 * Malformed input and an unrecognised reply both post 1202.
 */
package com.ixvitro.bossmailQNew.activity.Zxing;

import android.content.Intent;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.PCLoginActivity;
import com.ixvitro.bossmailQNew.activity.ZxingCaptureActivity;
import com.ixvitro.bossmailQNew.manage.demencode.DemenCodeManager;
import com.ixvitro.bossmailQNew.manage.demencode.IDemenMessageCallback;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;

import org.apache.log4j.Logger;

/**
 * Function : 扫描二维码model
 *
 */
public class ZxingModel 
{
	private Logger logger = Logger.getLogger("");
	
	private ZxingCaptureActivity activity ;
	
	public ZxingModel(ZxingCaptureActivity activity)
	{
		this.activity = activity;
	}
	
	public void handleDemenLogin(String result)
	{
		//获取验证码
		final String[] resultArray = result.split("_");
		
		logger.info("result string:"+result);
		
		// Fewer than four parts leaves no code, ip or port to read. Parts after index 3 are
		// ignored, and the first part is never read.
		if(resultArray.length < 4)
		{
			sendInvalidResult();
			return;
		}
		
		//请求验证码验证登陆
		DemenCodeManager manager = new DemenCodeManager();
		
		final long ipLong;
		final int port;
		try
		{
			ipLong = Long.parseLong(resultArray[2]);
			port = Integer.parseInt(resultArray[3]);
		}
		catch(NumberFormatException e)
		{
			logger.info("invalid result string:"+result);
			sendInvalidResult();
			return;
		}
		
		// Keeps the ip within the unsigned 32-bit range and the port within 0..65535. For example,
		// "a_b_123_70000" parses but is rejected here.
		if(ipLong < 0 || ipLong > 0xFFFFFFFFL || port < 0 || port > 65535)
		{
			sendInvalidResult();
			return;
		}
		
		final String ip = ZzyUtil.iplongToIp(ipLong);

		logger.info("ip:"+ip);

		final String demenCode = resultArray[1];
		
		manager.requestDemenCode(demenCode, ip, port, new IDemenMessageCallback() 
		{
			
			@Override
			public void handleResult(byte[] data) throws ConvertDataException 
			{
				DemenCodeManager manager = new DemenCodeManager();
				
				// The reply is decoded by a fresh manager, and its long result picks a branch: 0
				// leads to login, 1 posts 1203, and anything else posts 1202.
				final long result = manager.handleDemenCode(data);
				
				if(result == 0)
				{
					
					//登陆页面
					final Intent intent = new Intent(activity,PCLoginActivity.class);
					intent.putExtra("demencode",demenCode);
					intent.putExtra("server_ip", ip);
					intent.putExtra("server_port", port);
					activity.startActivity(intent);
					
					
					
					Message msg = activity.getHandlerMessage();
					msg.what = 1201;
					msg.sendToTarget();
					activity.finish();
				}
				else if(result == 1)
				{
					Message msg = activity.getHandlerMessage();
					msg.what = 1203;
					msg.sendToTarget();
				}
				else
				{
					Message msg = activity.getHandlerMessage();
					msg.what = 1202;
					msg.sendToTarget();
				}
			}
			
			@Override
			public void handleNetUnavailable() 
			{
				
				Message msg = activity.getHandlerMessage();
				msg.what = 1204;
				msg.sendToTarget();
				
			}
		});
	}
	
	private void sendInvalidResult()
	{
		Message msg = activity.getHandlerMessage();
		msg.what = 1202;
		msg.sendToTarget();
	}
}
