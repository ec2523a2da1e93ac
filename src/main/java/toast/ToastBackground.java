/*
 * Chainable settings for a toast's fill, kept in package-private fields that ToastHelper reads
 * directly. Until they are set, radius and padding are 0, giving square corners and no padding.
 */
package toast;

/**
 * Background of a custom toast: fill colour, corner radius and padding in px.
 */
public class ToastBackground {

    int color = 0xCC000000;
    int cornerRadius;
    int padding;

    public ToastBackground() {
    }

    public ToastBackground setColor(int color) {
        this.color = color;
        return this;
    }

    public ToastBackground setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public ToastBackground setPadding(int padding) {
        this.padding = padding;
        return this;
    }
}
