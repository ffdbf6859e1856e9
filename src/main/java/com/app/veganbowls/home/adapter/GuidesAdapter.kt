/*
 * Lists guides with a title, subtitle and photo. Premium guides get a lock icon and a tinted
 * foreground unless a subscription value read from SharedPrefsHelper equals "1". That value is
 * read again on each bind, so a change appears after doRefresh or a rebind. Row taps go through
 * the ViewHolder's onClick to the GuideItemActions callback, using the position the row has when
 * it is tapped.
 */
package com.app.veganbowls.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.databinding.ItemGuidesBinding
import com.app.veganbowls.model.GuideData
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.loadImage
import com.app.veganbowls.utility.show

class GuidesAdapter(
    val context: Context,
    val guideItemActions: GuideItemActions,
    val isFormHome: Boolean
) :
    RecyclerView.Adapter<GuidesAdapter.ViewHolder>() {

    /**
     * doRefresh replaces this list as a whole; getItemCount and onBindViewHolder read from it.
     */
    var guideList: ArrayList<GuideData> = arrayListOf()

    fun doRefresh(guideList: ArrayList<GuideData>) {
        this.guideList = guideList
        notifyDataSetChanged()
    }

    interface GuideItemActions {
        fun onGuideItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemGuidesBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, guideList[position])
    }

    override fun getItemCount(): Int {
        return guideList.size
    }

    inner class ViewHolder(val mBinding: ItemGuidesBinding) :
        RecyclerView.ViewHolder(mBinding.root), View.OnClickListener {
        fun setDataToView(position: Int, guideData: GuideData) {
            mBinding.tvGuideTitle.text = guideData.guides_title
            mBinding.tvGuideCategory.text = guideData.guides_subtitle
            mBinding.ivGuide.loadImage(guideData.guides_photo)
            // Premium guides are locked unless the user is subscribed
            if (SharedPrefsHelper.getIntFromPref("'isSubscribe") == "1") {
                mBinding.ivLock.hide()
                // Every branch sets both the lock visibility and the foreground, because recycled
                // holders keep the state of the guide they showed before.
                mBinding.ivGuide.foreground = null
            } else if (guideData.is_premium == 1) {
                mBinding.ivLock.show()
                // Draws the black_alpha_25 colour over the photo to dim it.
                mBinding.ivGuide.foreground = context.getDrawable(R.color.black_alpha_25)
            } else {
                mBinding.ivLock.hide()
                mBinding.ivGuide.foreground = null
            }

            // The holder itself is the listener, so taps on the row reach onClick below.
            mBinding.root.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            p0?.run {
                if (id == mBinding.root.id) {
                    // absoluteAdapterPosition is read at tap time, so it follows later inserts or
                    // removals. RecyclerView returns NO_POSITION (-1) when the holder no longer
                    // maps to an item.
                    guideItemActions.onGuideItemClick(absoluteAdapterPosition)
                }
            }
        }
    }
}
