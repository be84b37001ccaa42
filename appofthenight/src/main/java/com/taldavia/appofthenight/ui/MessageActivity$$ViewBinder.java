/*
 * Fills the view fields of a MessageActivity from its inflated layout, and clears them again. bind
 * looks up each required id through the finder and casts the view to the field's declared type,
 * and unbind nulls the same ten fields. ButterKnife.bind(this) in MessageActivity.onCreate runs
 * bind, so that call has to follow setContentView.
 */
package com.taldavia.appofthenight.ui;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taldavia.appofthenight.R;
import com.taldavia.appofthenight.customview.Loading;
import com.google.android.gms.plus.PlusOneButton;

// Generated code from Butter Knife. Do not modify!
public class MessageActivity$$ViewBinder<T extends com.taldavia.appofthenight.ui.MessageActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines is a lookup followed by a cast. The quoted text names the target field in
   * the exception thrown when the id is missing from the layout or the view has a different type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.first_button, "field 'first_button'");
    target.first_button = finder.castView(view, R.id.first_button, "field 'first_button'");
    view = finder.findRequiredView(source, R.id.facebook_button, "field 'facebook_button'");
    target.facebook_button = finder.castView(view, R.id.facebook_button, "field 'facebook_button'");
    view = finder.findRequiredView(source, R.id.second_button, "field 'second_button'");
    target.second_button = finder.castView(view, R.id.second_button, "field 'second_button'");
    view = finder.findRequiredView(source, R.id.third_button, "field 'third_button'");
    target.third_button = finder.castView(view, R.id.third_button, "field 'third_button'");
    view = finder.findRequiredView(source, R.id.googleplusplus, "field 'googleplusplus'");
    target.googleplusplus = finder.castView(view, R.id.googleplusplus, "field 'googleplusplus'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    // The layout id plus_one_button fills the field named plus, so any error text names 'plus' and
    // not the id.
    view = finder.findRequiredView(source, R.id.plus_one_button, "field 'plus'");
    target.plus = finder.castView(view, R.id.plus_one_button, "field 'plus'");
  }

  /**
   * Nulls every field that bind set, so the target no longer holds the views. Any later use of
   * them needs a new bind.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.title = null;
    target.description = null;
    target.first_button = null;
    target.facebook_button = null;
    target.second_button = null;
    target.third_button = null;
    target.googleplusplus = null;
    target.loading = null;
    target.plus = null;
  }
}
