package com.umeng.update;

/**
 * Stand-in for the update service's answer listener: 0 newer version, 1 none, 2 wifi only and no
 * wifi, 3 no answer.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
