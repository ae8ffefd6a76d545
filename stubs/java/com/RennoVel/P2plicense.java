package com.RennoVel;

/**
 * Stand-in for the P2P licence service client, which can't be had here. It always refuses: no
 * licence is ever granted, so AndroidV2 stops the player and ends its process after the check.
 */
public class P2plicense {

	public static int Getp2pLicense() {
		return -1;
	}
}
