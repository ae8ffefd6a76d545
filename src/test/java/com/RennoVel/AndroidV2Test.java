package com.RennoVel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.RennoVel.MESourceLayer.StreamData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidV2Test {

	/** Points the history file at this test's external storage and writes it, or leaves it out when null. */
	static File History(String xml) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "AndroidV2History.xml");
		StreamData.RecordXmlname = file.getPath();
		if (xml != null) {
			FileWriter writer = new FileWriter(file);
			writer.write(xml);
			writer.close();
		}
		return file;
	}

	static String Record(String name, String address, int port, String user, String password) {
		return "<record name=\"" + name + "\" address=\"" + address + "\" port=\"" + port + "\" user=\"" + user + "\" password=\"" + password + "\"/>";
	}

	/** Launches AndroidV2 and returns once its licence check has been refused and the poll has ended. */
	static ActivityController<AndroidV2> Launch() throws Exception {
		ShadowProcess.clearKilledProcesses();
		ActivityController<AndroidV2> controller = Robolectric.buildActivity(AndroidV2.class).setup();
		for (int i = 0; i < 500 && !ShadowProcess.wasKilled(Process.myPid()); i++)
			Thread.sleep(10);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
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
		Handler handler = (Handler) Field(activity, "myhandler");
		handler.dispatchMessage(handler.obtainMessage());
	}

	static String Text(AndroidV2 activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launchTakesTheFirstHistoryRecord() throws Exception {
		History("<history>" + Record("Shop", "127.0.0.1", 9100, "boss", "pw1") + Record("Home", "127.0.0.2", 9200, "me", "pw2") + "</history>");
		AndroidV2 activity = Launch().get();
		assertEquals("Shop", Text(activity, R.id.maintitlebar));
		assertEquals("127.0.0.1", StreamData.ADDRESS);
		assertEquals(9100, StreamData.PORT);
		assertEquals("boss", StreamData.USERID);
		assertEquals("pw1", StreamData.PASSWORD);
		assertEquals("1", Text(activity, R.id.ch11));
		assertEquals("64", Text(activity, R.id.ch74));
		assertEquals("Zoom+", Text(activity, R.id.ch5));
		assertEquals(activity.getDrawable(R.drawable.ch11_1).getConstantState(), activity.findViewById(R.id.ch11).getBackground().getConstantState());
	}

	@Test
	public void missingHistoryIsCreatedEmptyAndKeepsTheSettings() throws Exception {
		File file = History(null);
		StreamData.SHOWNAME = "Kept";
		StreamData.ADDRESS = "127.0.0.9";
		Launch();
		assertTrue(file.exists());
		AndroidV2 activity = Launch().get();
		assertEquals("Kept", Text(activity, R.id.maintitlebar));
		assertEquals("127.0.0.9", StreamData.ADDRESS);
	}

	static List<Integer> VisibleChannels(AndroidV2 activity) {
		List<Integer> visible = new ArrayList<Integer>();
		for (int i = 0; i < 64; i++)
			if (activity.findViewById(R.id.ch11 + i).getVisibility() == View.VISIBLE)
				visible.add(i + 1);
		return visible;
	}

	@Test
	public void groupButtonsStepThroughTheFourGroups() throws Exception {
		History(null);
		AndroidV2 activity = Launch().get();
		assertEquals(List.of(1, 2, 3, 4), VisibleChannels(activity));
		for (int group = 1; group <= 4; group++) {
			activity.findViewById(R.id.group).performClick();
			int first = group % 4 * 4 + 1;
			assertEquals(List.of(first, first + 1, first + 2, first + 3), VisibleChannels(activity));
		}
		activity.findViewById(R.id.group1).performClick();
		assertEquals(List.of(13, 14, 15, 16), VisibleChannels(activity));
		activity.findViewById(R.id.group1).performClick();
		assertEquals(List.of(9, 10, 11, 12), VisibleChannels(activity));
	}

	@Test
	public void landscapeShowsOnlyTheVideo() throws Exception {
		History(null);
		ActivityController<AndroidV2> controller = Launch();
		AndroidV2 activity = controller.get();
		int[] panels = {R.id.titilelinear, R.id.StatusLinear, R.id.playerlinear, R.id.controllinear};
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(activity, controller.get());
		for (int id : panels)
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		assertEquals(ImageView.ScaleType.FIT_XY, AndroidV2.mImageView.getScaleType());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		for (int id : panels)
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		assertEquals(ImageView.ScaleType.FIT_CENTER, AndroidV2.mImageView.getScaleType());
	}

	@Test
	public void backKeyEndsThePollAndKillsTheProcess() throws Exception {
		History(null);
		AndroidV2 activity = Launch().get();
		ShadowProcess.clearKilledProcesses();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(false, Field(activity, "ThreadisTrue"));
	}

	@Test
	public void aboutOpensTheAboutScreen() throws Exception {
		History(null);
		AndroidV2 activity = Launch().get();
		activity.findViewById(R.id.about).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AndroidV2About.class.getName(), intent.getComponent().getClassName());
		AndroidV2About about = Robolectric.buildActivity(AndroidV2About.class, intent).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
	}

	@Test
	public void licenceRefusalStopsThePlayerAndThePoll() throws Exception {
		History(null);
		AndroidV2 activity = Launch().get();
		assertEquals(2, AndroidV2.mPlayerCore.GetPlayerState());
		assertEquals(false, Field(activity, "ThreadisTrue"));
	}
}
