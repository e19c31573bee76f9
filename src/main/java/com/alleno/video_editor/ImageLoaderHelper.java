/*
 * Sets up Universal Image Loader lazily on first request and supplies display option sets for
 * views. getInstance configures the shared loader with memory and disk caching, a 100 MB disk
 * cache with MD5 file names, FIFO task order and a 100 ms fade-in by default, then returns it.
 * Each static option builder enables both caches; they differ in displayer and in whether the view
 * is reset before loading.
 */
package com.alleno.video_editor;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Image Loader Singleton
 */
public class ImageLoaderHelper {

    public static ImageLoader getInstance(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The check means the configuration is built and applied only on the first call; later
        // calls return the loader as already set up.
        if (!imageLoader.isInited()) {
            initImageLoader(context);
        }
        return imageLoader;
    }

    private static void initImageLoader(Context context) {
        DisplayImageOptions imOpts = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(100))
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .considerExifParams(true)
                    .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .defaultDisplayImageOptions(imOpts)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * radi is passed to RoundedBitmapDisplayer as its corner radius.
     */
    public static DisplayImageOptions getCircleDisplayerOption(int radi) {
        return new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(radi))
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static DisplayImageOptions getRectCoverOption(int fadeInMs) {
        return new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(fadeInMs))
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Unlike the other option sets, this one keeps the view's current image while a new one loads,
     * and it sets no displayer.
     */
    public static DisplayImageOptions getNotResetOption() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
