/*
 * Shows the player's play queue in a full-screen, immersive dialog, with a small cover of the
 * current track and a "(position/count)" label. onViewCreated registers the dialog as a
 * PlayerManager listener, fills the adapter, applies the current track and scrolls to it.
 * onDestroyView unregisters it, so queue callbacks reach the dialog only between those two points.
 * Row clicks come back through onItemClick and become remove, favorite or play calls on
 * PlayerManager. The list and label are refreshed only from the onPlaylistChanged and
 * onMusicChanged callbacks, never directly after those calls.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import java.util.List;

import adapter.QueueAdapter;
import app.config.FavoriteAnimator;
import artwork.ArtworkUtils;
import app.ui2.MusicEventListener;
import com.bumptech.glide.load.DecodeFormat;
import listener.OnItemClickListener;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import player.PlayerManager;
import sound.effect.virtrualizer.equalizer.musicplayer.R;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import theme.ThemeConfig;
import display.ItemSizeHelper;
import util.DensityUtils;
import util.ScreenUtils;

public class LockScreenQueueDialog extends BaseDialog<BaseActivity> implements OnItemClickListener<Music>, MusicEventListener {

    private ImageView coverImage;
    private TextView countText;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private QueueAdapter adapter;

    private void dismissOnClick(View v) {
        dismiss();
    }

    /**
     * Turns the zero-based current index into a one-based label. With index 2 and 5 queued tracks
     * it shows "(3/5)". With an empty queue it shows the raw index next to 0.
     */
    @SuppressLint("SetTextI18n")
    private void updateCount() {
        int position = PlayerManager.getInstance().getCurrentIndex();
        int count = PlayerManager.getInstance().getQueueSize();
        if (count > 0)
            position = position + 1;
        countText.setText("(" + position + "/" + count + ")");
    }

    public static LockScreenQueueDialog newInstance() {
        return new LockScreenQueueDialog();
    }

    @Override
    public void applyTheme(ThemeConfig themeConfig) {

    }

    @Override
    public void onPlayStateChanged() {

    }

    /**
     * Dispatches on the id of the clicked view: the remove button drops that queue slot, the
     * favorite button toggles the item, and any other view plays the row at that position.
     */
    @Override
    public void onItemClick(Music item, View view, int position) {
        if (view.getId() == R.id.music_item_remove) {
            PlayerManager.getInstance().removeAt(position);
        } else if (view.getId() == R.id.music_item_favorite) {
            // The heart animation runs only when toggleFavorite returns true.
            if (PlayerManager.getInstance().toggleFavorite(item)) {
                FavoriteAnimator.getInstance().start(view);
            }
        } else {
            PlayerManager.getInstance().playAt(null, position);
        }
    }


    @Override
    public void onProgressChanged(int progress) {

    }

    /**
     * Runs once from onViewCreated and then on each track change, updating the label, the
     * adapter's highlighted track and the cover.
     */
    @Override
    public void onMusicChanged(Music music) {
        updateCount();
        adapter.setCurrentMusic(music);

        // Glide.with rejects a destroyed activity, so the cover load is skipped rather than
        // started in that state.
        if (!ArtworkUtils.isActivityDestroyed(activity)) {
            // Decodes the cover as a 60dp square, for example about 180x180 px at density 3, so a
            // large artwork bitmap is not kept for a small view.
            int width = DensityUtils.dp2px(activity, 60f);
            RequestBuilder<Drawable> options = Glide.with(activity).load(ArtworkUtils.getCoverModel(music)).override(width, width).format(DecodeFormat.PREFER_ARGB_8888).downsample(DownsampleStrategy.DEFAULT);
            options.into(new DrawableImageViewTarget(coverImage));
        }
    }

    @Override
    public void onPlaylistChanged() {
        // Replaces the whole adapter list with the current queue, then recomputes the label, since
        // the count may have changed.
        List<Music> songList = PlayerManager.getInstance().getQueue(false);
        adapter.setItems(songList);
        updateCount();
    }

    @Override
    public void onPlayingChanged(boolean playing) {

    }


    @Override
    public void onCustomEvent(Object event) {

    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.GRAY);
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    /**
     * Landscape uses 72% of the screen width and portrait uses 60% of the screen height. For
     * example, a portrait height of 2400 px gives 1440 px, and a landscape width of 2400 px gives
     * 1728 px.
     */
    @Override
    protected int getDialogHeight(Configuration configuration) {
        int height;
        if (ScreenUtils.isLandscape(configuration)) {
            height = ScreenUtils.getScreenWidth(activity);
            height = (int) (height * 0.72f);
        } else {
            height = ScreenUtils.getScreenHeight(activity);
            height = (int) (height * 0.6f);
        }
        return height;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Window.requestFeature only works before the window content is set, so it runs here on
        // the freshly created dialog.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View decorView = window.getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // Hides the navigation bar and lays content out behind the status bar. IMMERSIVE keeps the
        // bar hidden until the user swipes in from an edge.
        int flags = systemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(flags);
        // layoutInDisplayCutoutMode exists only from API 28. SHORT_EDGES lets the dialog extend
        // into a cutout on the short screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * The adapter and layout manager must exist before onViewCreated, because that method calls
     * onPlaylistChanged and reads adapter.getItemCount().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lock_screen_queue, null);
        view.findViewById(R.id.dialog_back).setOnClickListener(this::dismissOnClick);
        ItemSizeHelper.applyBackground((ImageView) view.findViewById(R.id.dialog_background));
        coverImage = view.findViewById(R.id.dialog_image);
        countText = view.findViewById(R.id.dialog_count);
        recyclerView = view.findViewById(R.id.dialog_recycler);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter(activity, inflater);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views are torn down, so no player callback can reach adapter or
        // coverImage after this point.
        PlayerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlayerManager.getInstance().addListener(this);
        // Listeners are added first, and then the current state is pulled once by hand, so the
        // dialog starts filled even if no event follows.
        onPlaylistChanged();
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        int position = PlayerManager.getInstance().getCurrentIndex();
        // The bounds check skips the scroll when the index is negative or not inside the freshly
        // loaded list.
        if (position >= 0 && position < adapter.getItemCount()) {
            layoutManager.scrollToPosition(position);
        }
    }
}
