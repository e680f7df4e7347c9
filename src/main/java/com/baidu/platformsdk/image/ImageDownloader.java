package com.baidu.platformsdk.image;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Maps a URI to an InputStream by its scheme prefix. Subclasses supply the network stream, and the
 * caller must close whatever is returned.
 */
public abstract class ImageDownloader {

	public enum Scheme {
		HTTP("http"), HTTPS("https"), FILE("file"), UNKNOWN("");

		private String scheme;
		private String schemePrefix;

		private Scheme(String scheme) {
			this.scheme = scheme;
			schemePrefix = scheme + "://";
		}

		/**
		 * Define scheme of URI
		 * 从uri中解析scheme
		 */
		public static Scheme fromUri(String uri) {
			if (uri != null) {
				// Schemes are tried in declaration order and the first matching prefix wins. A
				// null uri gives UNKNOWN.
				for (Scheme s : values()) {
					if (s.matchesScheme(uri)) {
						return s;
					}
				}
			}
			return UNKNOWN;
		}

		/**
		 * 判断uri是否以当前scheme的前缀开头
		 */
		private boolean matchesScheme(String uri) {
			// Locale.US keeps lowercasing independent of the device locale.
			return uri.toLowerCase(Locale.US).startsWith(schemePrefix);// 比较时用小写，为了消除大小写的差异
		}
		/**
		 * 把不带scheme的uri转换成带scheme的uri
		 */
		public String addScheme(String uri) {
			return schemePrefix + uri;
		}
		/**
		 * 把带scheme的uri去掉scheme返回
		 */
		public String removeScheme(String uri) {
			if (!matchesScheme(uri)) {
				throw new IllegalArgumentException("没有和uri匹配的scheme");
			}
			return uri.substring(schemePrefix.length());
		}
	}
	/**
	 * Retrieves {@link InputStream} of image by URI.
	 * 
	 * 获取图片的输入流
	 * 
	 * @param imageUri
	 *            Image URI
	 * @return {@link InputStream} of image
	 * @throws IOException
	 *             Propagates any I/O exceptions
	 */
	public InputStream getStream(String imageUri) throws IOException {
		Scheme scheme = Scheme.fromUri(imageUri);
		InputStream stream = null;
		switch (scheme) {
		case HTTP:
		case HTTPS:
			stream = openNetworkStream(imageUri);
			break;
		case FILE:
			stream = getFileStream(imageUri);
			break;	
		default:
			// The base getDefaultStream returns null, so unmatched URIs give a null stream unless
			// a subclass overrides it.
			stream = getDefaultStream(imageUri);
			break;
		}
		return stream; 
	}

	/**
	 * @param imageUri URI image
	 * @return {@link InputStream} of network image
	 * @throws IOException if some I/O error occurs during network request
	 */
	protected abstract InputStream openNetworkStream(String imageUri) throws IOException;

	protected InputStream getFileStream(String imageUri) throws FileNotFoundException {
		String filePath = Scheme.FILE.removeScheme(imageUri);
		return new BufferedInputStream(new FileInputStream(filePath), 32768);
	}

	/**
	 * 指定图片资源流的加载方式
	 */
	protected InputStream getDefaultStream(String imageUri) {
		return null;
	}
}
