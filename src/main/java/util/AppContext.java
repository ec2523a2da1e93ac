/*
 * Process-wide singleton, created with double-checked locking on a volatile field, that holds the
 * Application and the initialized flag. Lifecycle observers added before the Application is known
 * wait in a list. They are registered, in the order added, when setApplication() is called with a
 * non-null Application.
 */
package util;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the Application, the cold-start flag and the activity lifecycle observers.
 */
public class AppContext {

    private static volatile AppContext instance;

    private Application application;
    private volatile boolean initialized;
    private final List<Application.ActivityLifecycleCallbacks> pendingObservers = new ArrayList<>();

    public static AppContext getInstance() {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        return application;
    }

    public synchronized void setApplication(Application application) {
        this.application = application;
        // A null application leaves the waiting list intact, so those observers still register on
        // a later non-null call.
        if (application != null) {
            for (Application.ActivityLifecycleCallbacks observer : pendingObservers) {
                application.registerActivityLifecycleCallbacks(observer);
            }
            pendingObservers.clear();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public synchronized void addObserver(Application.ActivityLifecycleCallbacks observer) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(observer);
        } else if (!pendingObservers.contains(observer)) {
            pendingObservers.add(observer);
        }
    }

    public synchronized void removeObserver(Application.ActivityLifecycleCallbacks observer) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(observer);
        }
        // Also drops the observer from the waiting list, so one removed before setApplication() is
        // never registered.
        pendingObservers.remove(observer);
    }
}
