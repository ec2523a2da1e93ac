// Stand-in for the app-wall gift screen: there is no gift wall, so start does nothing.
package com.prisario.appwall.display;

import android.content.Context;

public class GiftActivity {
    public static void start(Context context, int index) {
    }
}
