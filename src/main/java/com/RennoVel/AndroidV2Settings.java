/*
 * Edits the connection in use: the fields start from StreamData, and Save validates them, writes
 * them back to StreamData, puts a new record at the head of the history list, rewrites the history
 * file from that list and then finishes with RESULT_OK.
 */
package com.RennoVel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.RennoVel.History.HistoryRec;
import com.RennoVel.History.WriteXML;
import com.RennoVel.MESourceLayer.StreamData;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Edits the connection: saving puts it first in the history file and in StreamData.
 */
public class AndroidV2Settings extends Activity {

	private EditText mShowName;
	private EditText mAddress;
	private EditText mPort;
	private EditText mUserId;
	private EditText mPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		mShowName = findViewById(R.id.showname);
		mAddress = findViewById(R.id.address);
		mPort = findViewById(R.id.port);
		mUserId = findViewById(R.id.user);
		mPassword = findViewById(R.id.password);

		mShowName.setText(StreamData.SHOWNAME);
		mAddress.setText(StreamData.ADDRESS);
		mPort.setText(String.valueOf(StreamData.PORT));
		mUserId.setText(StreamData.USERID);
		mPassword.setText(StreamData.PASSWORD);

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String address = mAddress.getText().toString().trim();
				String port = mPort.getText().toString().trim();
				// A port of one to five digits always fits the parseInt below; for example "" or
				// "90a0" gets the toast and leaves StreamData as it was.
				if (address.length() == 0 || !port.matches("[0-9]{1,5}")) {
					Toast.makeText(AndroidV2Settings.this, R.string.settingserro, Toast.LENGTH_SHORT).show();
					return;
				}

				StreamData.SHOWNAME = mShowName.getText().toString();
				StreamData.ADDRESS = address;
				StreamData.PORT = Integer.parseInt(port);
				StreamData.USERID = mUserId.getText().toString();
				StreamData.PASSWORD = mPassword.getText().toString();
				// Saving never removes an older record, so the same connection saved twice appears
				// twice; the newest is at index 0 and is written first.
				StreamData.myHistoryRecList.add(0, new HistoryRec(StreamData.SHOWNAME, address, StreamData.PORT,
						StreamData.USERID, StreamData.PASSWORD));

				// The file is rewritten from the whole list, not appended to; a write failure is
				// only printed, and the activity still finishes.
				try (FileOutputStream output = new FileOutputStream(StreamData.RecordXmlname)) {
					WriteXML.WriteinXML(StreamData.myHistoryRecList, output);
				} catch (IOException e) {
					e.printStackTrace();
				}

				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
