package com.umeng.update;

/**
 * Stand-in for the update service's download listener: 1 downloaded, 2 failed.
 */
public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
