/*
 * Parcelable record for a recommended app or banner, carrying server fields plus download state.
 * Equality and hash use only PackageName, so list remove and contains match by package. A Resolve
 * whose PackageName is null equals no Resolve.
 */
package com.lanranex.youxizhushou.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个推荐应用(或轮播图)。两个 Resolve 的包名相同就算同一个应用
 */
public class Resolve implements Parcelable {
	public String Img;
	public String PName;
	public String PackageName;
	public String Pid;
	// 下载地址
	public String DownloadUrl;
	public String FileSize;
	public String Description;
	public String CreateTime;
	public int XingJi;
	public String Version;
	public int VersionCode;
	public int ItemId;
	// 轮播图地址
	public String Proicon;
	// -1 未下载，0 下载中，1 已下载，3 下载失败，11 已安装
	public int status = -1;
	/**
	 * Whole percent from 0 to 100, written during download progress.
	 */
	public int downloadPercent;
	public long totalSize;
	public long downloadSize;

	public Resolve() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. A new field must be added at
	 * the same position in both methods.
	 */
	private Resolve(Parcel in) {
		Img = in.readString();
		PName = in.readString();
		PackageName = in.readString();
		Pid = in.readString();
		DownloadUrl = in.readString();
		FileSize = in.readString();
		Description = in.readString();
		CreateTime = in.readString();
		XingJi = in.readInt();
		Version = in.readString();
		VersionCode = in.readInt();
		ItemId = in.readInt();
		Proicon = in.readString();
		status = in.readInt();
		downloadPercent = in.readInt();
		totalSize = in.readLong();
		downloadSize = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(Img);
		out.writeString(PName);
		out.writeString(PackageName);
		out.writeString(Pid);
		out.writeString(DownloadUrl);
		out.writeString(FileSize);
		out.writeString(Description);
		out.writeString(CreateTime);
		out.writeInt(XingJi);
		out.writeString(Version);
		out.writeInt(VersionCode);
		out.writeInt(ItemId);
		out.writeString(Proicon);
		out.writeInt(status);
		out.writeInt(downloadPercent);
		out.writeLong(totalSize);
		out.writeLong(downloadSize);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Only this object's PackageName must be non-null; if the other's is null, the two compare
		// unequal.
		return o instanceof Resolve && PackageName != null && PackageName.equals(((Resolve) o).PackageName);
	}

	@Override
	public int hashCode() {
		return PackageName == null ? 0 : PackageName.hashCode();
	}

	/**
	 * Required by Parcelable to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<Resolve> CREATOR = new Creator<Resolve>() {
		@Override
		public Resolve createFromParcel(Parcel in) {
			return new Resolve(in);
		}

		@Override
		public Resolve[] newArray(int size) {
			return new Resolve[size];
		}
	};
}
