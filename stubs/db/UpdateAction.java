// Stand-in for the app-wall gift database update action: does nothing.
package db;

/**
 * Stand-in for the app-wall database update action: carries nothing (no gift is reported).
 */
public class UpdateAction {

    public UpdateAction() {
    }
}
