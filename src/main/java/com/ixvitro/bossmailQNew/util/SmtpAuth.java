package com.ixvitro.bossmailQNew.util;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session the user name and password of the sending account.
 */
public class SmtpAuth extends Authenticator {

	private String user;
	private String password;

	public SmtpAuth(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
