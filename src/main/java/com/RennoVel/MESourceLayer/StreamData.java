package com.RennoVel.MESourceLayer;

import android.content.Context;
import android.os.Environment;

import com.RennoVel.AndroidV2;
import com.RennoVel.History.HistoryRec;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection settings in use, the history they came from, and the main screen's context.
 */
public class StreamData {

	public static String ADDRESS = AndroidV2.DEF_ADDRESS;
	public static int PORT = 9000;
	public static String USERID = "admin";
	public static String PASSWORD = "";
	public static String SHOWNAME = "DVR";

	public static String RecordXmlname = Environment.getExternalStorageDirectory() + "/AndroidV2History.xml";

	public static List<HistoryRec> myHistoryRecList = new ArrayList<HistoryRec>();

	public static Context mContext = null;
}
