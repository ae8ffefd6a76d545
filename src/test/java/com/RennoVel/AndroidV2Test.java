/*
 * Robolectric tests of the main screen, the history file and the settings screen. Each test first
 * calls History to aim StreamData.RecordXmlname at its own storage, then calls Launch, and all
 * checks on the screen come after that launch sequence. MEPlayerCoreTest and StartAndroidV2 import
 * these static helpers too.
 */
package com.RennoVel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.os.Process;
import android.view.*;
import android.widget.*;

import com.RennoVel.History.*;
import com.RennoVel.MESourceLayer.StreamData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AndroidV2Test {

	/** Points the history file at this test's external storage and writes it, unless null. */
	static File History(String records) throws Exception {
		// RecordXmlname is a static field set when StreamData loads, so each test resets it to its
		// own storage directory; null writes nothing.
		File file = new File(Environment.getExternalStorageDirectory(), "AndroidV2History.xml");
		StreamData.RecordXmlname = file.getPath();
		if (records != null) {
			FileWriter writer = new FileWriter(file);
			writer.write("<history>" + records + "</history>");
			writer.close();
		}
		return file;
	}

	/**
	 * The user is always admin, the name the test DVR server is started with, so on that server
	 * only the password decides whether a login is accepted.
	 */
	static String Record(String name, String address, int port, String password) {
		return "<record name=\"" + name + "\" address=\"" + address + "\" port=\"" + port + "\" user=\"admin\" password=\"" + password + "\"/>";
	}

	/** Launches AndroidV2 and returns once its licence check has been refused and the poll has ended. */
	static ActivityController<AndroidV2> Launch() throws Exception {
		ShadowProcess.clearKilledProcesses();
		ActivityController<AndroidV2> controller = Robolectric.buildActivity(AndroidV2.class).setup();
		// Polls every 10 ms for up to 500 tries, about five seconds; the assertion fails the
		// launch if no kill was recorded.
		for (int i = 0; i < 500 && !ShadowProcess.wasKilled(Process.myPid()); i++)
			Thread.sleep(10);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// 600 ms is longer than the 500 ms poll interval, so the poll has had a turn after the
		// kill; idling then runs whatever was posted to the main looper.
		Thread.sleep(600);
		Idle();
		return controller;
	}

	static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object Field(AndroidV2 activity, String name) throws Exception {
		java.lang.reflect.Field field = AndroidV2.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(activity);
	}

	/** Runs the status handler once, as the 500 ms poll does. */
	static void Poll(AndroidV2 activity) throws Exception {
		// Dispatches at once on the test thread instead of waiting for the poll's own timing.
		Handler handler = (Handler) Field(activity, "mStatusHandler");
		handler.dispatchMessage(handler.obtainMessage());
	}

	static String Text(AndroidV2 activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launchTakesTheFirstHistoryRecordThenTheLicenceIsRefused() throws Exception {
		History(Record("Shop", "127.0.0.1", 9100, "pw1") + Record("Home", "127.0.0.2", 9200, "pw2"));
		AndroidV2 activity = Launch().get();
		assertEquals("Shop", Text(activity, R.id.maintitlebar));
		assertEquals("127.0.0.1", StreamData.ADDRESS);
		assertEquals(9100, StreamData.PORT);
		assertEquals("1", Text(activity, R.id.ch11));
		assertEquals("64", Text(activity, R.id.ch74));
		// State 2 is what Player_Stop sets, so the refused licence must have stopped the player.
		assertEquals(2, AndroidV2.mPlayerCore.GetPlayerState());
		assertEquals(false, Field(activity, "ThreadisTrue"));
	}

	@Test
	public void missingHistoryIsCreatedEmptyAndKeepsTheSettings() throws Exception {
		File file = History(null);
		// With no history file, the first launch must create the file, and a second launch must
		// still use the SHOWNAME set beforehand as its title.
		StreamData.SHOWNAME = "Kept";
		Launch();
		assertTrue(file.exists());
		assertEquals("Kept", Text(Launch().get(), R.id.maintitlebar));
	}

	static List<Integer> VisibleChannels(AndroidV2 activity) {
		List<Integer> visible = new ArrayList<Integer>();
		// Assumes the channel ids run consecutively from R.id.ch11, so ch11 + i is channel i + 1.
		for (int i = 0; i < 64; i++)
			if (activity.findViewById(R.id.ch11 + i).getVisibility() == View.VISIBLE)
				visible.add(i + 1);
		return visible;
	}

	@Test
	public void groupButtonsStepThroughTheFourGroups() throws Exception {
		History(null);
		AndroidV2 activity = Launch().get();
		for (int group = 1; group <= 4; group++) {
			activity.findViewById(R.id.group).performClick();
			// The click for group g shows channels from g % 4 * 4 + 1; for example the first click
			// shows 5 to 8 and the fourth wraps around to 1 to 4.
			int first = group % 4 * 4 + 1;
			assertEquals(List.of(first, first + 1, first + 2, first + 3), VisibleChannels(activity));
		}
		activity.findViewById(R.id.group1).performClick();
		assertEquals(List.of(13, 14, 15, 16), VisibleChannels(activity));
	}

	@Test
	public void landscapeShowsOnlyTheVideo() throws Exception {
		History(null);
		ActivityController<AndroidV2> controller = Launch();
		int[] panels = {R.id.titilelinear, R.id.StatusLinear, R.id.playerlinear, R.id.controllinear};
		for (String orientation : new String[] {"land", "port"}) {
			boolean land = orientation.equals("land");
			// Landscape is applied first, then portrait, and the activity is recreated for each.
			RuntimeEnvironment.setQualifiers("+" + orientation);
			controller.configurationChange();
			for (int id : panels)
				assertEquals(land ? View.GONE : View.VISIBLE, controller.get().findViewById(id).getVisibility());
			assertEquals(land ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER, AndroidV2.mImageView.getScaleType());
		}
	}

	@Test
	public void backKeyEndsThePollAndKillsTheProcess() throws Exception {
		History(null);
		AndroidV2 activity = Launch().get();
		// Launch already recorded a kill, so that record is cleared first; otherwise the assertion
		// would pass without the back key.
		ShadowProcess.clearKilledProcesses();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aboutOpensTheAboutScreen() throws Exception {
		History(null);
		AndroidV2 activity = Launch().get();
		activity.findViewById(R.id.about).performClick();
		android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AndroidV2About.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(AndroidV2About.class, intent).setup();
	}

	/** Opens the settings from AndroidV2's button, enters a name, address and port and saves. */
	static AndroidV2Settings Save(AndroidV2 activity, String address, String port) {
		activity.findViewById(R.id.settings).performClick();
		AndroidV2Settings settings = Robolectric.buildActivity(AndroidV2Settings.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		((TextView) settings.findViewById(R.id.showname)).setText("Office");
		((TextView) settings.findViewById(R.id.address)).setText(address);
		((TextView) settings.findViewById(R.id.port)).setText(port);
		settings.findViewById(R.id.save).performClick();
		return settings;
	}

	@Test
	public void savedSettingsComeFirstAndAreUsed() throws Exception {
		File file = History(Record("Shop", "127.0.0.1", 9100, "pw1"));
		AndroidV2 activity = Launch().get();
		AndroidV2Settings settings = Save(activity, "127.0.0.5", "9300");
		assertTrue(settings.isFinishing());
		List<HistoryRec> list = ReadXML.ReadoutXML(new FileInputStream(file));
		assertEquals("Office", list.get(0).getSn());
		assertEquals(9300, list.get(0).getPt());
		assertEquals("Shop", list.get(1).getSn());
		// Delivers RESULT_OK to the main activity, which should then show the new name and no
		// longer be in the stopped state 2.
		shadowOf(activity).receiveResult(settings.getIntent(), android.app.Activity.RESULT_OK, null);
		assertEquals("Office", Text(activity, R.id.maintitlebar));
		assertNotEquals(2, AndroidV2.mPlayerCore.GetPlayerState());
		// Clearing ADDRESS before the relaunch checks that it is reloaded from the first history
		// record and not kept in memory.
		StreamData.ADDRESS = "";
		assertEquals("Office", Text(Launch().get(), R.id.maintitlebar));
		assertEquals("127.0.0.5", StreamData.ADDRESS);
	}

	@Test
	public void settingsRefuseAnEmptyPort() throws Exception {
		History(null);
		StreamData.PORT = 9000;
		assertFalse(Save(Launch().get(), "127.0.0.5", "").isFinishing());
		// The refusal returns before StreamData is written, so PORT keeps 9000; the toast is the
		// settingserro string shown for a bad address or port.
		assertEquals("Enter an address and a numeric port", ShadowToast.getTextOfLatestToast());
		assertEquals(9000, StreamData.PORT);
	}
}
