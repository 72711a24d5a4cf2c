/*
 * Runs a data refresh on a background thread. doInBackground first posts a message with what 8 to
 * the application object, then sends the refresh request through RefreshManager. On the first run
 * only, guarded by a global flag, it also sends an affiche select request. An IOException from
 * either request is logged and swallowed, so a completed run returns true. The stored context and
 * handler are dropped in onCancelled.
 */
package com.ixvitro.bossmailQNew.activity.refreshableListView;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.RefreshManager;
import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;
import com.ixvitro.bossmailQNew.service.CrashApplication;

import java.io.IOException;
import java.util.logging.Logger;

public class RefreshViewTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private Handler handler;
	
	private Logger logger = Logger.getLogger("");
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if(context != null){
			context = null;
		}
		if(handler != null){
			handler = null;
		}
	}

	public RefreshViewTask(){}
	
	public RefreshViewTask(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		
	}

	public RefreshViewTask(Context context,PullDownView pullDownView,Handler handler){
		this(context, handler);
	}

	 @Override
		protected Boolean doInBackground(Void... voids) {
		   RefreshManager rm = new RefreshManager();
		   AfficheHandlerManager afficheM = new AfficheHandlerManager();
	    	try {
	    		// 8: show the refresh progress
	    		sendShowMessage(8,0);
	    		rm.sendRequet();
	    		
	    		// The flag is set before the request is sent, so later tasks skip this step even
	    		// if this request throws.
	    		if(!GlobalData.IS_FRESH_AFFICHE_DATA) {
	    		    GlobalData.IS_FRESH_AFFICHE_DATA = true;
	    			afficheM.sendAfficheSelectRequest();
	    			
	    			
	    		}
	    		
			} catch (IOException e) {
				logger.info("refreshViewTask.class...rm.sendRequet is failed");
				e.printStackTrace();
			}
	    	return true;
	    }
	    /**
	     * Precondition: GlobalData.appContext or GlobalData.globalContext must be set. Otherwise
	     * application stays null and the final send fails.
	     */
	    private void sendShowMessage(int what,int arg1){
	    	CrashApplication application = null;
	    	if(GlobalData.appContext != null){
	    		 // appContext takes priority; its application object is used. globalContext is
	    		 // cast directly only as a fallback.
	    		 application = (CrashApplication) GlobalData.appContext.getApplication();
	    	}else if(GlobalData.globalContext != null){
	    		application = (CrashApplication) GlobalData.globalContext;
	    	}
	    	Message message = new Message();
	    	message.what = what;
	    	message.arg1 = arg1;
	    	application.sendMessage(message);
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	    }
}
