/*
 * Fragment base that turns the lifecycle, setUserVisibleHint and onHiddenChanged into one visible
 * flag. It reports changes through onVisible and onInvisible, and runs onLazyLoad on the first
 * visible dispatch after each view creation. The view is inflated once and kept across view
 * recreation. Dispatches from the hint and hidden state pass the new visibility to child
 * PagerFragments that are shown and hinted visible. Lifecycle-driven dispatches clear
 * skipNextDispatch first, so children, which get their own lifecycle calls, are skipped.
 */
package com.zm.importmall.auxiliary.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 添加了可见状态和懒惰等功能。
 *
 */
public abstract class PagerFragment extends BaseFragment {

    /**
     * When false, the next dispatch skips the children and resets this to true.
     */
    private boolean skipNextDispatch = true;
    /**
     * True until onLazyLoad has run for the current view; onDestroyView sets it back.
     */
    private boolean needLazyLoad = true;
    /**
     * Set by a pause while not visible; it blocks the visible dispatches in onActivityCreated and
     * onResume until a visible hint clears it.
     */
    private boolean paused;
    private boolean visible;
    /**
     * Remembers a visible hint that arrived before resume so onActivityCreated can act on it.
     */
    private boolean pendingVisible;
    protected View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume nothing is dispatched; a visible hint is only recorded for
        // onActivityCreated.
        if (isResumed()) {
            if (!visible && isVisibleToUser) {
                dispatchVisibility(true);
            } else if (visible && !isVisibleToUser) {
                dispatchVisibility(false);
            }
        } else if (isVisibleToUser) {
            paused = false;
            pendingVisible = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (isResumed()) {
            dispatchVisibility(!isHidden);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            // Kept in rootView, so a later onCreateView returns the same view and initView runs
            // once per instance; the null root drops the layout's layout_ attributes.
            rootView = inflater.inflate(getLayoutId(), null);
            initView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        onPrepareData();

        // Dispatches visible only if not paused or hidden, hinted visible now or earlier, and the
        // parent, if any, is not hidden.
        if (!paused && !isHidden() && (getUserVisibleHint() || pendingVisible) &&
                (getParentFragment() != null && !getParentFragment().isHidden() || getParentFragment() == null)) {
            skipNextDispatch = false;
            dispatchVisibility(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // needLazyLoad must already be false, so the first visible dispatch after a new view comes
        // from onActivityCreated or a hint, not from here.
        if (!needLazyLoad && !visible && !paused && !isHidden() && getUserVisibleHint()) {
            skipNextDispatch = false;
            dispatchVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A visible page dispatches invisible. Otherwise paused is set, which keeps the next
        // onResume from dispatching until a visible hint arrives.
        if (visible && !isHidden() && getUserVisibleHint()) {
            skipNextDispatch = false;
            paused = false;
            dispatchVisibility(false);
        } else {
            paused = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting these makes the next visible dispatch after a new view run onLazyLoad again.
        needLazyLoad = true;
        pendingVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void dispatchVisibility(boolean visible) {
        // Stored before the hooks run, so they see the new value.
        this.visible = visible;
        if (!skipNextDispatch) {
            skipNextDispatch = true;
        } else {
            FragmentManager childFragmentManager = getChildFragmentManager();

            if (childFragmentManager != null) {
                List<Fragment> fragments = childFragmentManager.getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof PagerFragment && !fragment.isHidden() && fragment.getUserVisibleHint()) {
                            ((PagerFragment) fragment).dispatchVisibility(visible);
                        }
                    }
                }
            }
        }

        // For example, the first visible dispatch calls onLazyLoad and then onVisible, while later
        // visible dispatches call only onVisible.
        if (visible) {
            if (needLazyLoad) {
                needLazyLoad = false;
                onLazyLoad();
            }
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onPrepareData() {
    }

    /**
     * 第一次加载数据
     */
    protected void onLazyLoad() {

    }


    /**
     * 可见状态
     */
    protected void onVisible() {

    }

    /**
     * 不可见状态
     */
    protected void onInvisible() {

    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView(View view);
}
