/*
 * Skips to the next track when the accelerometer reports a strong enough jolt. The singleton looks
 * up the sensor service and the saved shake level when it is created, then registers or
 * unregisters itself as a listener to match the saved shake preference. setEnabled and setLevel
 * can change both later. Each reading subtracts gravity from the total acceleration and compares
 * the result with a threshold derived from the level. At most once per second it calls next() on
 * the player.
 */
package player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.config.PlayerPreferences;

import util.AppContext;

/**
 * Shake the phone to skip to the next track.
 */
public class ShakeManager implements SensorEventListener {
    private static volatile ShakeManager instance;

    /**
     * Null when the system offers no sensor service; setEnabled then returns without doing
     * anything.
     */
    private final SensorManager sensorManager;
    /**
     * Lets setEnabled return early when asked for the state it already has, so listeners are never
     * registered twice.
     */
    private boolean registered;
    private float level;
    /**
     * Set from elapsedRealtime and 0 at start, so the first strong shake is accepted once the
     * device has been up for more than a second.
     */
    private long lastShake;

    private ShakeManager() {
        Context context = AppContext.getInstance().getApplication();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        level = PlayerPreferences.getInstance().getShakeLevel();
    }

    public static ShakeManager getInstance() {
        if (instance == null) {
            synchronized (ShakeManager.class) {
                if (instance == null) {
                    instance = new ShakeManager();
                    // Registration runs inside the lock right after construction, so the first
                    // caller already gets a listener that matches the saved preference.
                    instance.setEnabled(PlayerPreferences.getInstance().isShakeChangeMusic());
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        if (sensorManager == null || enabled == registered) {
            return;
        }
        if (enabled) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // registerListener may return false, which leaves registered false so that a later
                // enable call tries again.
                registered = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        } else {
            sensorManager.unregisterListener(this);
            registered = false;
        }
    }

    /**
     * 0..1; a higher level needs a weaker shake.
     */
    public void setLevel(float level) {
        // Clamping keeps threshold() between 5 and 25; for example, 1.4 is stored as 1 and -0.2 as
        // 0.
        this.level = Math.max(0f, Math.min(1f, level));
    }

    private float threshold() {
        // From 25 m/s^2 at level 0 down to 5 m/s^2 at level 1.
        return 25f - 20f * level;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // A device at rest reads about 9.81 in total, which gives roughly 0 here; at level 0.5 the
        // threshold is 15, so a total of about 24.8 m/s^2 is needed.
        float acceleration = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        // One shake spans many readings, and the one-second gap stops it from skipping several
        // tracks.
        if (acceleration > threshold() && now - lastShake > 1000) {
            lastShake = now;
            PlayerManager.getInstance().next();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
