// Stand-in for the native ad container: shows no ad. It stays empty and GONE, so the ad slot in a
// list has zero height; the listener is stored and never called.
package com.prisario.adv;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdsContainer extends FrameLayout {
    private String groupName;
    private boolean autoControl;
    private int inflateLayoutId;
    private OnNativeViewChangedListener listener;

    public interface OnNativeViewChangedListener {
        void onNativeViewChanged(NativeAdView nativeView);
    }

    public NativeAdsContainer(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setAutoControl(boolean autoControl) {
        this.autoControl = autoControl;
    }

    public void setInflateLayoutId(int inflateLayoutId) {
        this.inflateLayoutId = inflateLayoutId;
    }

    public void loadAd() {
    }

    public void destroy() {
    }

    public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
        this.listener = listener;
    }
}
