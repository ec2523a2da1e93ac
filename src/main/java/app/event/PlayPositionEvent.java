/*
 * Immutable event carrying one int position, fixed at construction and read back through its
 * getter.
 */
package app.event;

/**
 * The queue was reordered by dragging.
 */
public class PlayPositionEvent {
    private final int position;

    public PlayPositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
