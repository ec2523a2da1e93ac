/*
 * Base fragment that knows its host activity. onAttach casts the context to T and records the
 * orientation, onCreateView inflates getLayoutId() into rootView, and onViewCreated passes that
 * view to initView. Loading is split into two hooks. reloadDataWithTag runs loadData on a worker
 * thread shared by every fragment, then posts onDataLoaded to the main thread. If the fragment was
 * detached in the meantime, the result is dropped. back() and getHostFragmentManager pick the
 * FragmentManager used for navigation.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment typed by its host activity: inflates getLayoutId(), calls initView and loads data on a
 * worker thread.
 */
public abstract class BaseFragment<T extends Activity> extends Fragment {

    /**
     * Static and single-threaded, so loads from every fragment run one after another in submission
     * order, and a slow loadData delays all the others.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    /**
     * Posts results to the main looper, because onDataLoaded may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected T activity;
    protected View rootView;
    protected boolean isLandscape;

    protected abstract int getLayoutId();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: if the host is not a T, the ClassCastException is only thrown later,
        // where a subclass uses activity as a T.
        activity = (T) context;
        // Orientation as of attach time; onConfigurationChanged keeps it current when the activity
        // is not recreated.
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view, getLayoutInflater(), savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Needed only when the host handles configuration changes itself; otherwise the fragment
        // is re-attached and onAttach sets the value again.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        super.onConfigurationChanged(newConfig);
    }

    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    }

    /**
     * Runs on the LOADER thread, so overrides must not touch views. The returned object is handed
     * unchanged to onDataLoaded, and the default returns null.
     */
    protected Object loadData(Object tag) {
        return null;
    }

    /**
     * Runs on the main thread, and only while the fragment is added. tag is the same object that
     * was passed to reloadDataWithTag.
     */
    protected void onDataLoaded(Object tag, Object result) {
    }

    public void reloadData() {
        reloadDataWithTag(null);
    }

    /**
     * loadData(tag) on the worker thread, onDataLoaded on the main thread while still added.
     */
    public void reloadDataWithTag(final Object tag) {
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = loadData(tag);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // The load may finish after the fragment was removed; the result is
                        // discarded rather than delivered to a detached fragment.
                        if (isAdded()) {
                            onDataLoaded(tag, result);
                        }
                    }
                });
            }
        });
    }

    public void refresh() {
        reloadData();
    }

    /**
     * Pops this fragment when it is on the back stack, else lets the activity go back.
     */
    public void back() {
        // A fragment that is not added has no usable manager, so back() goes straight to the
        // activity.
        FragmentManager manager = isAdded() ? getFragmentManager() : null;
        if (manager != null && manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else if (activity != null) {
            activity.onBackPressed();
        }
    }

    /**
     * For a FragmentActivity host this returns the activity's support manager, not the manager
     * that holds this fragment, which can differ for nested fragments.
     */
    public FragmentManager getHostFragmentManager() {
        if (activity instanceof FragmentActivity) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return getFragmentManager();
    }
}
