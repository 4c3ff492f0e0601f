/*
 * Sets up process-wide services when the application starts and releases some of them at the end.
 * onCreate runs in a fixed order: the ActiveAndroid database comes first because the orphan
 * cleanup right after it queries stored rows. Then come session preferences, OneSignal push setup
 * with a custom open handler, the image loader, and a process lifecycle observer. onTerminate
 * disposes the database and the image loader, and onTrimMemory drops only the in-memory image
 * cache.
 */
package zalnovel.core;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import app.api.VideoThumbnailLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.onesignal.OneSignal;

import zalnovel.callback.NotificationOpenHandler;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;

public class App extends MultiDexApplication {

    /**
     * Deletes pending items whose type is Post when the Post they point to no longer exists;
     * Model.load gives null for a missing id, so a pending item pointing at id 42 after that post
     * was removed gets deleted, while pending items of other types are never examined.
     */
    private void removeOrphanedPendingItems() {
        for (PendingIten pendingItem : new Select().from(PendingIten.class).where("type=?", Post.class.getName()).<PendingIten>execute()) {
            Post post = (Post) Model.load(Post.class, pendingItem.getItemId());
            if (post == null) {
                pendingItem.delete();
            }
        }
    }

    /**
     * Default display options cache in memory and on disk, decode with RGB_565 (2 bytes per pixel
     * instead of 4), subsample by integer factors and fade in over 700 ms; images are fetched
     * through VideoThumbnailLoader instead of the library's default downloader.
     */
    private void initImageLoader() {
        // Create default options which will be used for every
//  displayImage(...) call if no options will be passed to this method
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(700))
                .build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        config.imageDownloader(new VideoThumbnailLoader(this));
        config.defaultDisplayImageOptions(defaultOptions);

        // The singleton must be initialized before any other code asks it to display images.
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init the database ... also creates it if not yet created
        Configuration config = new Configuration.Builder(this).setCacheSize(1).create();
        // Must run before removeOrphanedPendingItems, which queries the database.
        ActiveAndroid.initialize(config);

        // init session manager with preferences
        SessionManager.init(this);

        removeOrphanedPendingItems();

        // init OneSignal
        OneSignal.Builder oneSignalBuilder = OneSignal.startInit(this);
        oneSignalBuilder.setNotificationOpenedHandler(new NotificationOpenHandler(this));
        // Unsubscribes the device from pushes while the user has notifications disabled in system
        // settings.
        oneSignalBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        // Pushes that arrive while the app is in the foreground still appear as system
        // notifications.
        oneSignalBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalBuilder.init();

        initImageLoader();

        // init observer to keep track of current lifecycle state
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ForegroundBackgroundLifecycleObserver());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ActiveAndroid.dispose();
        ImageLoader.getInstance().destroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Lower trim levels leave the memory cache alone, and the disk cache is kept at every
        // level.
        if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
