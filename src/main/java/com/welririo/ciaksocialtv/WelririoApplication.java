/*
 * Sets up app-wide services when the process starts: the image loader with its default
 * configuration and the Material Icons font for font icons. It also creates one shared analytics
 * Tracker on first request, and offers static helpers that send a screen view and enable
 * BootReceiver.
 */
package com.welririo.ciaksocialtv;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.shamanland.fonticon.FontIconTypefaceHolder;

public class WelririoApplication extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Universal Image Loader must be initialised before any load, so doing it here makes it
        // ready for every activity.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FontIconTypefaceHolder.init(getAssets(), "fonts/MaterialIcons-Regular.ttf");
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Because the method is synchronized, concurrent first callers still create only one
        // tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-00000000-0");
        }
        return mTracker;
    }

    public static void trackPage(String nome, Tracker tracker) {
        // The screen name stays set on the tracker, so later hits sent through it also carry this
        // name.
        tracker.setScreenName(nome);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void checkBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        // The receiver is enabled on every call, whatever its current state, and DONT_KILL_APP
        // keeps the running app alive through the change.
        context.getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
