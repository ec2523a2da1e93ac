/*
 * Serves as the single entry point to a gift promotion feature: one lazily created instance owns a
 * config, a callback registry and a GiftManager that is given the same registry. init must run
 * first; it applies custom settings to the config, records the Application and pushes the logging
 * and enable flags to LogUtil and the GiftManager. Callers then query for a gift, show one in a
 * dialog or fall back to a Runnable, and showGift records a click, saves it off the calling
 * thread, reports it and opens its market URL.
 */
package app.wall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.prisario.appwall.GiftEntity;
import com.prisario.appwall.display.GiftActivity;

import callback.GiftCallbackRegistry;

import config.ConfigCenter;

import db.GiftDatabase;
import db.UpdateAction;

import dialog.GiftDialog;

import executor.TaskExecutor;

import filter.GiftFilter;

import gift.AppWallObserver;
import gift.GiftManager;
import gift.GiftReporter;

import log.LogUtil;

import res.StringIds;

import util.AppContext;
import util.MarketUtil;
import util.ValueHolder;

public class AppWallManager {
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a reference to
     * a half-built instance.
     */
    private static volatile AppWallManager instance;
    private final ValueHolder<Object> pendingGifts;
    private final AppWallConfig config;
    private final GiftCallbackRegistry callbackRegistry;
    private final GiftManager giftManager;
    /**
     * Set by the first init call; later calls skip setup and only log.
     */
    private boolean initialized;

    private AppWallManager() {
        this.config = new AppWallConfig();
        this.pendingGifts = new ValueHolder<>();
        this.callbackRegistry = new GiftCallbackRegistry();
        this.giftManager = new GiftManager(callbackRegistry);
    }

    public static AppWallManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AppWallManager.class) {
                if (instance == null) {
                    instance = new AppWallManager();
                }
            }
        }
        return instance;
    }

    public void registerListener(GiftManager.Listener listener) {
        callbackRegistry.addListener(listener);
    }

    public void registerCallback(GiftManager.Callback callback) {
        callbackRegistry.addCallback(callback);
    }

    public boolean hasAvailableGift() {
        // The config flag is checked first, so no gift lookup runs while gifts are disabled; this
        // uses the false filter, unlike showGiftOrRun.
        return config.isGiftEnabled() && giftManager.getGift(new GiftFilter(false)) != null;
    }

    public void showGift(GiftEntity gift) {
        // The count is raised on the caller's thread before the background write is queued, so
        // that write sees the new count.
        gift.setClickCount(gift.getClickCount() + 1);
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GiftDatabase.getInstance().update(gift, new UpdateAction());
            }
        });
        giftManager.markGift(gift, false);
        // Without an Application recorded by init, reporting and opening the market are skipped,
        // but the gift is still marked and listeners are still notified.
        Application application = AppContext.getInstance().getApplication();
        if (application != null) {
            GiftReporter.reportClick(application, gift.getPackageName(), gift.getTitle());
            if (!MarketUtil.openMarket(application, gift.getMarketUrl())) {
                Toast.makeText(application, StringIds.openFailed, Toast.LENGTH_SHORT).show();
            }
        }
        callbackRegistry.notifyChanged();
    }

    public GiftManager getGiftManager() {
        return giftManager;
    }

    public int getGiftCount() {
        return giftManager.getGiftCount();
    }

    public AppWallConfig getConfig() {
        return config;
    }

    public void init(Context context, AppWallConfig configCustom) {
        if (!initialized) {
            initialized = true;
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                AppContext.getInstance().setApplication((Application) applicationContext);
            }
            // Custom settings are applied before the flags below are read, so logging and gift
            // enabling follow the custom values.
            if (configCustom != null) {
                config.apply(configCustom);
            }
            LogUtil.setEnabled(config.isLogEnabled());
            giftManager.setEnabled(config.isGiftEnabled());
            AppContext.getInstance().removeObserver(AppWallObserver.INSTANCE);
            AppContext.getInstance().addObserver(AppWallObserver.INSTANCE);
            ConfigCenter.getInstance().setConfig(config);
        }
        // Runs on every call, including repeats that skipped setup.
        if (LogUtil.isEnabled()) {
            Log.e("AppWallManager", "init");
        }
    }

    public boolean isGiftLoaded() {
        return giftManager.isLoaded();
    }

    public void unregisterListener(GiftManager.Listener listener) {
        callbackRegistry.removeListener(listener);
    }

    public void unregisterCallback(GiftManager.Callback callback) {
        callbackRegistry.removeCallback(callback);
    }

    public void showGiftOrRun(Activity activity, Runnable runnable) {
        // Uses the true filter; a found gift is marked with true and shown in a dialog that
        // receives the Runnable, otherwise the Runnable runs at once if not null.
        GiftEntity gift = giftManager.getGift(new GiftFilter(true));
        if (gift != null) {
            giftManager.markGift(gift, true);
            GiftDialog.show(activity, gift, runnable);
        } else if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Runs the Runnable directly without looking up any gift; the activity is not used.
     */
    public void runAfterGift(Activity activity, Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public void openGiftActivity(Context context) {
        GiftActivity.start(context, 0);
    }
}
