// Stand-in for the app-wall library's string ids: points at the app's own "could not open" string.
package res;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class StringIds {

    public static final int openFailed = R.string.appwall_open_failed;
}
