/*
 * Turns accelerometer readings into shake callbacks for a list of listeners. The sensor is
 * registered when the first listener is added and unregistered when the last is removed, so
 * readings arrive only while someone is listening. Each reading's total acceleration is compared
 * with twice gravity. A shake is reported at most once per second, to a copy of the list.
 */
package com.lib.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇一摇检测：有监听者时监听加速度传感器，加速度超过阈值时通知所有监听者
 */
public class ShakeDetector implements SensorEventListener {
	/** 超过此重力倍数算一次摇动 */
	private static final float SHAKE_THRESHOLD = 2.0f;
	/** 两次摇动响应的最小间隔(毫秒) */
	private static final long SHAKE_INTERVAL = 1000;

	private final SensorManager mSensorManager;
	/**
	 * Guarded by this object's lock. registerOnShakeListener ignores null and duplicates, so each
	 * listener appears once.
	 */
	private final List<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	private long mLastShakeTime = 0;

	public interface OnShakeListener {
		public void onShake();
	}

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public synchronized void registerOnShakeListener(OnShakeListener listener) {
		if (listener == null || mListeners.contains(listener)) {
			return;
		}
		mListeners.add(listener);
		// A size of 1 right after adding means the list was empty, which is the only moment the
		// sensor needs registering. A device without an accelerometer gets no callbacks.
		if (mListeners.size() == 1 && mSensorManager != null) {
			Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public synchronized void unregisterOnShakeListener(OnShakeListener listener) {
		if (mListeners.remove(listener) && mListeners.isEmpty() && mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// The magnitude is in g and includes gravity. A phone at rest reads about 1 and is
		// ignored, while (19.6, 0, 9.81) gives sqrt(4 + 1) ≈ 2.24 and counts.
		if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) < SHAKE_THRESHOLD) {
			return;
		}
		long now = System.currentTimeMillis();
		// Readings within a second of the last reported shake are dropped, so one shaking motion
		// fires once.
		if (now - mLastShakeTime < SHAKE_INTERVAL) {
			return;
		}
		mLastShakeTime = now;
		List<OnShakeListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<OnShakeListener>(mListeners);
		}
		// 监听者可能在onShake中注销自己，所以遍历副本
		for (OnShakeListener listener : listeners) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
