package com.gyf.immersionbar.components;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class c {
    private ImmersionOwner b;
    private Fragment a;
    // Set once the owner's f() hook has run.
    private boolean e;
    // Set once b(Bundle) has been called.
    private boolean c;
    // Set once the owner's c() hook has run.
    private boolean d;


    public c(Fragment fragment) {
        this.a = fragment;
        if (fragment instanceof ImmersionOwner) {
            b = (ImmersionOwner) fragment;
        } else {
            throw new IllegalArgumentException("Fragment请实现ImmersionOwner接口");
        }
    }

    // Whether the fragment is currently visible to the user.
    public boolean a() {
        if (a != null) {
            return a.getUserVisibleHint();
        }
        return false;
    }

    // Marks the delegate as created and, if visible, sets up the bar and runs the one-time c() hook.
    public void b(@Nullable Bundle savedInstanceState) {
        c = true;
        if (a != null && a.getUserVisibleHint()) {
            if (b.b()) {
                b.a();
            }
            if (!d) {
                b.c();
                d = true;
            }
        }
    }

    // Re-applies the bar after a configuration change while visible.
    public void c(Configuration newConfig) {
        if (a != null && a.getUserVisibleHint()) {
            if (b.b()) {
                b.a();
            }
            b.d();
        }
    }

    // Runs the one-time f() hook if the fragment is visible.
    public void d(@Nullable Bundle savedInstanceState) {
        if (a != null && a.getUserVisibleHint()) {
            if (!e) {
                b.f();
                e = true;
            }
        }
    }

    // Releases the fragment and its owner.
    public void e() {
        a = null;
        b = null;
    }

    public void g() {
        if (a != null) {
            b.e();
        }
    }

    public void h() {
        if (a != null && a.getUserVisibleHint()) {
            b.d();
        }
    }

    // Mirrors the hidden state into the fragment's user visible hint.
    public void f(boolean hidden) {
        if (a != null) {
            a.setUserVisibleHint(!hidden);
        }
    }

    // Reacts to a change of the fragment's visibility.
    public void i(boolean isVisibleToUser) {
        if (a != null) {
            if (a.getUserVisibleHint()) {
                if (!e) {
                    b.f();
                    e = true;
                }
                if (c && a.getUserVisibleHint()) {
                    if (b.b()) {
                        b.a();
                    }
                    if (!d) {
                        b.c();
                        d = true;
                    }
                    b.d();
                }
            } else {
                if (c) {
                    b.e();
                }
            }
        }
    }
}
