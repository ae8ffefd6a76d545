/*
 * Tests the player against a real TCP server. StartDvr runs DvrServer.java in its own JVM on a
 * free loopback port, reads that port from its first output line and queues every later line for
 * Said. Through LaunchAt, each test writes a one-record history for that port and presses play,
 * then waits for the player's state to change on its own thread.
 */
package com.RennoVel;

import static com.RennoVel.AndroidV2Test.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.*;

import com.RennoVel.MESourceLayer.StreamData;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.ServerSocket;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class MEPlayerCoreTest {

	static java.lang.Process mDvr;
	static int mDvrPort;
	static final BlockingQueue<String> mDvrSaid = new LinkedBlockingQueue<String>();

	/** The DVR stand-in, user admin, password 1234, four channels, on a free loopback port. */
	@BeforeClass
	public static void StartDvr() throws Exception {
		mDvr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/DvrServer.java", "0", "admin", "1234", "4").start();
		final BufferedReader reader = new BufferedReader(new InputStreamReader(mDvr.getInputStream()));
		String line = reader.readLine();
		mDvrPort = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
		new Thread(new Runnable() {
			public void run() {
				try {
					for (String said; (said = reader.readLine()) != null; )
						mDvrSaid.add(said);
				} catch (IOException e) {
				}
			}
		}).start();
	}

	@AfterClass
	public static void StopDvr() {
		mDvr.destroy();
	}

	static AndroidV2 LaunchAt(int port, String password, int channel) throws Exception {
		History(Record("Stand-in", "127.0.0.1", port, password));
		AndroidV2 activity = Launch().get();
		// Set after launch and before play, so the login sends this zero-based channel.
		AndroidV2.CurrentChannel = (short) channel;
		activity.findViewById(R.id.play).performClick();
		return activity;
	}

	static void WaitState(int state) throws Exception {
		for (int i = 0; i < 500 && AndroidV2.mPlayerCore.GetPlayerState() != state; i++)
			Thread.sleep(10);
		assertEquals(state, AndroidV2.mPlayerCore.GetPlayerState());
	}

	/** Waits for the stand-in to print this line, passing over the others. */
	static void Said(String line) throws Exception {
		// Starts from an empty string so that it polls at least once; a five-second poll that
		// yields null fails, naming the line it was waiting for.
		for (String said = ""; !line.equals(said); )
			assertNotNull(line, said = mDvrSaid.poll(5, TimeUnit.SECONDS));
	}

	static void Touch(Activity activity, int id, int action) {
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0, 0, 0));
	}

	static boolean Shows(Activity activity, int id, int drawable) {
		// Compares constant states, since the background and a new getDrawable result are separate
		// Drawable instances of the same resource.
		return activity.getDrawable(drawable).getConstantState() == activity.findViewById(id).getBackground().getConstantState();
	}

	static String Dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void touchingAChannelPlaysItAndPauseStopsIt() throws Exception {
		AndroidV2 activity = LaunchAt(mDvrPort, "1234", 0);
		Touch(activity, R.id.ch12, MotionEvent.ACTION_DOWN);
		assertTrue(Shows(activity, R.id.ch12, R.drawable.ch11_1h));
		assertTrue(Shows(activity, R.id.ch11, R.drawable.ch11_0));
		Touch(activity, R.id.ch12, MotionEvent.ACTION_UP);
		assertTrue(Shows(activity, R.id.ch12, R.drawable.ch11_1));
		// ch12 is the second channel button, so the login carries zero-based channel 1; reply 0
		// means accepted, which the player stores as state 1.
		Said("login admin channel 1: 0");
		WaitState(1);
		// Frames reach the view through runOnUiThread, so the main looper is idled until the
		// server's 320-pixel-wide frame appears.
		for (int i = 0; i < 500 && AndroidV2.mImageView.getDrawable() == null; i++) {
			Thread.sleep(10);
			Idle();
		}
		assertEquals(320, ((BitmapDrawable) AndroidV2.mImageView.getDrawable()).getBitmap().getWidth());
		Poll(activity);
		assertEquals("Playing", Text(activity, R.id.statusbar));
		activity.findViewById(R.id.pause).performClick();
		assertEquals(2, AndroidV2.mPlayerCore.GetPlayerState());
		Poll(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void refusedLoginsShowADialogAndStop() throws Exception {
		AndroidV2 activity = LaunchAt(mDvrPort, "wrong", 0);
		// The server answers -1 for a wrong password and -13 for channel 9 when it has four
		// channels; the player keeps the reply as its state.
		WaitState(-1);
		Poll(activity);
		assertEquals("Wrong password", Dialog());
		assertEquals(2, AndroidV2.mPlayerCore.GetPlayerState());
		activity = LaunchAt(mDvrPort, "1234", 9);
		WaitState(-13);
		Poll(activity);
		assertEquals("Beyond the max channel!", Dialog());
	}

	@Test
	public void connectFailureRestartsTheChannel() throws Exception {
		// Binding and then closing a server socket gives a port with no listener, so connect fails
		// and the state becomes 3.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		AndroidV2 activity = LaunchAt(closed.getLocalPort(), "1234", 0);
		WaitState(3);
		StreamData.PORT = mDvrPort;
		Handler restart = (Handler) Field(activity, "mRestartHandler");
		// Message what 3 matches that state; the handler should reconnect, now to the server's
		// port.
		restart.dispatchMessage(Message.obtain(restart, 3));
		WaitState(1);
	}

	@Test
	public void ptzPressSendsItsCodeAndReleaseStops() throws Exception {
		AndroidV2 activity = LaunchAt(mDvrPort, "1234", 2);
		WaitState(1);
		Touch(activity, R.id.ch1, MotionEvent.ACTION_DOWN);
		// Pressing ch1 is expected to send PTZ code 9, and releasing it code 0, on channel 2.
		Said("PTZ 9 channel 2");
		Touch(activity, R.id.ch1, MotionEvent.ACTION_UP);
		Said("PTZ 0 channel 2");
	}

	@Test
	public void snapshotSavesTheNextFrame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AndroidV2 activity = LaunchAt(mDvrPort, "1234", 0);
		WaitState(1);
		activity.findViewById(R.id.snap).performClick();
		// The first snap is expected to be refused until a poll has seen the playing state.
		assertEquals("Start playing before taking a snapshot", ShadowToast.getTextOfLatestToast());
		Poll(activity);
		activity.findViewById(R.id.snap).performClick();
		// ShowFrame clears mSnapPicture after writing the next frame, so the cleared flag means
		// the snapshot has been saved.
		for (int i = 0; i < 500 && AndroidV2.mSnapPicture; i++)
			Thread.sleep(10);
		File[] snaps = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg"));
		assertEquals(320, BitmapFactory.decodeFile(snaps[0].getPath()).getWidth());
	}
}
