/*
 * Shows a two-column "see all" grid of recipes. newInstance stores the list as a Serializable
 * argument, and onViewCreated reads it into recipeList and feeds LatestRecipeAdapter. A tap looks
 * up recipeList by adapter position and either opens the subscription screen or pushes this
 * fragment onto fragmentList and adds RecipeDetailsFragment.
 */
package com.app.veganbowls.home

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.home.adapter.LatestRecipeAdapter
import com.app.veganbowls.model.RecipeData
import com.app.veganbowls.recipe.RecipeDetailsFragment
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.openActivity

/**
 * "See all" of the latest recipes HomeFragment hands over, in a two-column grid. A premium recipe
 * opens the subscription screen for a non-subscriber; any other opens its details.
 */
class RecipeHomeFragment : SeeAllFragment(R.string.text_all_recipes), LatestRecipeAdapter.RecipeItemActions {

    private var recipeList: ArrayList<RecipeData> = arrayListOf()

    companion object {
        fun newInstance(recipeList: ArrayList<RecipeData>): RecipeHomeFragment {
            val fragment = RecipeHomeFragment()
            fragment.arguments = Bundle().apply { putSerializable("recipeList", recipeList) }
            return fragment
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is unchecked and depends on newInstance having stored an ArrayList<RecipeData>
        // under this key.
        recipeList = requireArguments().getSerializable("recipeList") as ArrayList<RecipeData>
        // The same manager goes to the adapter, whose inflateRecipeCard widens cards to
        // MATCH_PARENT only under a GridLayoutManager. That is what makes the two columns equal.
        val layoutManager = GridLayoutManager(requireActivity(), 2)
        val adapter = LatestRecipeAdapter(requireActivity(), layoutManager, this)
        mBinding.rvList.layoutManager = layoutManager
        mBinding.rvList.adapter = adapter
        adapter.doRefresh(recipeList)
    }

    override fun onRecipeItemClick(position: Int) {
        // -1 means the holder has lost its position, and recipeList[-1] would throw.
        if (position == RecyclerView.NO_POSITION) return
        val recipe = recipeList[position]
        // bindRecipe runs the same test to draw the lock, so the card and the tap agree. Example:
        // flag "0" with is_premium 1 opens SubscriptionActivity; flag "1", or is_premium 0, opens
        // the details.
        if (SharedPrefsHelper.getIntFromPref("'isSubscribe") != "1" && recipe.is_premium == 1) {
            requireContext().openActivity(SubscriptionActivity::class.java)
        } else {
            // Pushed onto fragmentList before addFragment, so the list already holds this screen
            // when the details screen is shown.
            getDashboardActivity().fragmentList.add(this)
            getDashboardActivity().addFragment(RecipeDetailsFragment.newInstance(recipe.recipe_id))
        }
    }
}
