/*
 * Shows a full-screen guide overlay in which two sample music items slide in opposite directions
 * until its button is pressed, which calls back. The root consumes every touch so nothing below it
 * reacts while the guide is shown. The animations restart in onStart and are cleared in onStop.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import app.config.MusicSetUtil;
import app.ui2.BaseMusicFragment;

import sound.effect.virtrualizer.equalizer.musicplayer.R;

public class GuideFragment extends BaseMusicFragment implements View.OnClickListener {

    private View guideItem1;
    private View guideItem2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gide;
    }

    @Override
    public void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true consumes every touch on the overlay, so views beneath it get none.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        guideItem1 = contentView.findViewById(R.id.gide_item_1);
        guideItem2 = contentView.findViewById(R.id.gide_item_2);
        ((TextView) contentView.findViewById(R.id.music_item_artist1)).setText(MusicSetUtil.getSongCountText(0));
        ((TextView) contentView.findViewById(R.id.music_item_artist2)).setText(MusicSetUtil.getSongCountText(0));
        contentView.findViewById(R.id.gide_button).setOnClickListener(GuideFragment.this);
    }

    protected void startGuideAnimation() {
        // Each item moves by its own full height, the first down and the second up. Both ease over
        // 1500 ms after a 2000 ms offset and repeat without end.
        TranslateAnimation moveUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        moveUp.setInterpolator(new AccelerateDecelerateInterpolator());
        moveUp.setRepeatCount(TranslateAnimation.INFINITE);
        moveUp.setDuration(1500);
        moveUp.setStartOffset(2000);
        TranslateAnimation moveDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        moveDown.setInterpolator(new AccelerateDecelerateInterpolator());
        moveDown.setDuration(1500);
        moveDown.setRepeatCount(TranslateAnimation.INFINITE);
        moveDown.setStartOffset(2000);
        guideItem1.startAnimation(moveDown);
        guideItem2.startAnimation(moveUp);
    }

    @Override
    public void onClick(View v) {
        back();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing before starting keeps a restart from stacking a second animation on the same
        // view.
        guideItem1.clearAnimation();
        guideItem2.clearAnimation();
        startGuideAnimation();
    }

    @Override
    public void onStop() {
        guideItem1.clearAnimation();
        guideItem2.clearAnimation();
        super.onStop();
    }
}
