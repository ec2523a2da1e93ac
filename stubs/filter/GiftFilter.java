// Stand-in for the app-wall gift filter: only stores its flag.
package filter;

/**
 * Stand-in for the app-wall gift filter: stores its flag only (no gift is ever reported).
 */
public class GiftFilter {

    private final boolean flag;

    public GiftFilter(boolean flag) {
        this.flag = flag;
    }
}
