/*
 * Checks for root by starting su, piping it a chmod on the given path and then exit, and treating
 * exit code 0 as rooted. Any exception, such as su being absent, yields false.
 */
package com.belvano.jinangwengongju.util;

import java.io.DataOutputStream;

/**
 * 手机信息：是否已经root
 */
public class ShouJiXinXi {

	/**
	 * 用 su 修改应用文件的权限，成功说明已经root
	 */
	public static boolean isRoot(String pkgCodePath) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("chmod 777 " + pkgCodePath + "\n");
			os.writeBytes("exit\n");
			os.flush();
			os.close();
			return process.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}
}
