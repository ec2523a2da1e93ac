// Stand-in for the app-wall configuration: gifts and logging stay off, so no gift is ever offered.
package app.wall;

public class AppWallConfig {
    private boolean giftEnabled;
    private boolean logEnabled;

    public AppWallConfig() {
        this.giftEnabled = false;
        this.logEnabled = false;
    }

    public boolean isGiftEnabled() {
        return giftEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void apply(AppWallConfig other) {
        if (other != null) {
            this.giftEnabled = other.giftEnabled;
            this.logEnabled = other.logEnabled;
        }
    }
}
