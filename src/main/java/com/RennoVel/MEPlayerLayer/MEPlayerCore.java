package com.RennoVel.MEPlayerLayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.RennoVel.AndroidV2;
import com.RennoVel.MESourceLayer.StreamData;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The live player. It connects to the DVR at StreamData.ADDRESS and PORT, logs in for one channel
 * and shows the JPEG frames the DVR sends in AndroidV2.mImageView.
 * Login: user and password (UTF), channel (int); reply: 0 accepted or a negative state code. Then
 * each frame comes as its length (int) and its JPEG bytes, and each PTZ code goes up as an int.
 */
public class MEPlayerCore {

	private static final String LOG_TAG = "MEPlayerCore";

	private static final int CONNECT_TIMEOUT = 3000;

	private static final int FRAME_TIMEOUT = 5000;

	private volatile int mState = 0;

	private volatile Socket mSocket = null;

	private DataOutputStream mOutput = null;

	private ExecutorService mPtzSender = Executors.newSingleThreadExecutor();

	public int GetPlayerState() {
		return mState;
	}

	public synchronized void Player_Start(final short channel) {
		Close();
		final Socket socket = new Socket();
		mSocket = socket;
		mState = 4;
		new Thread(new Runnable() {
			public void run() {
				Stream(socket, channel);
			}
		}).start();
	}

	public synchronized void Player_Stop() {
		Close();
		mState = 2;
	}

	public synchronized void SetPtz(final int code) {
		final DataOutputStream output = mOutput;
		if (output == null)
			return;
		mPtzSender.execute(new Runnable() {
			public void run() {
				try {
					output.writeInt(code);
					output.flush();
				} catch (IOException e) {
					Log.e(LOG_TAG, "PTZ " + code + " not sent", e);
				}
			}
		});
	}

	private void Close() {
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mSocket = null;
		mOutput = null;
	}

	/**
	 * Sets the state for the stream on this socket; a stream that was stopped or replaced changes
	 * nothing and is told to end.
	 */
	private synchronized boolean SetState(Socket socket, int state) {
		if (socket != mSocket)
			return false;
		mState = state;
		return true;
	}

	private void Stream(final Socket socket, short channel) {
		try {
			socket.connect(new InetSocketAddress(StreamData.ADDRESS, StreamData.PORT), CONNECT_TIMEOUT);
		} catch (IOException e) {
			SetState(socket, 3);
			return;
		}
		try {
			if (!SetState(socket, 5))
				return;
			socket.setSoTimeout(FRAME_TIMEOUT);
			DataOutputStream output = new DataOutputStream(socket.getOutputStream());
			output.writeUTF(StreamData.USERID);
			output.writeUTF(StreamData.PASSWORD);
			output.writeInt(channel);
			output.flush();
			DataInputStream input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			int ret = input.readInt();
			synchronized (this) {
				if (!SetState(socket, ret == 0 ? 1 : ret) || ret != 0) {
					socket.close();
					return;
				}
				mOutput = output;
			}
			while (true) {
				byte[] frame = new byte[input.readInt()];
				input.readFully(frame);
				ShowFrame(socket, frame);
			}
		} catch (SocketTimeoutException e) {
			SetState(socket, -10);
		} catch (IOException e) {
			SetState(socket, -9);
		} catch (Exception e) {
			Log.e(LOG_TAG, "stream failed", e);
			SetState(socket, -11);
		}
	}

	private void ShowFrame(Socket socket, byte[] frame) {
		if (socket != mSocket)
			return;
		final Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
		if (AndroidV2.mSnapPicture) {
			try (FileOutputStream output = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Snap_" + System.currentTimeMillis() + ".jpg"))) {
				output.write(frame);
			} catch (IOException e) {
				Log.e(LOG_TAG, "snapshot not saved", e);
			}
			AndroidV2.mSnapPicture = false;
		}
		((Activity) StreamData.mContext).runOnUiThread(new Runnable() {
			public void run() {
				AndroidV2.mImageView.setImageBitmap(bitmap);
			}
		});
	}
}
