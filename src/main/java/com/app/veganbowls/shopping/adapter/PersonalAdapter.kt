/*
 * Shows the user's own shopping items with a check toggle and swipe-to-delete. Taps and swipes
 * both go out through OnPersonalItemClick, told apart by isFromSwipe, and the adapter removes no
 * row itself.
 */
package com.app.veganbowls.shopping.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.databinding.ItemShoppingIngredientBinding
import com.app.veganbowls.model.PersonalList

/**
 * The user's own shopping items. A tap flips isChecked and reports it; a left swipe reports the
 * item with isFromSwipe = true.
 */
class PersonalAdapter(val context: Context, var personalList: ArrayList<PersonalList>, val onPersonalItemClick: OnPersonalItemClick) :
    RecyclerView.Adapter<PersonalAdapter.ViewHolder>() {

    /**
     * Uses the default canSwipe, so every row can be swiped left.
     */
    private val itemTouchHelper = swipeToDelete { onItemSwiped(it) }

    /**
     * Reports the swiped item for removal and redraws it; the list reloads after a removal.
     */
    fun onItemSwiped(position: Int) {
        // The position comes from the swiped holder's absoluteAdapterPosition.
        val item = personalList[position]
        onPersonalItemClick.onPersonalItemClick(item.user_ingredient_id, true, item.isChecked)
        // Redraws the row so the view slid away by the swipe is drawn back in place.
        notifyItemChanged(position)
    }

    /**
     * Attaches the swipe helper only while this adapter is on a RecyclerView; the detach below
     * releases it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = itemTouchHelper.attachToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = itemTouchHelper.attachToRecyclerView(null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemShoppingIngredientBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(personalList[position])
    }

    override fun getItemCount(): Int {
        return personalList.size
    }

    inner class ViewHolder(val mBinding: ItemShoppingIngredientBinding) : RecyclerView.ViewHolder(mBinding.root) {
        fun setDataToView(item: PersonalList) {
            mBinding.tvIngredient.text = item.ingredient_name
            mBinding.setChecked(item.isChecked)
            mBinding.root.setOnClickListener {
                // Flips the flag on the shared item first, so a later rebind shows the same state,
                // then reports the new value.
                item.isChecked = !item.isChecked
                mBinding.setChecked(item.isChecked)
                onPersonalItemClick.onPersonalItemClick(item.user_ingredient_id, false, item.isChecked)
            }
        }
    }

    interface OnPersonalItemClick {
        fun onPersonalItemClick(userIngredientId: String, isFromSwipe: Boolean, checked: Boolean)
    }
}
