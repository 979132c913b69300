/*
 * Tests shake detection through a BaseActivity subclass fed fake accelerometer events, and three
 * StringUtils rules used by the register screen, sign-in and the model list. The shake test
 * registers the sensor with the shadow SensorManager before the activity is built, then sends one
 * event at rest and one strong event.
 */
package com.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import com.lib.activity.BaseActivity;
import com.raldero.cjx.util.C;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Shake detection and the string rules that register, sign-in and the model list depend on. */
@RunWith(RobolectricTestRunner.class)
public class LibUtilsTest {

	/** A screen that asks for shakes, as an app screen would. */
	public static class ShakeActivity extends BaseActivity {
		/**
		 * Counts onShake calls, read by the test after each event.
		 */
		int shakes;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate so the flag is already true while the base class's
			// onCreate runs.
			SupportShakeDetector = true;
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onShake() {
			shakes++;
			super.onShake();
		}
	}

	@Test
	public void shakeReachesTheStartedActivity() {
		// The accelerometer is added before the activity is built, so it is present when the
		// activity starts listening.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		ShakeActivity activity = Robolectric.buildActivity(ShakeActivity.class).setup().get();

		// At rest the device feels only gravity: no shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {0f, 0f, 9.8f}).build());
		assertEquals(0, activity.shakes);
		// This vector has a magnitude of about 29.4 m/s², three times gravity, and counts as
		// exactly one shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {25f, 12f, 9.8f}).build());
		assertEquals(1, activity.shakes);
	}

	@Test
	public void isMobileNOTakesElevenDigitMainlandNumbers() {
		// Eleven digits starting with 1 pass; ten digits, a leading 2 or a letter fail.
		assertTrue(StringUtils.isMobileNO("13812345678"));
		assertTrue(StringUtils.isMobileNO("18600001111"));
		assertFalse(StringUtils.isMobileNO("1381234567"));
		assertFalse(StringUtils.isMobileNO("23812345678"));
		assertFalse(StringUtils.isMobileNO("1381234567a"));
	}

	@Test
	public void getStringLengthCountsChineseAsTwo() {
		// The register screen wants a nickname of 4 to 14: two Chinese characters are enough.
		assertEquals(4, StringUtils.getStringLength("张三"));
		// a, b and c count one each and 张 counts two: 1 + 1 + 2 + 1 = 5.
		assertEquals(5, StringUtils.getStringLength("ab张c"));
	}

	@Test
	public void checkPriceMarksMissingPrices() {
		// Empty, "null" and zero, written as "0" or "0.00", all become C.INVALID_TEXT; any other
		// price comes back unchanged.
		assertEquals(C.INVALID_TEXT, StringUtils.checkPrice(""));
		assertEquals(C.INVALID_TEXT, StringUtils.checkPrice("null"));
		assertEquals(C.INVALID_TEXT, StringUtils.checkPrice("0"));
		assertEquals(C.INVALID_TEXT, StringUtils.checkPrice("0.00"));
		assertEquals("15.98", StringUtils.checkPrice("15.98"));
	}
}
