// Stand-in for the app-wall gift entry: a plain bean; the stand-in GiftManager never produces one.
package com.prisario.appwall;

public class GiftEntity {
    private int clickCount;
    private String packageName;
    private String title;
    private String marketUrl;

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getMarketUrl() {
        return marketUrl;
    }
}
