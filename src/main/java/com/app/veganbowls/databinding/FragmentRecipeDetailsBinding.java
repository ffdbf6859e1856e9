/*
 * Inflates or wraps the fragment_recipe_details layout and keeps typed references to sixteen
 * views, one of which is itself a nested LayoutRecipeDetailsBinding. The inflate overloads
 * delegate to bind, which checks each required ID in order, casts the root to CoordinatorLayout
 * for both rootView and clRecipe, and builds the binding only when every lookup succeeds. A
 * missing view makes bind throw a NullPointerException naming the first absent resource.
 */
package com.app.veganbowls.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.app.veganbowls.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

public final class FragmentRecipeDetailsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Never looked up as a child: bind stores the root view here, so clRecipe and getRoot() are
   * always the same object.
   */
  @NonNull
  public final CoordinatorLayout clRecipe;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivBack1;

  @NonNull
  public final AppCompatImageView ivFavourite;

  @NonNull
  public final AppCompatImageView ivFavourite1;

  @NonNull
  public final AppCompatImageView ivShare;

  @NonNull
  public final AppCompatImageView ivShare1;

  /**
   * Holds a nested binding, not a raw View; reach the views inside that included layout through
   * this object's own fields.
   */
  @NonNull
  public final LayoutRecipeDetailsBinding layoutDetails;

  @NonNull
  public final NestedScrollView nsMain;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentRecipeDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout clRecipe,
      @NonNull ConstraintLayout clToolbar, @NonNull CollapsingToolbarLayout collapsingToolbar,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivBack1,
      @NonNull AppCompatImageView ivFavourite, @NonNull AppCompatImageView ivFavourite1,
      @NonNull AppCompatImageView ivShare, @NonNull AppCompatImageView ivShare1,
      @NonNull LayoutRecipeDetailsBinding layoutDetails, @NonNull NestedScrollView nsMain,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar, @NonNull AppCompatTextView tvTitle,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.clRecipe = clRecipe;
    this.clToolbar = clToolbar;
    this.collapsingToolbar = collapsingToolbar;
    this.ivBack = ivBack;
    this.ivBack1 = ivBack1;
    this.ivFavourite = ivFavourite;
    this.ivFavourite1 = ivFavourite1;
    this.ivShare = ivShare;
    this.ivShare1 = ivShare1;
    this.layoutDetails = layoutDetails;
    this.nsMain = nsMain;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecipeDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false give an inflated tree with no parent layout params that is not
    // attached to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecipeDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false so the layout's own root is returned; a non-null parent still supplies
    // its layout params.
    View root = inflater.inflate(R.layout.fragment_recipe_details, parent, false);
    // Attachment is done manually after inflation; true with a null parent throws a
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root passed in must be a CoordinatorLayout, or the casts for clRecipe and the constructor
   * throw ClassCastException.
   */
  @NonNull
  public static FragmentRecipeDetailsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its ID kept for the error message.
    int id;
    // A failed lookup breaks out of this block with id still holding the ID that was being
    // searched, which the error path below turns into a name.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // Placed between lookups but does no search, so it can never be the reason for a break.
      CoordinatorLayout clRecipe = (CoordinatorLayout) rootView;

      id = R.id.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      id = R.id.collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (collapsingToolbar == null) {
        break missingId;
      }

      id = R.id.ivBack;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivBack1;
      AppCompatImageView ivBack1 = ViewBindings.findChildViewById(rootView, id);
      if (ivBack1 == null) {
        break missingId;
      }

      id = R.id.ivFavourite;
      AppCompatImageView ivFavourite = ViewBindings.findChildViewById(rootView, id);
      if (ivFavourite == null) {
        break missingId;
      }

      id = R.id.ivFavourite1;
      AppCompatImageView ivFavourite1 = ViewBindings.findChildViewById(rootView, id);
      if (ivFavourite1 == null) {
        break missingId;
      }

      id = R.id.ivShare;
      AppCompatImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.ivShare1;
      AppCompatImageView ivShare1 = ViewBindings.findChildViewById(rootView, id);
      if (ivShare1 == null) {
        break missingId;
      }

      id = R.id.layoutDetails;
      // Looked up as a plain View because the value stored is the nested binding built on the next
      // line, not this view itself.
      View layoutDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetails == null) {
        break missingId;
      }
      // The included view becomes the root of the nested binding; any failure inside it comes from
      // LayoutRecipeDetailsBinding.bind, not from this method's error path.
      LayoutRecipeDetailsBinding binding_layoutDetails = LayoutRecipeDetailsBinding.bind(layoutDetails);

      id = R.id.ns_main;
      NestedScrollView nsMain = ViewBindings.findChildViewById(rootView, id);
      if (nsMain == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the root is passed twice, as rootView and
      // as clRecipe.
      return new FragmentRecipeDetailsBinding((CoordinatorLayout) rootView, appBarLayout, clRecipe,
          clToolbar, collapsingToolbar, ivBack, ivBack1, ivFavourite, ivFavourite1, ivShare,
          ivShare1, binding_layoutDetails, nsMain, tabLayout, toolbar, tvTitle, viewPager);
    }
    // The first missing ID is converted to its resource name so the message identifies the view by
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
