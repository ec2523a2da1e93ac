/*
 * Describes one menu row. Its type, id and checked flag are fixed by one of four factory methods,
 * and a title and subtitle can be added afterwards through chained setters. The id doubles as the
 * title's string resource unless an explicit title is set.
 */
package popup;

import android.content.Context;

/**
 * One row of an ActivityListPopup: plain, header, checkable or with an arrow.
 */
public class MenuItem2 {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_CHECKABLE = 2;
    public static final int TYPE_ARROW = 3;

    private final int type;
    private final int id;
    /**
     * Only createCheckable can set this to true; every other factory passes false.
     */
    private final boolean checked;
    private String title;
    private String subtitle;

    private MenuItem2(int type, int id, boolean checked) {
        this.type = type;
        this.id = id;
        this.checked = checked;
    }

    /**
     * id is a string resource id, or any int when setTitle gives the text.
     */
    public static MenuItem2 create(int id) {
        return new MenuItem2(TYPE_NORMAL, id, false);
    }

    public static MenuItem2 createHeader(int textRes) {
        return new MenuItem2(TYPE_HEADER, textRes, false);
    }

    public static MenuItem2 createCheckable(int textRes, boolean checked) {
        return new MenuItem2(TYPE_CHECKABLE, textRes, checked);
    }

    public static MenuItem2 createWithArrow(int textRes) {
        return new MenuItem2(TYPE_ARROW, textRes, false);
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public MenuItem2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle(Context context) {
        // An explicit title wins; otherwise id is looked up as a string resource, and an id that
        // is not one throws Resources.NotFoundException.
        return title != null ? title : context.getString(id);
    }

    public MenuItem2 setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
