package com.gyf.immersionbar.components;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ImmersionProxy {
    private ImmersionOwner mImmersionOwner;
    private Fragment mFragment;
    // Set once the owner's onLazyBeforeView() hook has run.
    private boolean mIsLazyBeforeView;
    // Set once onActivityCreated(Bundle) has been called.
    private boolean mIsActivityCreated;
    // Set once the owner's onLazyAfterView() hook has run.
    private boolean mIsLazyAfterView;


    public ImmersionProxy(Fragment fragment) {
        this.mFragment = fragment;
        if (fragment instanceof ImmersionOwner) {
            mImmersionOwner = (ImmersionOwner) fragment;
        } else {
            throw new IllegalArgumentException("Fragment请实现ImmersionOwner接口");
        }
    }

    // Whether the fragment is currently visible to the user.
    public boolean isUserVisibleHint() {
        if (mFragment != null) {
            return mFragment.getUserVisibleHint();
        }
        return false;
    }

    // Marks the activity as created and, if visible, sets up the bar and runs onLazyAfterView() once.
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        mIsActivityCreated = true;
        if (mFragment != null && mFragment.getUserVisibleHint()) {
            if (mImmersionOwner.immersionBarEnabled()) {
                mImmersionOwner.initImmersionBar();
            }
            if (!mIsLazyAfterView) {
                mImmersionOwner.onLazyAfterView();
                mIsLazyAfterView = true;
            }
        }
    }

    // Re-applies the bar after a configuration change while visible.
    public void onConfigurationChanged(Configuration newConfig) {
        if (mFragment != null && mFragment.getUserVisibleHint()) {
            if (mImmersionOwner.immersionBarEnabled()) {
                mImmersionOwner.initImmersionBar();
            }
            mImmersionOwner.onVisible();
        }
    }

    // Runs the one-time onLazyBeforeView() hook if the fragment is visible.
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (mFragment != null && mFragment.getUserVisibleHint()) {
            if (!mIsLazyBeforeView) {
                mImmersionOwner.onLazyBeforeView();
                mIsLazyBeforeView = true;
            }
        }
    }

    // Releases the fragment and its owner.
    public void onDestroy() {
        mFragment = null;
        mImmersionOwner = null;
    }

    public void onPause() {
        if (mFragment != null) {
            mImmersionOwner.onInvisible();
        }
    }

    public void onResume() {
        if (mFragment != null && mFragment.getUserVisibleHint()) {
            mImmersionOwner.onVisible();
        }
    }

    // Mirrors the hidden state into the fragment's user visible hint.
    public void onHiddenChanged(boolean hidden) {
        if (mFragment != null) {
            mFragment.setUserVisibleHint(!hidden);
        }
    }

    // Reacts to a change of the fragment's visibility.
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (mFragment != null) {
            if (mFragment.getUserVisibleHint()) {
                if (!mIsLazyBeforeView) {
                    mImmersionOwner.onLazyBeforeView();
                    mIsLazyBeforeView = true;
                }
                if (mIsActivityCreated && mFragment.getUserVisibleHint()) {
                    if (mImmersionOwner.immersionBarEnabled()) {
                        mImmersionOwner.initImmersionBar();
                    }
                    if (!mIsLazyAfterView) {
                        mImmersionOwner.onLazyAfterView();
                        mIsLazyAfterView = true;
                    }
                    mImmersionOwner.onVisible();
                }
            } else {
                if (mIsActivityCreated) {
                    mImmersionOwner.onInvisible();
                }
            }
        }
    }
}
