// Stand-in for the app-wall library's logging switch: only stores the flag.
package log;

public class LogUtil {

    private static volatile boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
