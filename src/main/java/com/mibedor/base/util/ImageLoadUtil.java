/*
 * Sets up the shared Universal Image Loader with default display options: placeholders while
 * loading, for an empty URI and on failure, plus memory and disk caching. Later display calls that
 * pass no options of their own get these.
 */
package com.mibedor.base.util;

import android.content.Context;

import com.mibedor.base.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up Universal Image Loader: memory and disk cache, loading and failure pictures.
 */
public class ImageLoadUtil {

	public static void init(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_downloading_bg)
				.showImageForEmptyUri(R.drawable.pic_download_fail_bg)
				.showImageOnFail(R.drawable.pic_download_fail)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.build();
		// Must run before ImageLoader.getInstance() is used to load anything, since the loader
		// refuses work until it is initialised.
		ImageLoader.getInstance().init(config);
	}
}
