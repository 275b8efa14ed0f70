/*
 * Gives a platform PreferenceActivity an AppCompat action bar, toolbar support and themed menu
 * inflation by sending its lifecycle and content calls through a single AppCompatDelegateImpl that
 * is created on first use. Most lifecycle overrides call the superclass and pass the event on to
 * the delegate. The content-view methods skip the superclass and go only to the delegate. The
 * action bar is read from the delegate's R field after its J() call and may be null. Subclasses
 * use getSupportActionBar and setSupportActionBar the same way an AppCompatActivity would.
 */
package com.obvarex.android.mytracks;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDelegateImpl;
import androidx.appcompat.widget.Toolbar;

import menu.ThemedMenuInflater;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    /**
     * Every method reaches this through getDelegate, never reading the field directly, so it is
     * built at most once per activity.
     */
    private AppCompatDelegate mDelegate;

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = new AppCompatDelegateImpl(this, null, null, this);
        }
        return mDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // d() and h() run ahead of super.onCreate, while onPostCreate and onDestroy reach the
        // delegate only after their superclass calls.
        getDelegate().d();
        getDelegate().h();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ((AppCompatDelegateImpl) getDelegate()).E();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().j();
    }

    /**
     * @return The {@link ActionBar} instance for this Activity, if available.
     */
    public ActionBar getSupportActionBar() {
        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) getDelegate();
        delegate.J();
        // Can return null, which onPostResume and onStop check for before using it.
        return delegate.R;
    }

    /**
     * Sets a {@link Toolbar} as this Activity's action bar.
     *
     * @param toolbar Toolbar to set as the Activity's action bar
     */
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    @Override
    public MenuInflater getMenuInflater() {
        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) getDelegate();
        // The inflater is built once and cached in the delegate's S field; its context comes from
        // the action bar's e() when an action bar exists, otherwise from the delegate's N field.
        if (delegate.S == null) {
            delegate.J();
            ActionBar actionBar = delegate.R;
            delegate.S = new ThemedMenuInflater(actionBar != null ? actionBar.e() : delegate.N);
        }
        return delegate.S;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) getDelegate();
        delegate.J();
        ActionBar actionBar = delegate.R;
        if (actionBar != null) {
            // onPostResume passes true and onStop passes false to the action bar's o(), and both
            // skip the call when there is no action bar.
            actionBar.o(true);
        }
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) getDelegate();
        delegate.J();
        ActionBar actionBar = delegate.R;
        if (actionBar != null) {
            actionBar.o(false);
        }
    }

    @Override
    public void invalidateOptionsMenu() {
        // Replaces the platform invalidation entirely; the superclass is not called.
        getDelegate().e();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The three setContentView overloads and addContentView do not call the superclass, so the
        // layout is handed only to the delegate's o, p, q and a methods.
        getDelegate().o(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().p(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().q(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }
}
