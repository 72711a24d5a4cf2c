/*
 * Shows the optional dialog on the UI thread, runs the action's doAction on a background thread,
 * then cancels the dialog and calls doAferAction back on the UI thread; the integer parameters are
 * ignored and the result is always null.
 */
package com.ixvitro.bossmailQNew.custom;

import android.app.Dialog;
import android.os.AsyncTask;

import com.ixvitro.bossmailQNew.daction.DialogAsyncAction;

public class DialogAsyncTask extends AsyncTask<Integer, Dialog, Integer> {

	private Dialog pd;
	private DialogAsyncAction action;

	public DialogAsyncTask(Dialog pd, DialogAsyncAction action) {
		this.pd = pd;
		this.action = action;
	}

	protected void onPreExecute() {
		if (pd != null && !pd.isShowing()) {
			pd.show();
		}
	};

	protected void onPostExecute(Integer result) {
		if (pd != null) {
			pd.cancel();
		}
		action.doAferAction();
	};

	@Override
	protected Integer doInBackground(Integer... params) {
		action.doAction();
		return null;
	}

}
