/*
 * Sends form POSTs and saves URLs to files over HttpURLConnection. Both paths open the connection
 * through open, which sets ten-second connect and read timeouts. They then stream the body through
 * copy, which moves 8 KiB chunks, reports progress, closes both streams and says whether the
 * declared length arrived. download writes into a temporary file and renames it only when
 * complete, so the target never holds a partial body.
 */
package com.lanranex.youxizhushou.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：提交表单取回文本，下载文件到本地(进度可选)
 */
public class HttpGet {

	public interface Progress {
		void onProgress(long done, long total);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	// 返回是否收全了服务器声明的长度
	private static boolean copy(HttpURLConnection conn, OutputStream out, Progress progress) throws IOException {
		// getContentLength is -1 when the server sends no length, and then any amount read counts
		// as complete.
		long total = conn.getContentLength();
		long done = 0;
		InputStream in = conn.getInputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			done += n;
			if (progress != null) {
				progress.onProgress(done, total);
			}
		}
		in.close();
		out.close();
		// With 1000 bytes declared, a stream that ends after 600 returns false.
		return total < 0 || done >= total;
	}

	/**
	 * POST 请求，返回服务器的文本，失败返回 null
	 */
	public static String sendPost(String url, String body) {
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			copy(conn, text, null);
			return text.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 把 url 的内容存到 file，成功返回 true；下载中写在同目录的临时文件里，收全后才改名为 file
	 */
	public static boolean download(String url, File file, Progress progress) {
		File part = null;
		try {
			HttpURLConnection conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The temporary file sits in the target's own directory, so the later rename stays on
			// one file system.
			part = File.createTempFile("down", ".part", file.getParentFile());
			return copy(conn, new FileOutputStream(part), progress) && part.renameTo(file);
		} catch (IOException e) {
			return false;
		} finally {
			// After a successful rename nothing is left at the temporary path, so this only
			// removes what a short, failed or unrenamed download left behind.
			if (part != null) {
				part.delete();
			}
		}
	}

	public static void saveBitmap(String url, File file) {
		download(url, file, null);
	}
}
