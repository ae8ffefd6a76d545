/*
 * Each tick sleeps 50 ms of real time, which lets the player's threads run, and advances the main
 * looper by 50 ms, so 20 ticks make a second. Taps start only once the process has been recorded
 * as killed, the way the launch sequence ends, and then come at most once every 20 ticks.
 */
package com.RennoVel;

import static com.RennoVel.AndroidV2Test.*;
import static com.RennoVel.MEPlayerCoreTest.Touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.*;
import android.os.Process;
import android.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.*;

/**
 * The start (README): AndroidV2 as Android launches it, external storage in -Dsdcard, the views
 * named in -Dtaps tapped one a second, and what the screen shows printed for -Dseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndroidV2 {

	@Test
	public void Start() throws Exception {
		File sdcard = new File(System.getProperty("sdcard", "sdcard")).getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AndroidV2 activity = Robolectric.buildActivity(AndroidV2.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Taps are taken front to back from the comma-separated property.
		LinkedList<String> taps = new LinkedList<String>(Arrays.asList(System.getProperty("taps", "").split(",")));
		String shown = "";
		// seconds defaults to 10, which gives 200 ticks.
		for (int tick = 0, nextTap = 0; tick < 20 * Integer.getInteger("seconds", 10); tick++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			boolean killed = ShadowProcess.wasKilled(Process.myPid());
			if (killed && !taps.isEmpty() && tick >= nextTap) {
				nextTap = tick + 20;
				String name = taps.remove().trim();
				int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
				System.out.println("tap " + name);
				Touch(activity, id, MotionEvent.ACTION_DOWN);
				Touch(activity, id, MotionEvent.ACTION_UP);
				Idle();
				// Robolectric does not start a requested activity by itself, so it is built and
				// set up here; for example, tapping settings opens AndroidV2Settings.
				Intent started = shadowOf(activity).getNextStartedActivity();
				if (started != null) {
					Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup();
					System.out.println("opened " + started.getComponent().getShortClassName());
				}
			}
			Drawable image = AndroidV2.mImageView.getDrawable();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The line joins the title, status, image size, latest toast and dialog message, and
			// it is printed only when it differs from the last one printed, so a steady screen
			// prints once.
			String now = "title: " + Text(activity, R.id.maintitlebar)
					+ " | status: " + Text(activity, R.id.statusbar)
					+ " | image: " + (image == null ? "none" : image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight())
					+ " | toast: " + ShadowToast.getTextOfLatestToast()
					+ " | dialog: " + (dialog == null ? null : shadowOf(dialog).getMessage())
					+ (killed ? " | process killed" : "");
			if (!now.equals(shown))
				System.out.println(shown = now);
		}
	}
}
