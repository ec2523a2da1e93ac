package bluetooth;

import com.prisario.music.entity.Music;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.config.PlayerPreferences;

import player.PlayerManager;

import statusbar.StatusBarLyricsManager;

import util.LogUtils;

/**
 * Shows the current lyric line as the media-session title, so car displays and Bluetooth
 * receivers (AVRCP) show the lyrics. The lines come from the song's bound .lrc file.
 */
public class BluetoothLyricController {
    private static final String KEY = "preference_bluetooth_lyric";
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");

    private static volatile BluetoothLyricController instance;

    private volatile boolean enabled;
    private volatile TreeMap<Integer, String> lines = new TreeMap<>();
    private volatile int loadedMusicId = Integer.MIN_VALUE;
    private volatile String currentLine;

    private BluetoothLyricController() {
        enabled = PlayerPreferences.getInstance().getBoolean(KEY, false);
    }

    public static BluetoothLyricController getInstance() {
        if (instance == null) {
            synchronized (BluetoothLyricController.class) {
                if (instance == null) {
                    instance = new BluetoothLyricController();
                }
            }
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        PlayerPreferences.getInstance().putBoolean(KEY, enabled);
        if (!enabled) {
            currentLine = null;
            PlayerManager.getInstance().notifyThemeChanged();
        }
    }

    /**
     * The line to show instead of the title, or null for the real title.
     */
    public String getCurrentLine() {
        return enabled ? currentLine : null;
    }

    /**
     * The current line whatever the Bluetooth setting, for the status-bar lyrics.
     */
    public String getLine() {
        return currentLine;
    }

    /**
     * Called on every progress tick of the player. Lines are followed while Bluetooth or
     * status-bar lyrics are on.
     */
    public void onProgress(final Music music, int progress) {
        boolean wanted = enabled || StatusBarLyricsManager.getInstance().getState().isEnabled();
        if (!wanted || music == null || !music.isValid()) {
            return;
        }
        if (music.getId() != loadedMusicId) {
            loadedMusicId = music.getId();
            lines = new TreeMap<>();
            currentLine = null;
            final String path = music.getLyricPath();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TreeMap<Integer, String> parsed = parse(path);
                    if (loadedMusicId == music.getId()) {
                        lines = parsed;
                    }
                }
            }, "bt-lyric").start();
            return;
        }
        Map.Entry<Integer, String> entry = lines.floorEntry(progress - music.getLyricOffset());
        String line = entry != null ? entry.getValue() : null;
        if (line != null && line.isEmpty()) {
            line = null;
        }
        if (line == null ? currentLine != null : !line.equals(currentLine)) {
            currentLine = line;
            PlayerManager.getInstance().notifyThemeChanged();
        }
    }

    private static TreeMap<Integer, String> parse(String path) {
        TreeMap<Integer, String> result = new TreeMap<>();
        if (path == null || path.startsWith("NONE") || !new File(path).isFile()) {
            return result;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String row;
            while ((row = reader.readLine()) != null) {
                Matcher m = TIME.matcher(row);
                int end = 0;
                java.util.List<Integer> times = new java.util.ArrayList<>();
                while (m.find() && m.start() == end) {
                    int ms = Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000;
                    if (m.group(3) != null) {
                        String frac = (m.group(3) + "00").substring(0, 3);
                        ms += Integer.parseInt(frac);
                    }
                    times.add(ms);
                    end = m.end();
                }
                String text = row.substring(end).trim();
                for (int t : times) {
                    result.put(t, text);
                }
            }
        } catch (Exception e) {
            LogUtils.error("BluetoothLyricController", e);
        }
        return result;
    }
}
