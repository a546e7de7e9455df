/*
 * Keeps one process-wide list of Resolve download records behind an eagerly built singleton; the
 * list is copy-on-write, so it can be iterated while other threads change it.
 */
package com.lanranex.youxizhushou.util;

import com.lanranex.youxizhushou.bean.Resolve;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载记录：每个下载过的应用一条，带状态和进度
 */
public class AllResolveInfo {

	private static AllResolveInfo instance = new AllResolveInfo();

	private List<Resolve> downLoading = new CopyOnWriteArrayList<Resolve>();

	public static AllResolveInfo getInstance() {
		return instance;
	}

	public List<Resolve> getDownLoading() {
		return downLoading;
	}
}
