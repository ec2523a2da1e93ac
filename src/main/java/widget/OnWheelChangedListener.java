/*
 * Callbacks for a WheelView scroll: a start call, value-changing calls during the scroll, then the
 * settled value and the end of scrolling, each with the centre row index.
 */
package widget;

import com.prisario.music.view.wheelview.WheelView;

/**
 * Scroll and value callbacks of a WheelView.
 */
public interface OnWheelChangedListener {

    void onWheelScrollStarted(WheelView wheelView);

    /** The centre row changed while still scrolling. */
    void onWheelValueChanging(WheelView wheelView, int index);

    /** The wheel settled on a new row. */
    void onWheelValueChanged(WheelView wheelView, int index);

    /** Scrolling stopped. */
    void onWheelScrollFinished(WheelView wheelView, int index);

    /** A haptic tick, asked for with each onWheelValueChanging. */
    void vibrate();
}
