/*
 * Inflates or wraps the progress_hud layout, whose root is a ConstraintLayout, and exposes two
 * child views as typed fields. Both inflate overloads call bind, which looks up ivSpinner and then
 * tvMessage and throws a NullPointerException naming the first one that is absent.
 */
package com.app.veganbowls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.veganbowls.R;

public final class ProgressHudBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivSpinner;

  @NonNull
  public final AppCompatTextView tvMessage;

  private ProgressHudBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivSpinner, @NonNull AppCompatTextView tvMessage) {
    this.rootView = rootView;
    this.ivSpinner = ivSpinner;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressHudBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false leave the inflated root detached, with no parent layout params
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressHudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_hud, parent, false);
    // true with a null parent throws a NullPointerException at addView, so the parent is required
    // whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressHudBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID kept for the error message.
    int id;
    // Each failed lookup jumps out of the block with id set to the missing view's ID; if both are
    // absent, only ivSpinner is reported, because it is checked first.
    missingId: {
      id = R.id.ivSpinner;
      AppCompatImageView ivSpinner = ViewBindings.findChildViewById(rootView, id);
      if (ivSpinner == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ProgressHudBinding((ConstraintLayout) rootView, ivSpinner, tvMessage);
    }
    // getResourceName converts the numeric ID into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
