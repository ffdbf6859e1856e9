/*
 * Shows a list of video entries, each as a thumbnail built from the entry's videoId and a title
 * shown only when non-empty. The list stays empty until doRefresh hands in entries. Tapping a row
 * sends that row's bound position and videoId to the onVideoClick callback given at construction.
 */
package com.app.veganbowls.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.databinding.ItemAllVideosBinding
import com.app.veganbowls.model.Entry
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.loadImage
import com.app.veganbowls.utility.show

class AllVideosAdapter(
    val context: Context,
    val layoutManager: RecyclerView.LayoutManager,
    val onVideoClick: (index: Int, videoId: String?) -> Unit
) : RecyclerView.Adapter<AllVideosAdapter.ViewHolder>() {
    private var dataList: List<Entry> = arrayListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemAllVideosBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, dataList[position])
    }

    inner class ViewHolder(private val binding: ItemAllVideosBinding) : RecyclerView.ViewHolder(binding.root) {
        fun setDataToView(position: Int, data: Entry) {
            // YouTube thumbnail of the video
            val url = "http://img.youtube.com/vi/${data.videoId}/0.jpg"
            binding.ivLatestVideo.loadImage(url)
            val videoId = data.videoId
            if (data.title.isNotEmpty()) {
                binding.tvVideoTitle.text = data.title
                // show is called on every bind because a recycled holder may still be hidden from
                // an earlier entry with an empty title.
                binding.tvVideoTitle.show()
            } else {
                binding.tvVideoTitle.hide()
            }
            // The position is captured at bind time, so it matches the list only until the next
            // rebind.
            itemView.setOnClickListener {
                onVideoClick(position, videoId)
            }
        }
    }

    fun doRefresh(dataList: List<Entry>) {
        // Keeps the caller's list reference, and notifyDataSetChanged rebinds every visible row.
        this.dataList = dataList
        notifyDataSetChanged()
    }
}
