/*
 * ButterKnife binder for HomeActivity: bind finds the required R.id.toolbar view in source, casts
 * it to the field's Toolbar type and stores it in mToolbar, and unbind sets that field back to
 * null.
 */
package com.taldavia.appofthenight.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.taldavia.appofthenight.R;

public class HomeActivity$$ViewBinder<T extends com.taldavia.appofthenight.ui.HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
