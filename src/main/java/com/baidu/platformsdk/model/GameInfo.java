package com.baidu.platformsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable game record; createFromParcel must read fields in exactly the order writeToParcel
 * writes them.
 */
public final class GameInfo implements Parcelable {
	private int version;
	private String packageName;
	private boolean enabled;
	private String name;
	private String iconUrl;
	private boolean forced;
	private String downloadUrl;
	private String description;
	private String extra;

	public String getDescription() {
		// Never returns null; an unset description reads as "".
		return (null != description) ? description : "";
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int describeContents() {
		return 0;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isForced() {
		return forced;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getVersion() {
		return version;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(version);
		dest.writeString(packageName);
		// Booleans travel as ints; on reading, only 1 counts as true, so enabled=true writes 1 and
		// reads back true.
		dest.writeInt(enabled ? 1 : 0);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeInt(forced ? 1 : 0);
		dest.writeString(downloadUrl);
		dest.writeString(description);
		dest.writeString(extra);
	}

	public static final Parcelable.Creator<GameInfo> CREATOR = new Parcelable.Creator<GameInfo>() {
		public GameInfo[] newArray(int size) {
			return new GameInfo[size];
		}

		public GameInfo createFromParcel(Parcel source) {
			// Built through the setters in write order: version, packageName, enabled, name,
			// iconUrl, forced, downloadUrl, description, extra.
			GameInfo packageInfo = new GameInfo();
			packageInfo.setVersion(source.readInt());
			packageInfo.setPackageName(source.readString());
			packageInfo.setEnabled(source.readInt() == 1);
			packageInfo.setName(source.readString());
			packageInfo.setIconUrl(source.readString());
			packageInfo.setForced(source.readInt() == 1);
			packageInfo.setDownloadUrl(source.readString());
			packageInfo.setDescription(source.readString());
			packageInfo.setExtra(source.readString());
			return packageInfo;
		}
	};
}
