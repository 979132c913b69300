package com.raldero.cjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import com.raldero.cjx.main.Main;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update stand-in through Main's automatic check, About's manual check and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class SdkUpdateTest {
	/** Builds Main, whose check answers later, and waits for the update dialog or the time given. */
	private static Main startMain(int newestCode, long waitMs) {
		// The version name is the code with ".0" appended, so 2 gives "2.0".
		TestSupport.server().setNewestVersion(newestCode, newestCode + ".0");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// When no dialog ever appears, the whole waitMs passes before the assertions run.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, waitMs);
		return main;
	}

	@Test
	public void automaticCheckIsSilentWhenInstalledIsNewest() {
		// With code 1 no dialog and no toast are expected, so the installed version counts as
		// newest.
		startMain(1, 3000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(TestSupport.latestToast());
	}

	@Test
	public void newerVersionOpensDialogWhoseDownloadSucceeds() {
		Main main = startMain(2, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		File apk = new File(main.getCacheDir(), "com.raldero.cjx.apk");
		// Deleted first, so a non-empty file afterwards can only come from this download.
		apk.delete();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String ok = main.getString(R.string.download_sucess);
		// The download finishes asynchronously; the toast marks its end.
		TestSupport.idleUntil(() -> ok.equals(TestSupport.latestToast()), 10000);
		assertEquals(ok, TestSupport.latestToast());
		assertTrue(apk.length() > 0);
	}
}
