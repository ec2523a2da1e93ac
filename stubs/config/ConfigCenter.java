// Stand-in for the app-wall remote config centre: keeps the config reference, loads nothing.
package config;

import app.wall.AppWallConfig;

/**
 * Stand-in for the app-wall config centre: keeps the config reference only, loads no remote
 * config and shows no ad.
 */
public class ConfigCenter {

    private static ConfigCenter instance;

    private AppWallConfig config;

    public static synchronized ConfigCenter getInstance() {
        if (instance == null) {
            instance = new ConfigCenter();
        }
        return instance;
    }

    public void setConfig(AppWallConfig config) {
        this.config = config;
    }
}
