/*
 * Bundles a game's package details (version, package name, name, icon, download link, description,
 * flags) with the logged-in user's identity and account credentials, and carries them across
 * processes as a Parcelable. Getters return fields as set, except getDescription, which never
 * returns null.
 */
package com.baidu.platformsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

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
	// the logged-in user, as the game service hands it over (IGameService.getLoginUser)
	private String uid;
	/**
	 * Stored as a plain int; setUserType does not limit it to the values listed in the getter's
	 * doc.
	 */
	private int userType;
	private String displayName;
	private boolean guest;
	private boolean thirdPartyUser;
	private String baiduAccountName;
	private String baiduBDUSS;
	private String baiduOAuthAccessToken;
	private String baiduOAuthUid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/** 0 unknown, 1 Baidu, 2 Duoku, 3 91 */
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isThirdPartyUser() {
		return thirdPartyUser;
	}

	public void setThirdPartyUser(boolean thirdPartyUser) {
		this.thirdPartyUser = thirdPartyUser;
	}

	public String getBaiduAccountName() {
		return baiduAccountName;
	}

	public void setBaiduAccountName(String baiduAccountName) {
		this.baiduAccountName = baiduAccountName;
	}

	public String getBaiduBDUSS() {
		return baiduBDUSS;
	}

	public void setBaiduBDUSS(String baiduBDUSS) {
		this.baiduBDUSS = baiduBDUSS;
	}

	public String getBaiduOAuthAccessToken() {
		return baiduOAuthAccessToken;
	}

	public void setBaiduOAuthAccessToken(String baiduOAuthAccessToken) {
		this.baiduOAuthAccessToken = baiduOAuthAccessToken;
	}

	public String getBaiduOAuthUid() {
		return baiduOAuthUid;
	}

	public void setBaiduOAuthUid(String baiduOAuthUid) {
		this.baiduOAuthUid = baiduOAuthUid;
	}

	public String getDescription() {
		// The stored description may be null, for example when it was never set or arrived null
		// from a parcel; callers get an empty string instead.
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

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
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

	/**
	 * Writes all eighteen fields in a fixed order that createFromParcel must match exactly;
	 * adding, removing or reordering a field on one side shifts every later read. Strings are
	 * written as they are, nulls included, and booleans go as ints, 1 for true and 0 for false.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(version);
		dest.writeString(packageName);
		dest.writeInt(enabled ? 1 : 0);
		dest.writeString(name);
		dest.writeString(iconUrl);
		dest.writeInt(forced ? 1 : 0);
		dest.writeString(downloadUrl);
		dest.writeString(description);
		dest.writeString(extra);
		dest.writeString(uid);
		dest.writeInt(userType);
		dest.writeString(displayName);
		dest.writeInt(guest ? 1 : 0);
		dest.writeInt(thirdPartyUser ? 1 : 0);
		// The account name and credentials are written as plain strings, like every other field.
		dest.writeString(baiduAccountName);
		dest.writeString(baiduBDUSS);
		dest.writeString(baiduOAuthAccessToken);
		dest.writeString(baiduOAuthUid);
	}

	/**
	 * Creator the framework uses to rebuild GameInfo instances, and arrays of them, from a parcel.
	 */
	public static final Parcelable.Creator<GameInfo> CREATOR = new Parcelable.Creator<GameInfo>() {
		public GameInfo[] newArray(int size) {
			return new GameInfo[size];
		}

		// Reads the fields back through the setters in the order writeToParcel wrote them; a
		// boolean int counts as true only when it equals 1, so a value of 2 reads as false.
		public GameInfo createFromParcel(Parcel source) {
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
			// The user fields start with uid and follow extra in the stream, so both sides must
			// keep them in that position.
			packageInfo.setUid(source.readString());
			packageInfo.setUserType(source.readInt());
			packageInfo.setDisplayName(source.readString());
			packageInfo.setGuest(source.readInt() == 1);
			packageInfo.setThirdPartyUser(source.readInt() == 1);
			packageInfo.setBaiduAccountName(source.readString());
			packageInfo.setBaiduBDUSS(source.readString());
			packageInfo.setBaiduOAuthAccessToken(source.readString());
			packageInfo.setBaiduOAuthUid(source.readString());
			return packageInfo;
		}
	};
}
