// Stand-in for the app-wall gift click reporting: reports nothing.
package gift;

import android.content.Context;

/**
 * Stand-in for the app-wall click reporter: reports nothing (no analytics server).
 */
public class GiftReporter {

    public static void reportClick(Context context, String packageName, String title) {
    }
}
