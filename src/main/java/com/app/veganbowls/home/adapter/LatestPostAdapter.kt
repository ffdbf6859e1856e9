/*
 * Binds one photo url per item from postList. doRefresh swaps in the caller's list and redraws
 * everything. Each holder reports a tap by its absoluteAdapterPosition, so the owner looks the
 * post up in its own list.
 */
package com.app.veganbowls.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.databinding.ItemLatestPostBinding
import com.app.veganbowls.utility.loadImage

/**
 * Binds the photos of the latest posts; a tap is passed to latestPostListActions with the
 * holder's position at tap time.
 */
class LatestPostAdapter(
    val context: Context,
    val latestPostListActions: LatestPostListActions
) : RecyclerView.Adapter<LatestPostAdapter.ViewHolder>() {

    /**
     * Holds the caller's list itself, since assignment does not copy it. Later changes made by the
     * caller show only after a notify.
     */
    var postList: ArrayList<String> = arrayListOf()

    fun doRefresh(postList: ArrayList<String>) {
        this.postList = postList
        // A full redraw with no item-level diff, so every visible holder rebinds.
        notifyDataSetChanged()
    }

    interface LatestPostListActions {
        /**
         * pos can be RecyclerView.NO_POSITION (-1) when the holder has no adapter position, so
         * receivers must check it before indexing.
         */
        fun onClickOfLatestPost(pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemLatestPostBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, postList[position])
    }

    override fun getItemCount(): Int {
        return postList.size
    }

    inner class ViewHolder(val mBinding: ItemLatestPostBinding) :
        RecyclerView.ViewHolder(mBinding.root), View.OnClickListener {
        fun setDataToView(position: Int, photoUrl: String) {
            mBinding.ivPost.loadImage(photoUrl)
            // The holder is its own listener, so setting it on each bind adds no new objects.
            mBinding.root.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            // The position is read at tap time rather than captured at bind, so it stays correct
            // after items shift.
            latestPostListActions.onClickOfLatestPost(absoluteAdapterPosition)
        }
    }
}
