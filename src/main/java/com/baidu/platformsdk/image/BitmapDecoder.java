/*
 * Decodes one image into a Bitmap sized for a target area, reading the stream the ImageDownloader
 * opens for imageUri twice. decode asks createDecodeOptions for options, which gets a sample size
 * from computeSampleSize after a bounds-only pass, then decodes the pixels with that sample size
 * and the bitmap config from DisplayOptions. For the EXACTLY and EXACTLY_STRETCHED modes,
 * scaleBitmap then resizes the result, keeping the aspect ratio while one side matches the target.
 * The downloader must therefore give a fresh readable stream for the same URI on each getStream
 * call.
 */
package com.baidu.platformsdk.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

	private final ImageDownloader downloader;
	private final String imageUri;
	private final DisplayOptions options;

	BitmapDecoder(String imageUri, ImageDownloader downloader, DisplayOptions options) {
		this.imageUri = imageUri;
		this.downloader = downloader;
		this.options = options;
	}

	/**
	 * 拉伸创建bitmap
	 * @param targetSize 外部所指定的大小，如ImageView的layout大小
	 */
	private Bitmap scaleBitmap(Bitmap originalBitmap, ImageSize targetSize, SampleMode sampleMode, ViewScaleType viewScaleType) {
		float srcWidth = originalBitmap.getWidth();
		float srcHeight = originalBitmap.getHeight();
		// Ratios above 1 mean the source is larger than the target on that side.
		float widthRatio = srcWidth / targetSize.getWidth();
		float heightRatio = srcHeight / targetSize.getHeight();
		//根据宽高高比，计算出缩放比例，目的保证不改变图片的宽高比
		int targetWidth;
		int targetHeight; // 新建bitmap的目标宽高

		// Chooses which side to pin to the target. A source of 800x400 and a target of 200x200
		// give ratios 4 and 2: FIT_INSIDE pins the width, giving 200x100 inside the target; CROP
		// takes the else branch, giving 400x200, which covers it.
		if (viewScaleType == ViewScaleType.FIT_INSIDE && widthRatio >= heightRatio || viewScaleType == ViewScaleType.CROP
				&& widthRatio < heightRatio) {
			targetWidth = targetSize.getWidth();
			targetHeight = (int) (srcHeight / widthRatio);
		} else {
			targetWidth = (int) (srcWidth / heightRatio);
			targetHeight = targetSize.getHeight();
		}

		boolean shouldStretch = sampleMode == SampleMode.EXACTLY_STRETCHED && (targetWidth != srcWidth && targetHeight != srcHeight);//目标宽高和原图一样时，无法拉伸
		// && binds before ||, so EXACTLY only shrinks (both sides smaller), while
		// EXACTLY_STRETCHED can also enlarge, but only when both sides change.
		if (sampleMode == SampleMode.EXACTLY && (targetWidth < srcWidth && targetHeight < srcHeight) || shouldStretch) {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
			// createScaledBitmap can hand back the same instance, so only a distinct source is
			// recycled; callers must not use the bitmap they passed in afterwards.
			if (scaledBitmap != originalBitmap) {
				originalBitmap.recycle();
			}
			originalBitmap = scaledBitmap;
		}
		return originalBitmap;
	}

	private int computeSampleSize(ImageSize targetSize, SampleMode sampleMode, ViewScaleType viewScaleType) throws IOException {
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		int sampleSize = 1;
		BitmapFactory.Options latentOptions = new BitmapFactory.Options();
		// Only outWidth and outHeight are filled; no pixels are allocated.
		latentOptions.inJustDecodeBounds = true;
		InputStream stream = downloader.getStream(imageUri);
		try{
			BitmapFactory.decodeStream(stream, null, latentOptions);
		}finally {
			stream.close();
		}
		int realWidth = latentOptions.outWidth;
		int realHeight = latentOptions.outHeight;

		// Integer division floors, so 1000/300 gives 3, and a source smaller than the target gives
		// 0.
		int widthScale = realWidth / targetWidth;
		int heightScale = realHeight / targetHeight;

		if (viewScaleType == ViewScaleType.FIT_INSIDE) {// 大一点的边不变
			if (sampleMode == SampleMode.IN_SAMPLE_POWER_OF_2 || sampleMode == SampleMode.POWER_OF_2) {
				// Doubles the sample size while the halved image still reaches the target. For a
				// 1600x900 source and a 400x300 target, FIT_INSIDE stops only when both sides fall
				// short and yields 4 (400x225); the CROP loop below stops when either side falls
				// short and yields 2 (800x450).
				while (true) {// 宽高都小于目标尺寸时停止
					realWidth /= 2;
					realHeight /= 2;
					if (realWidth < targetWidth && realHeight < targetHeight) {
						break;
					}
					sampleSize *= 2;
				}
			} else {
				sampleSize = Math.max(widthScale, heightScale);
			}
		} else { // 小的边不变
			if (sampleMode == SampleMode.IN_SAMPLE_POWER_OF_2 || sampleMode == SampleMode.POWER_OF_2) {
				while (true) {
					realWidth /= 2;
					realHeight /= 2;
					if (realWidth < targetWidth || realHeight < targetHeight) {
						break;
					}
					sampleSize *= 2;
				}
			} else {
				sampleSize = Math.min(widthScale, heightScale);
			}
		}
		// Clamps the 0 that flooring gives for sources smaller than the target.
		if(sampleSize < 1) sampleSize = 1;
		return sampleSize;
	}

	/**
	 * 创建BitmapFactory.Options
	 * @param targetSize imageView指定大小
	 * @throws IOException
	 */
	private BitmapFactory.Options createDecodeOptions(ImageSize targetSize, SampleMode sampleMode, ViewScaleType viewScaleType) throws IOException {
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inSampleSize = computeSampleSize(targetSize, sampleMode, viewScaleType);//计算出压缩比例
		decodeOptions.inPreferredConfig = options.getBitmapConfig(); // 设置位图的颜色显示优化方式

		return decodeOptions;
	}

	/**
	 * 通过流解码图片，根据指定的大小、拉伸模式、缩放类型对图片进行处理
	 * @throws IOException
     */
	public Bitmap decode(ImageSize targetSize, SampleMode sampleMode, ViewScaleType viewScaleType) throws IOException {
		// 通过图片的尺寸以及拉伸座位参数，创建BitmapFactory.Options
		BitmapFactory.Options decodeOptions = createDecodeOptions(targetSize, sampleMode, viewScaleType);
		Bitmap decodedBitmap;
		// A second stream is needed because the bounds pass consumed and closed the first.
		InputStream imageStream = downloader.getStream(imageUri);
		try {
			decodedBitmap = BitmapFactory.decodeStream(imageStream, null, decodeOptions);
		}finally {
			imageStream.close();
		}

		// decodeStream gives null for undecodable data, and then no scaling is tried.
		if (decodedBitmap == null) {
			return null;
		}

		//如果拉伸到指定大小
		if (sampleMode == SampleMode.EXACTLY || sampleMode == SampleMode.EXACTLY_STRETCHED) {
			decodedBitmap = scaleBitmap(decodedBitmap, targetSize, sampleMode, viewScaleType);
		}
		return decodedBitmap;
	}
}
