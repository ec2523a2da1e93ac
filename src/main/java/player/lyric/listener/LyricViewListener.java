/*
 * Declares callbacks that attach a LyricView and then pass it a seek position and display settings
 * such as colours, text size and scale, spacing, alpha, gravity, scroll speed and translation
 * visibility.
 */
package player.lyric.listener;

import com.prisario.music.model.lrc.view.LyricView;

public interface LyricViewListener {
    void attachLyricView(LyricView lyricView);
    void seekTo(long timeOffset);
    void setAlpha(float alpha);
    void setGravity(int lyricGravity);
    void setHighlightColor(int highlightColor);
    void setLineSpacing(float lineOffset);
    void setScrollSpeed(float scrollSpeed);
    void setShowTranslation(boolean showTranslation);
    void setTextColor(int textColor);
    void setTextScale(float textScale);
    void setTextSize(int textSize);
}
