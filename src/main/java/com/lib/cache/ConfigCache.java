/*
 * Stores response text as one file per URL under BaseApplication.mCacheDataDir, naming each file
 * from the path via StringUtils.replaceUrlWithPlus. A file counts as fresh by its last-modified
 * age. getUrlCache rejects a file whose age exceeds a limit chosen by
 * BaseApplication.mNetWorkState, and setUrlCache rewrites the file, which also resets its age.
 * check connects this cache to the task engine by replacing a task's URL key with the cached body.
 */
package com.lib.cache;

import android.os.Environment;

import com.lib.BaseApplication;
import com.lib.engine.base.Task;
import com.lib.utils.FileUtils;
import com.lib.utils.L;
import com.lib.utils.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * @Description: 配置缓存，不同接口的活跃时间管理
 */

public class ConfigCache {
    private static final String TAG = ConfigCache.class.getName();

    /**
     * Ages in milliseconds: 300000 applies when mNetWorkState is 1, and 3600000 when it is 2.
     */
    public static final int CONFIG_CACHE_WIFI_TIMEOUT = 5 * 60 * 1000;
    public static final int CONFIG_CACHE_MOBILE_TIMEOUT = 60 * 60 * 1000;

    /**
     * 获取指定URL的Cache
     * 
     * @param path
     *            要获取Cache的路径
     * @return
     */
    public static String getUrlCache(String path) {
        if (path == null) {
            return null;
        }

        String urlcache = null;
        File file = new File(BaseApplication.mCacheDataDir + "/" + StringUtils.replaceUrlWithPlus(path));

        if (file.exists() && file.isFile()) {
            // A file written 7 minutes ago gives 420000, which fails the 300000 limit under state
            // 1 but passes the 3600000 limit under state 2. Any state other than 1 or 2 skips the
            // age limits, and state 0 also accepts a future timestamp.
            long expiredTime = System.currentTimeMillis() - file.lastModified();
            L.d(TAG, file.getAbsolutePath() + " expiredTime:" + (expiredTime / (60 * 1000)) + "min");
            if (BaseApplication.mNetWorkState != 0 && expiredTime < 0) {
                return null; // 时间调乱的情况
            }

            if (BaseApplication.mNetWorkState == 1 && expiredTime > CONFIG_CACHE_WIFI_TIMEOUT) {
                return null;
            }

            if (BaseApplication.mNetWorkState == 2 && expiredTime > CONFIG_CACHE_MOBILE_TIMEOUT) {
                return null;
            }

            try {
                // A read failure is only logged and returns null, the same as a miss.
                urlcache = FileUtils.readTextFile(file);
            } catch (Exception e) {
                L.d(TAG, "getUrlCache " + path + " data failed!");
            }
        }

        return urlcache;
    }

    /**
     * 设置指定URL的Cache
     * 
     * @param path
     *            要设置Cache的路径
     * @param rsp
     *            要设置Cache的结果
     */
    public static void setUrlCache(String rsp, String path) {
        if (BaseApplication.mCacheDataDir == null) {
            return;
        }

        File dir = new File(BaseApplication.mCacheDataDir);
        // The directory is created only when external storage is mounted; otherwise the write
        // below is still attempted and an IOException is just logged.
        if (!dir.exists() && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir.mkdirs();
        }

        File channelFile = new File(BaseApplication.mCacheDataDir + "/" + StringUtils.replaceUrlWithPlus(path));

        try {
            FileUtils.writeTextFile(channelFile, rsp);
        } catch (IOException e) {
            L.d(TAG, "setUrlCache " + path + " data failed!");
        }
    }

    /**
     * 移除指定URL的Cache
     * 
     * @param path
     *            要移除Cache的路径
     */
    public static File delUrlCache(String path) {
        if (path == null) {
            return null;
        }

        File file = new File(BaseApplication.mCacheDataDir + "/" + StringUtils.replaceUrlWithPlus(path));
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        return file;
    }

    /**
     * 移除所有Cache
     */
    public static void removeAllCache() {
        File file = new File(BaseApplication.mCacheDataDir);
        if (file.exists() && file.isDirectory()) {
            // Only plain files directly inside the cache directory are deleted; subdirectories
            // stay.
            for (File cache : file.listFiles()) {
                if (cache.isFile()) {
                    cache.delete();
                }
            }
        }
    }

    /**
     * 检测本地是否有指定的Cache
     * 
     * @param task
     *            包含指定URL的Task
     * @return 存在 true 不存在 false
     */
    public static boolean check(Task task) {
        // getData must hold the URL key as a String. On a hit the task's data becomes the cached
        // text, and on a miss it is left as the key.
        String urlKey = (String) task.getData();

        String data = getUrlCache(urlKey);
        if (data == null) {
            return false;
        }

        task.setData(data);
        return true;
    }
}
