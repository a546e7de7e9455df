/*
 * Maps a Resolve to its apk path under FILE_ROOT; for example, name Foo and version 1.2 give
 * Foo@#@1.2.apk.
 */
package com.lanranex.youxizhushou.download;

import android.os.Environment;

import com.lanranex.youxizhushou.bean.Resolve;

import java.io.File;

public class StorageUtils {
	// 下载的安装包目录，文件名为 应用名@#@版本.apk
	public static final String FILE_ROOT = Environment.getExternalStorageDirectory().getPath() + "/youxizhushou";

	public static File apkFile(Resolve resolve) {
		return new File(FILE_ROOT, resolve.PName + "@#@" + resolve.Version + ".apk");
	}
}
