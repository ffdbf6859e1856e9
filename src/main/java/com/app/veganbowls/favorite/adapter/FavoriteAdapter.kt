/*
 * Binds favourite recipes to item_favorite rows and passes user actions back through
 * FavoriteItemActions, which the owning screen implements. The screen supplies data through
 * doRefresh and switches chooser mode on and off; each of these redraws every row through
 * notifyDataSetChanged. Selection is stored on the recipe objects, so it survives rebinding and
 * scrolling. The swipe helper is attached to and detached from the RecyclerView together with the
 * adapter.
 */
package com.app.veganbowls.favorite.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemFavoriteBinding
import com.app.veganbowls.model.FavouriteData
import com.app.veganbowls.shopping.adapter.swipeToDelete
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.loadImagePlaceHolder
import com.app.veganbowls.utility.show

/**
 * Favourite recipes. A tap opens the recipe, or in chooser mode flips recipe.isSelected and then
 * reports the position; a left swipe reports the row's favorites_id for removal.
 */
class FavoriteAdapter(val context: Context, val favoriteItemActions: FavoriteItemActions) :
    RecyclerView.Adapter<FavoriteAdapter.ViewHolder>() {

    /**
     * Positions reported to FavoriteItemActions index into this list as it was last bound.
     */
    var favouriteList: ArrayList<FavouriteData> = arrayListOf()
    var isChooserEnabled = false
    /**
     * Created once per adapter; the two overrides below attach it to the RecyclerView that holds
     * the adapter and detach it when the adapter is removed.
     */
    private val itemTouchHelper = swipeToDelete { onItemSwiped(it) }

    fun doRefresh(favouriteList: ArrayList<FavouriteData>) {
        // Keeps the caller's list object instead of a copy, so later changes to that list appear
        // at the next bind.
        this.favouriteList = favouriteList
        notifyDataSetChanged()
    }

    /**
     * Shows the check icons; a tap now selects instead of opening. The selection flags are kept
     * when the mode ends.
     */
    fun enableChooser() {
        isChooserEnabled = true
        notifyDataSetChanged()
    }

    fun disableChooser() {
        isChooserEnabled = false
        notifyDataSetChanged()
    }

    /**
     * Reports the swiped row for removal and redraws it; the list reloads after a removal.
     */
    fun onItemSwiped(position: Int) {
        // The row is not taken out of favouriteList here, so it comes back into view until a new
        // list is passed to doRefresh.
        favoriteItemActions.onSwipeItemClick(favouriteList[position].favorites_id)
        notifyItemChanged(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = itemTouchHelper.attachToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = itemTouchHelper.attachToRecyclerView(null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemFavoriteBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, favouriteList[position])
    }

    override fun getItemCount(): Int {
        return favouriteList.size
    }

    inner class ViewHolder(val mBinding: ItemFavoriteBinding) :
        RecyclerView.ViewHolder(mBinding.root), View.OnClickListener {

        fun setDataToView(position: Int, favouriteData: FavouriteData) {
            val recipe = favouriteData.recipe
            mBinding.tvRecipeName.text = recipe.recipe_name
            ContextCompat.getDrawable(context, R.drawable.ic_placeholder_recipe)?.let {
                // A recipe with no photos passes null to loadImagePlaceHolder, together with the
                // placeholder drawable.
                mBinding.ivRecipe.loadImagePlaceHolder(recipe.recipe_photos.firstOrNull()?.photo_url, it)
            }
            // Premium recipes are locked unless the user is subscribed; every branch resets the
            // foreground, so a reused holder never keeps the dim overlay.
            if (SharedPrefsHelper.getIntFromPref("'isSubscribe") == "1") {
                mBinding.ivLock.hide()
                mBinding.ivRecipe.foreground = null
            } else if (recipe.is_premium == 1) {
                mBinding.ivLock.show()
                mBinding.ivRecipe.foreground = context.getDrawable(R.color.black_alpha_25)
            } else {
                mBinding.ivLock.hide()
                mBinding.ivRecipe.foreground = null
            }
            if (isChooserEnabled) mBinding.ivCheck.show() else mBinding.ivCheck.hide()
            // The check icon is set even while hidden, so it is already correct when chooser mode
            // turns on.
            setCheck(recipe.isSelected)
            // The holder itself is the listener and reads the position at click time, not the
            // position it was bound with, because that one can be stale after changes to the list.
            mBinding.root.setOnClickListener(this)
        }

        private fun setCheck(isSelected: Boolean) {
            mBinding.ivCheck.setImageResource(if (isSelected) R.drawable.ic_circle_check_active else R.drawable.ic_circle_uncheck)
        }

        override fun onClick(p0: View?) {
            p0?.run {
                // absoluteAdapterPosition is NO_POSITION while a row is being removed or not yet
                // laid out; a click at that moment is ignored.
                if (id == mBinding.root.id && absoluteAdapterPosition != RecyclerView.NO_POSITION) {
                    if (isChooserEnabled) {
                        val recipe = favouriteList[absoluteAdapterPosition].recipe
                        // Flips the flag on the model and redraws only this holder's icon, with no
                        // notify call; the screen is told the position after the flag has changed.
                        recipe.isSelected = !recipe.isSelected
                        setCheck(recipe.isSelected)
                        favoriteItemActions.onCheckClick(absoluteAdapterPosition)
                    } else {
                        favoriteItemActions.onItemClick(absoluteAdapterPosition)
                    }
                }
            }
        }
    }

    interface FavoriteItemActions {
        fun onItemClick(position: Int)

        fun onCheckClick(position: Int)

        fun onSwipeItemClick(favoritesId: String)
    }
}
