// Stand-in for the app-wall activity observer: empty lifecycle callbacks.
package gift;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for the app-wall activity observer: every callback is empty, no ad is shown.
 */
public class AppWallObserver implements Application.ActivityLifecycleCallbacks {

    public static final AppWallObserver INSTANCE = new AppWallObserver();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
