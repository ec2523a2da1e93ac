/*
 * Picks the locale for date labels: English when the player preference asks for it, otherwise the
 * first locale of the application's current configuration, and the JVM default when no application
 * is set or that list yields no locale.
 */
package app.locale;

import android.app.Application;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

import app.config.PlayerPreferences;
import util.AppContext;

/**
 * Locale for date labels: English when the app is set to English, else the app's locale.
 */
public class LocaleUtil {

    public static Locale getLocale() {
        if (PlayerPreferences.getInstance().isUseEnglish()) {
            return Locale.ENGLISH;
        }
        Application app = AppContext.getInstance().getApplication();
        if (app != null) {
            Locale locale = ConfigurationCompat.getLocales(app.getResources().getConfiguration()).get(0);
            if (locale != null) {
                return locale;
            }
        }
        return Locale.getDefault();
    }
}
