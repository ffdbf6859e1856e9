package com.app.veganbowls.shopping.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemShoppingHeaderBinding
import com.app.veganbowls.databinding.ItemShoppingIngredientBinding
import com.app.veganbowls.model.AisleData
import com.app.veganbowls.model.AisleIngredient

/**
 * The shopping list sorted by aisle: each aisle name followed by its (merged) ingredient rows, in
 * one flat list. A tap flips the row's isChecked and reports it; a left swipe reports the row with
 * isFromSwipe = true.
 */
class AisleAdapter(val context: Context, var aisleList: ArrayList<AisleData>, val onAisleClick: OnAisleClick) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val rows = ArrayList<Any>().apply { aisleList.forEach { add(it); addAll(it.aisleIngredient) } }
    private val itemTouchHelper = swipeToDelete({ it is IngredientHolder }) { onItemSwiped(it) }

    /**
     * Reports the swiped row for removal and redraws it; the list reloads after a removal.
     */
    fun onItemSwiped(position: Int) {
        val item = rows[position] as AisleIngredient
        onAisleClick.onAisleClick(item.ingredient_id, true, item.shopping_list_item_id, item.recipeIngredientIdList, item.isChecked)
        notifyItemChanged(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = itemTouchHelper.attachToRecyclerView(recyclerView)

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) = itemTouchHelper.attachToRecyclerView(null)

    override fun getItemViewType(position: Int): Int {
        return if (rows[position] is AisleData) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == 0) HeaderHolder(ItemShoppingHeaderBinding.inflate(inflater, parent, false))
        else IngredientHolder(ItemShoppingIngredientBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderHolder -> holder.mBinding.tvTitle.text = (rows[position] as AisleData).category_name
            is IngredientHolder -> holder.setDataToView(rows[position] as AisleIngredient)
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    inner class HeaderHolder(val mBinding: ItemShoppingHeaderBinding) : RecyclerView.ViewHolder(mBinding.root)

    inner class IngredientHolder(val mBinding: ItemShoppingIngredientBinding) : RecyclerView.ViewHolder(mBinding.root) {
        fun setDataToView(item: AisleIngredient) {
            mBinding.tvIngredient.text = item.ingredientString
            mBinding.setChecked(item.isChecked)
            mBinding.root.setOnClickListener {
                item.isChecked = !item.isChecked
                mBinding.setChecked(item.isChecked)
                onAisleClick.onAisleClick(item.ingredient_id, false, item.shopping_list_item_id, item.recipeIngredientIdList, item.isChecked)
            }
        }
    }

    interface OnAisleClick {
        fun onAisleClick(
            ingredientId: String, isFromSwipe: Boolean, shoppingListItemId: String,
            recipeIngredientIdList: ArrayList<String>, checked: Boolean
        )
    }
}

/**
 * Shows a shopping row as checked (check icon, struck-through text) or not.
 */
fun ItemShoppingIngredientBinding.setChecked(checked: Boolean) {
    ivCheck.setImageResource(if (checked) R.drawable.ic_circle_check_active else R.drawable.ic_circle_uncheck)
    tvIngredient.paintFlags = if (checked) tvIngredient.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    else tvIngredient.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
}

/**
 * An ItemTouchHelper for swipe-to-delete: a row whose holder passes canSwipe can be swiped left,
 * and onSwipe gets its adapter position. Adapters attach it in onAttachedToRecyclerView and
 * detach it in onDetachedFromRecyclerView, so a replaced adapter leaves no helper behind.
 */
fun swipeToDelete(
    canSwipe: (RecyclerView.ViewHolder) -> Boolean = { true },
    onSwipe: (Int) -> Unit
) = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (canSwipe(viewHolder)) super.getSwipeDirs(recyclerView, viewHolder) else 0
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = onSwipe(viewHolder.absoluteAdapterPosition)
})
