/*
 * Drives login for one account. checkShouldDoLogin resolves the route and points the communicator
 * at server info slot 0, getLoginMessage builds the request, and handleLoginResult parses the
 * reply and passes any security code to the communicator. The account object is updated in place
 * with its single name.
 */
package com.ixvitro.bossmailQNew.comm.qserver;

import com.ixvitro.bossmailQNew.data.entity.Account;
import com.ixvitro.comm.thread.conf.QueueConf;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.core.Communicator;
import com.ixvitro.comm.thread.core.LoginProgress;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.login.AbsLoginRecvMessage;
import com.ixvitro.comm.thread.qroute.ServerInfo;
import com.ixvitro.comm.thread.qroute.ServiceMode;
import com.ixvitro.comm.thread.util.MD5;

public class QserverLoginProgress extends LoginProgress {

	private Account account;
	private QueueConf conf;
	public QserverLoginProgress(Communicator comm,Account account,QueueConf conf) {
		super(comm);
		this.account = account ;
		this.conf = conf ;
	}

	@Override
	protected boolean checkShouldDoLogin() {
		// When the route lookup fails, false is returned without setting the single name or
		// initialising the communicator.
		boolean flag = BQQueueManager.getInstance().loginQroute(account.loginName) ;
		if (flag) {
			account.singleName = ServiceMode.getInstance().getSingalName(
							account.loginName);
			this.comm.init(this.getServerInfo().getIp(), this
					.getServerInfo().getPort());
		} 
		return flag ;
	}

	@Override
	protected Message getLoginMessage() {
		String password = null ;
		// Free-trial accounts send the stored password unchanged; every other account sends its
		// MD5 digest.
		if(conf.isFreeTrialAccount()){
			password = account.password;
		}else{
			password = MD5.md5(account.password);
		}
		Message message = new LoginMessage(account.loginName, password,
							conf.getVersion(),conf.getmSourceType(), conf.getMultiOnline());
		// The request carries the communicator's current session id.
		message.setmSessionID(comm.getmSessionId());
		return message ;
	}

	@Override
	protected AbsLoginRecvMessage handleLoginResult(DataParser dp) throws ConvertDataException {
		QServerLoginRecvMessage recvMessage = new QServerLoginRecvMessage();
		try {
			recvMessage.convertByDp(dp);
		} catch (ConvertDataException e) {
			throw e ;
		}
		// A null or blank security code leaves the communicator's value unchanged; otherwise the
		// trimmed text is parsed, so " 42 " becomes 42, and non-numeric text makes Long.parseLong
		// throw NumberFormatException.
		if (recvMessage.mSecurityCode != null
				 && !"".equals(recvMessage.mSecurityCode.trim())) {
			comm.setmSecurityCode(Long.parseLong(recvMessage.mSecurityCode.trim()));
		}
		return recvMessage ;
	}

	@Override
	protected ServerInfo getServerInfo() {
		return BQQueueManager.getInstance().getServerInfo(0);
	}

}
