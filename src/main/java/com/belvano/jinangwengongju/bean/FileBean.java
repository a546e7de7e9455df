/*
 * Holds one scanned file for a list: its path and byte size, the apk label and icon when they can
 * be read, and the checked flag the list toggles.
 */
package com.belvano.jinangwengongju.bean;

import android.graphics.drawable.Drawable;

/**
 * 扫描到的一个文件：apk 的名称、图标、大小以及是否被选中删除
 */
public class FileBean {
	public boolean isApk;
	public String filePath;
	// 文件字节数
	public long fileSize;
	public String name;
	// 显示用的大小文本，apk 无法解析时为空
	public String size;
	public Drawable drawable;
	public boolean isCheck;

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
