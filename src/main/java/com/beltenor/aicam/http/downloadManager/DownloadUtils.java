/*
 * Displays a remote image in an ImageView through the Universal Image Loader singleton, with one
 * placeholder resource shown while loading and on failure; each loadImage call builds fresh
 * options via initDisplayOptions.
 */
package com.beltenor.aicam.http.downloadManager;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 工具类， 加载网络图片，任意的网络图片，使用初始化配置
 */
public class DownloadUtils {

	/**
	 * 加载图片
	 *
	 * @param url
	 * @param imageView
	 * @param defaultImage
	 */
	public static void loadImage(final String url, ImageView imageView,int defaultImage) {
		// A null or empty url, or a null view, returns early, leaving the view's current image
		// untouched.
		if (TextUtils.isEmpty(url) || imageView == null) {
			return;
		}

		ImageLoader.getInstance().displayImage(url, imageView, initDisplayOptions(defaultImage));
	}

	/**
	 * imageloder 显示配置, 图片按像素显示，cacheOnDisk  读取缓存在磁盘中的图片，cacheInMemory 内存中的图片
	 *
	 * @return
	 */
	private static DisplayImageOptions initDisplayOptions(int defaultImage) {
		// Options keep the image unscaled, decode at four bytes per pixel (100x100 takes 40,000
		// bytes), cache in memory and on disk, and honour EXIF orientation.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageOnFail(defaultImage)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
}
