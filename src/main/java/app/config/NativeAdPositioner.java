/*
 * Maps positions between a list's data items and adapter rows that mix in header rows, footer rows
 * and native ad slots, and keeps the ad containers it creates. adPositions holds the ad rows
 * counted after the headers: one at row 12, or none for a nested adapter. toRealPosition and
 * toDataPosition shift a position by the slots it passes and by headerCount, and the is*Position
 * checks classify a row. The header count, footer count and insert flag change every later
 * mapping, so they must be set before positions are computed. destroyAds releases the containers
 * from createAdContainer.
 */
package app.config;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.prisario.adv.NativeAdsContainer;

import skin.SkinListener;
import theme.ThemeConfig;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import adapter.PositionMapper;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtil;
import utils.RtlUtil;
import util.ViewUtils;

public class NativeAdPositioner implements PositionMapper {

    private final Context context;
    private final List<NativeAdsContainer> adContainers;
    /**
     * Every lookup stops at the first entry past the position, so the values must stay ascending.
     * Each value is a row number that already counts the ads before it; with slots {12, 20}, data
     * item 19 lands after both ads.
     */
    private final int[] adPositions;
    private int headerCount;
    private int footerCount;
    /**
     * When false, no slot is counted, so every mapping only offsets by headerCount and
     * isAdPosition always returns false.
     */
    private boolean insertEnabled = true;

    /**
     * A nested adapter gets no ad slots; otherwise one ad occupies row 12 after the headers.
     */
    public NativeAdPositioner(Context context, boolean isNestedAdapter) {
        this.context = context;
        this.adPositions = isNestedAdapter ? new int[]{} : new int[]{12};
        adContainers = new ArrayList<>();
    }

    /**
     * Bumps the position past each slot it reaches, in order. With slot 12 and 2 headers, data 11
     * maps to row 13 and data 12 to row 15, which leaves row 14 for the ad. Negative positions
     * such as -1 pass through unchanged.
     */
    @Override
    public int toRealPosition(int position) {
        if (position < 0) {
            return position;
        }
        if (insertEnabled) {
            for (int adPosition : adPositions) {
                if (position < adPosition) {
                    break;
                }
                position++;
            }
        }
        return position + headerCount;
    }

    /**
     * Reverses toRealPosition by counting the slots at or before the row, then removing them and
     * the headers. With slot 12 and 2 headers, row 15 gives 15 - 1 - 2 = 12. Header rows come out
     * negative, and ad row 14 maps to item 11, the item before it.
     */
    @Override
    public int toDataPosition(int realPosition) {
        if (insertEnabled) {
            int count = 0;
            for (int adPosition : adPositions) {
                if (realPosition >= adPosition + headerCount) {
                    count++;
                } else {
                    break;
                }
            }
            realPosition -= count;
        }
        return realPosition - headerCount;
    }

    /**
     * Returns the total row count for dataPosition items, including the ad slots reached, headers
     * and footers; isFooterPosition uses it this way with the item count. An empty list gives 0,
     * with no headers or footers counted.
     */
    public int toAdapterPosition(int dataPosition) {
        if (dataPosition == 0) {
            return 0;
        }
        if (insertEnabled) {
            // Compare against the original data position; each earlier ad shifts the slot by one.
            int adjusted = dataPosition;
            for (int i = 0; i < adPositions.length; i++) {
                // Subtracting i turns slot i back into a data position. With slot 12, 12 items
                // reach the slot and give 13 rows plus headers and footers, while 11 items give
                // 11.
                if (dataPosition < adPositions[i] - i) {
                    break;
                }
                adjusted++;
            }
            dataPosition = adjusted;
        }
        return dataPosition + headerCount + footerCount;
    }

    /**
     * Each call creates a container and starts its load with automatic control off. The container
     * is kept in adContainers so that destroyAds can release it.
     */
    public NativeAdsContainer createAdContainer(int layout) {
        NativeAdsContainer nativeAdsContainer = new NativeAdsContainer(context);
        nativeAdsContainer.setGroupName("ADMOB_NATIVE_BANNER");
        nativeAdsContainer.setAutoControl(false);
        nativeAdsContainer.setInflateLayoutId(layout);
        nativeAdsContainer.loadAd();
        adContainers.add(nativeAdsContainer);
        return nativeAdsContainer;
    }

    /**
     * Footer rows are the last footerCount rows of the total. For example, 20 items, slot 12, 1
     * header and 1 footer give 23 rows, so row 22 is the footer. Always false when footerCount is
     * 0.
     */
    public boolean isFooterPosition(int realPosition, int itemCount) {
        return footerCount > 0 && realPosition >= toAdapterPosition(itemCount) - footerCount;
    }

    public boolean isHeaderPosition(int realPosition) {
        return realPosition < headerCount;
    }

    /**
     * Only an exact match with a slot is an ad. Because the slots are ascending, it returns false
     * as soon as a slot lies beyond the row.
     */
    public boolean isAdPosition(int realPosition) {
        if (realPosition < headerCount) {
            return false;
        }
        if (insertEnabled) {
            int dataPosition = realPosition - headerCount;

            for (int pos : adPositions) {
                if (dataPosition < pos) {
                    return false;
                }
                if (dataPosition == pos) {
                    return true;
                }
            }

        }
        return false;
    }

    public void destroyAds() {
        for (NativeAdsContainer adsContainer : adContainers) {
            adsContainer.destroy();
        }
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    public void setInsertEnabled(boolean enabled) {
        insertEnabled = enabled;
    }

    /**
     * The item view must be a NativeAdsContainer, because the constructor casts to it. The holder
     * registers itself so each new ad view gets themed, and it styles views by their tags.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder implements SkinListener, NativeAdsContainer.OnNativeViewChangedListener {
        /**
         * Starts with the theme that is current when the holder is built, and bindTheme can
         * replace it later.
         */
        private ThemeConfig theme = ThemeManager.getInstance().getCurrentTheme();

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            NativeAdsContainer adsContainer = (NativeAdsContainer) itemView;
            adsContainer.setOnNativeViewChangedListener(this);
        }

        /**
         * Returns true only for the four ad tags it styles, so other views are left to default
         * handling. Each color depends only on whether the theme is light; the install button gets
         * a selector built with 2dp converted to pixels.
         */
        @Override
        public boolean applyThemeToView(ThemeConfig theme, Object tag, View view) {
            if ("nativeAdButton".equals(tag)) {
                ViewUtils.setBackground(view, DrawableUtil.createSelector(RtlUtil.getColor(view.getContext(), R.color.appwall_color_install_green), 0x1AFFFFFF, DensityUtils.dp2px(view.getContext(), 2.0F)));
                return true;
            } else if ("nativeAdBackground".equals(tag)) {
                view.setBackgroundColor(theme.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF);
                return true;
            } else if ("nativeAdDivider".equals(tag)) {
                view.setBackgroundColor(theme.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF);
                return true;
            } else if ("nativeAdFlag".equals(tag)) {
                TextView textView = (TextView) view;
                textView.setTextColor(theme.getTextColor());
                textView.setBackgroundColor(theme.isLightTheme() ? 0x1A000000 : 0x33FFFFFF);
                return true;
            }
            return false;
        }

        /**
         * Called when the container swaps in a new ad view. A null view is skipped, and the stored
         * theme is reused so the new view matches the rest of the holder.
         */
        @Override
        public void onNativeViewChanged(NativeAdView nativeView) {
            if (nativeView != null) {
                ThemeManager.getInstance().applyTheme(nativeView, theme, this);
            }
        }

        public void bindTheme(ThemeConfig theme) {
            // A null argument keeps the previously stored theme.
            if (theme != null) {
                this.theme = theme;
            }
            ThemeManager.getInstance().applyTheme(itemView, this.theme, this);
        }

    }
}
