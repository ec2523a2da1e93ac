// Stand-in for the app-wall gift callback registry: keeps the listeners, but with the stand-in
// GiftManager nothing ever changes, so no gift is reported.
package callback;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

import gift.GiftManager;

public class GiftCallbackRegistry {
    private final CopyOnWriteArrayList<GiftManager.Listener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<GiftManager.Callback> callbacks = new CopyOnWriteArrayList<>();

    public GiftCallbackRegistry() {
    }

    public void addListener(GiftManager.Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GiftManager.Listener listener) {
        listeners.remove(listener);
    }

    public void addCallback(GiftManager.Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(GiftManager.Callback callback) {
        callbacks.remove(callback);
    }

    public void notifyChanged() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GiftManager.Listener listener : listeners) {
                    listener.onDataChanged();
                }
            }
        });
    }
}
