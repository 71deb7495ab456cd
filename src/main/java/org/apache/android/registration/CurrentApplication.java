package org.apache.android.registration;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import unnamed.LocalizedStrings;

public class CurrentApplication extends Application {

    // sub-folder of the external storage for the app's files
    public static String storageFolder = "Program";

    private static CurrentApplication instance;

    public static CurrentApplication getInstance() {
        return instance;
    }

    public Class getStringsClass() {
        return LocalizedStrings.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocalizedStrings.initialize(this);

        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .imageDownloader(new BaseImageDownloader(this, 20 * 1000, 25 * 1000))
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }
}
