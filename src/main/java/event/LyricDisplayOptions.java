package event;

/**
 * Which lyric display settings changed; receivers re-read the values from PlayerPreferences.
 */
public class LyricDisplayOptions {

    private final boolean textSizeChanged;
    private final boolean textColorChanged;
    private final boolean autoScrollChanged;
    private final boolean alignChanged;
    private final boolean styleChanged;

    public LyricDisplayOptions(boolean textSizeChanged, boolean textColorChanged,
                               boolean autoScrollChanged, boolean alignChanged,
                               boolean styleChanged) {
        this.textSizeChanged = textSizeChanged;
        this.textColorChanged = textColorChanged;
        this.autoScrollChanged = autoScrollChanged;
        this.alignChanged = alignChanged;
        this.styleChanged = styleChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isTextColorChanged() {
        return textColorChanged;
    }

    public boolean isAutoScrollChanged() {
        return autoScrollChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isStyleChanged() {
        return styleChanged;
    }
}
