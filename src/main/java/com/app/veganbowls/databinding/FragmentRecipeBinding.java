/*
 * Inflates or wraps the fragment_recipe layout and keeps typed references to twenty-four of its
 * views plus the root, so callers read fields instead of repeating lookups. Both inflate overloads
 * end in bind, which looks up each required ID under the root in a fixed order, casts the root
 * itself to CoordinatorLayout, and hands everything to the private constructor. If any required
 * view is absent, bind throws a NullPointerException that names the first missing resource, so an
 * instance only exists with every field filled. After construction all fields are final, so there
 * is no later call order to respect.
 */
package com.app.veganbowls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.veganbowls.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public final class FragmentRecipeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ConstraintLayout clCategory;

  @NonNull
  public final LinearLayoutCompat clEmpty;

  @NonNull
  public final ConstraintLayout clFilter;

  /**
   * Not found by a child lookup: bind assigns the root view here, so clMain and getRoot() are
   * always the same object.
   */
  @NonNull
  public final CoordinatorLayout clMain;

  @NonNull
  public final ConstraintLayout clSearch;

  @NonNull
  public final AppCompatEditText etSearch;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivEmpty;

  @NonNull
  public final AppCompatImageView ivFilter;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final NestedScrollView nsMain;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvRecipes;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  @NonNull
  public final MaterialToolbar toolbars;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvEmpty;

  @NonNull
  public final AppCompatTextView tvFilterCount;

  @NonNull
  public final AppCompatTextView tvFilterUpdate;

  @NonNull
  public final AppCompatTextView tvNoData;

  @NonNull
  public final AppCompatTextView tvRecipeTitle;

  @NonNull
  public final AppCompatTextView tvSubEmpty;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling it.
   */
  private FragmentRecipeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ConstraintLayout clCategory,
      @NonNull LinearLayoutCompat clEmpty, @NonNull ConstraintLayout clFilter,
      @NonNull CoordinatorLayout clMain, @NonNull ConstraintLayout clSearch,
      @NonNull AppCompatEditText etSearch, @NonNull FrameLayout frame,
      @NonNull AppCompatImageView ivClose, @NonNull AppCompatImageView ivEmpty,
      @NonNull AppCompatImageView ivFilter, @NonNull AppCompatImageView ivSearch,
      @NonNull NestedScrollView nsMain, @NonNull RecyclerView rvCategories,
      @NonNull RecyclerView rvRecipes, @NonNull SwipeRefreshLayout swipeLayout,
      @NonNull MaterialToolbar toolbars, @NonNull AppCompatTextView tvCancel,
      @NonNull AppCompatTextView tvEmpty, @NonNull AppCompatTextView tvFilterCount,
      @NonNull AppCompatTextView tvFilterUpdate, @NonNull AppCompatTextView tvNoData,
      @NonNull AppCompatTextView tvRecipeTitle, @NonNull AppCompatTextView tvSubEmpty) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.clCategory = clCategory;
    this.clEmpty = clEmpty;
    this.clFilter = clFilter;
    this.clMain = clMain;
    this.clSearch = clSearch;
    this.etSearch = etSearch;
    this.frame = frame;
    this.ivClose = ivClose;
    this.ivEmpty = ivEmpty;
    this.ivFilter = ivFilter;
    this.ivSearch = ivSearch;
    this.nsMain = nsMain;
    this.rvCategories = rvCategories;
    this.rvRecipes = rvRecipes;
    this.swipeLayout = swipeLayout;
    this.toolbars = toolbars;
    this.tvCancel = tvCancel;
    this.tvEmpty = tvEmpty;
    this.tvFilterCount = tvFilterCount;
    this.tvFilterUpdate = tvFilterUpdate;
    this.tvNoData = tvNoData;
    this.tvRecipeTitle = tvRecipeTitle;
    this.tvSubEmpty = tvSubEmpty;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Declared as CoordinatorLayout rather than View, which the ViewBinding interface allows
    // through a covariant return, so callers get the concrete type without a cast.
    return rootView;
  }

  @NonNull
  public static FragmentRecipeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root gets no layout params from a parent and stays
    // detached; the caller must add it to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false so the inflater returns the layout's own root rather than parent;
    // the parent, when given, still supplies the layout params for that root.
    View root = inflater.inflate(R.layout.fragment_recipe, parent, false);
    // Attaching happens by hand after inflation; passing true with a null parent throws a
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind either returns a fully populated binding or throws, so a layout that lacks a required
    // ID fails right here, at inflation time, rather than later at first use.
    return bind(root);
  }

  /**
   * Also usable on a view tree that was inflated elsewhere; the root must be a CoordinatorLayout,
   * or the casts for clMain and the constructor throw ClassCastException.
   */
  @NonNull
  public static FragmentRecipeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID kept for the error message.
    int id;
    // The labeled block lets any failed lookup jump past the return to the shared error path
    // below; id holds the ID of the failed lookup because it is set just before each search.
    missingId: {
      id = R.id.app_bar_layout;
      // findChildViewById is generic, so its result is cast to the variable's type; a view that
      // has this ID but a different class throws ClassCastException instead of being reported as
      // missing.
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.clCategory;
      ConstraintLayout clCategory = ViewBindings.findChildViewById(rootView, id);
      if (clCategory == null) {
        break missingId;
      }

      id = R.id.clEmpty;
      LinearLayoutCompat clEmpty = ViewBindings.findChildViewById(rootView, id);
      if (clEmpty == null) {
        break missingId;
      }

      id = R.id.clFilter;
      ConstraintLayout clFilter = ViewBindings.findChildViewById(rootView, id);
      if (clFilter == null) {
        break missingId;
      }

      CoordinatorLayout clMain = (CoordinatorLayout) rootView;

      // Checks run top to bottom and stop at the first miss: if both clSearch and tvNoData were
      // absent, only clSearch would appear in the message.
      id = R.id.clSearch;
      ConstraintLayout clSearch = ViewBindings.findChildViewById(rootView, id);
      if (clSearch == null) {
        break missingId;
      }

      id = R.id.etSearch;
      AppCompatEditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivEmpty;
      AppCompatImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.ivFilter;
      AppCompatImageView ivFilter = ViewBindings.findChildViewById(rootView, id);
      if (ivFilter == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      AppCompatImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ns_main;
      NestedScrollView nsMain = ViewBindings.findChildViewById(rootView, id);
      if (nsMain == null) {
        break missingId;
      }

      id = R.id.rvCategories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rvRecipes;
      RecyclerView rvRecipes = ViewBindings.findChildViewById(rootView, id);
      if (rvRecipes == null) {
        break missingId;
      }

      id = R.id.swipeLayout;
      SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      id = R.id.toolbars;
      MaterialToolbar toolbars = ViewBindings.findChildViewById(rootView, id);
      if (toolbars == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      AppCompatTextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      AppCompatTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvFilterCount;
      AppCompatTextView tvFilterCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterCount == null) {
        break missingId;
      }

      id = R.id.tvFilterUpdate;
      AppCompatTextView tvFilterUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterUpdate == null) {
        break missingId;
      }

      id = R.id.tvNoData;
      AppCompatTextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.tvRecipeTitle;
      AppCompatTextView tvRecipeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipeTitle == null) {
        break missingId;
      }

      id = R.id.tvSubEmpty;
      AppCompatTextView tvSubEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvSubEmpty == null) {
        break missingId;
      }

      // Reached only after all twenty-three lookups succeed, so no constructor argument is null;
      // the root is passed twice, as rootView and as clMain.
      return new FragmentRecipeBinding((CoordinatorLayout) rootView, appBarLayout, clCategory,
          clEmpty, clFilter, clMain, clSearch, etSearch, frame, ivClose, ivEmpty, ivFilter,
          ivSearch, nsMain, rvCategories, rvRecipes, swipeLayout, toolbars, tvCancel, tvEmpty,
          tvFilterCount, tvFilterUpdate, tvNoData, tvRecipeTitle, tvSubEmpty);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message names the
    // view instead of showing an opaque integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as a NullPointerException; no partial binding is ever returned to
    // the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
