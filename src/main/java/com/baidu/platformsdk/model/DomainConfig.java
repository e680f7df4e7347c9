/*
 * Holds connection and app settings (session, host, path, port, mode, domain, app id and key) and
 * carries them across processes as a Parcelable. The constructor defaults to mode 0 and the online
 * domain.
 */
package com.baidu.platformsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class DomainConfig implements Parcelable {

	public static enum Domain {
		DOMAIN_ONLINE, DOMAIN_DEBUG;
	}

	private long sessionId;
	private String host;
	private int mode;
	private Domain domain;
	private String path;
	private int port;
	private int appId;
	private String appKey;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getMode() {
		return mode;
	}

	public DomainConfig() {
		mode = 0;
		domain = Domain.DOMAIN_ONLINE;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	public void setHost(String host) {
		this.host = host;
	}

	// only modes 0, 1 and 4 are accepted; others are ignored
	public void setMode(int mode) {
		// For example, setMode(2) leaves the mode unchanged, which is 0 for a new instance.
		if (mode == 0 || mode == 1 || mode == 4) {
			this.mode = mode;
		}
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the eight fields in a fixed order that createFromParcel reads back; the domain goes
	 * as an int, 1 for debug and 0 for online.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(sessionId);
		dest.writeString(host);
		dest.writeInt(domain == Domain.DOMAIN_DEBUG ? 1 : 0);
		dest.writeInt(mode);
		dest.writeString(path);
		dest.writeInt(port);
		dest.writeInt(appId);
		dest.writeString(appKey);
	}

	public static final Parcelable.Creator<DomainConfig> CREATOR = new Parcelable.Creator<DomainConfig>() {
		public DomainConfig[] newArray(int size) {
			return new DomainConfig[size];
		}

		// Reads in the same order as writeToParcel; any domain int other than 1 becomes online,
		// and mode goes through setMode, so a value it does not accept leaves the default 0.
		public DomainConfig createFromParcel(Parcel source) {
			DomainConfig domainConfig = new DomainConfig();
			domainConfig.setSessionId(source.readLong());
			domainConfig.setHost(source.readString());
			domainConfig
					.setDomain((source.readInt() == 1) ? Domain.DOMAIN_DEBUG
							: Domain.DOMAIN_ONLINE);
			domainConfig.setMode(source.readInt());
			domainConfig.setPath(source.readString());
			domainConfig.setPort(source.readInt());
			domainConfig.setAppId(source.readInt());
			domainConfig.setAppKey(source.readString());
			return domainConfig;
		}
	};
}
