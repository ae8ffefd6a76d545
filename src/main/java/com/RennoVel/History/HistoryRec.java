package com.RennoVel.History;

/**
 * One connection in the history file: show name, address, port, user and password.
 */
public class HistoryRec {

	private String mShowName;
	private String mAddress;
	private int mPort;
	private String mUserId;
	private String mPassword;

	public HistoryRec(String showName, String address, int port, String userId, String password) {
		mShowName = showName;
		mAddress = address;
		mPort = port;
		mUserId = userId;
		mPassword = password;
	}

	public String getSn() {
		return mShowName;
	}

	public String getAd() {
		return mAddress;
	}

	public int getPt() {
		return mPort;
	}

	public String getUn() {
		return mUserId;
	}

	public String getPw() {
		return mPassword;
	}
}
