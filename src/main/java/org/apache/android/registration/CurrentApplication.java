package org.apache.android.registration;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import unnamed.LocalizedStrings;

/**
 * The application object (named in the manifest). It gives the rest of the app its Context,
 * the name of the external-storage folder and the class that holds the UI texts.
 */
public class CurrentApplication extends Application {

    /**
     * Sub-folder of the external storage that holds the stored user id, chatDB, db_cache
     * and downloaded APKs.
     */
    public static String storageFolder = "Program";

    private static CurrentApplication instance;

    public static CurrentApplication getInstance() {
        return instance;
    }

    /**
     * The class whose public static String fields are the text keys GetText fills.
     */
    public Class getStringsClass() {
        return LocalizedStrings.class;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LocalizedStrings.initialize(this);

        // the lists show avatars before any push could initialise the loader
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .imageDownloader(new BaseImageDownloader(this, 20 * 1000, 25 * 1000))
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }
}
