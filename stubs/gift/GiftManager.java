// Stand-in for the app-wall gift manager: reports no gift (none loaded, count 0).
package gift;

import com.prisario.appwall.GiftEntity;

import callback.GiftCallbackRegistry;
import filter.GiftFilter;

/**
 * Stand-in for the app-wall gift manager: reports no gift (getGift returns null, count 0), so no
 * ad or gift is ever shown.
 */
public class GiftManager {

    /** Gift data callback; register/unregister have no caller. */
    public interface Callback {
    }

    /** Notified when the gift data changes (never, with this stand-in). */
    public interface Listener {
        void onDataChanged();
    }

    private final GiftCallbackRegistry registry;
    private boolean enabled;

    public GiftManager(GiftCallbackRegistry registry) {
        this.registry = registry;
    }

    public GiftEntity getGift(GiftFilter filter) {
        return null;
    }

    public void markGift(GiftEntity gift, boolean clicked) {
    }

    public int getGiftCount() {
        return 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLoaded() {
        return true;
    }
}
