// Stand-in for the app-wall gift database: none is created, updates are ignored.
package db;

import com.prisario.appwall.GiftEntity;

/**
 * Stand-in for the app-wall gift database: no database is created, updates do nothing, no gift
 * is reported.
 */
public class GiftDatabase {

    private static GiftDatabase instance;

    public static synchronized GiftDatabase getInstance() {
        if (instance == null) {
            instance = new GiftDatabase();
        }
        return instance;
    }

    public void update(GiftEntity gift, UpdateAction action) {
    }
}
