/*
 * Takes the raw feed XML as a String argument, converts it to JSON with XmlToJson and maps that
 * JSON onto VideoListModel with Gson. It then hands feed.entry to AllVideosAdapter, and a tap with
 * a usable id starts VideoPlayerActivity with the id as its "Data" extra.
 */
package com.app.veganbowls.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.veganbowls.R
import com.app.veganbowls.home.adapter.AllVideosAdapter
import com.app.veganbowls.model.VideoListModel
import com.google.gson.Gson
import fr.arnaudguyon.xmltojsonlib.XmlToJson

/**
 * "See all" of the video feed: the raw feed XML HomeFragment hands over is parsed as HomeFragment
 * does, and a tap plays the video.
 */
class VideosHomeFragment : SeeAllFragment(R.string.text_all_videos) {

    companion object {
        fun newInstance(xmlString: String): VideosHomeFragment {
            val fragment = VideosHomeFragment()
            fragment.arguments = Bundle().apply { putString("xmlString", xmlString) }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val json = XmlToJson.Builder(requireArguments().getString("xmlString", "")).build()
        // Going through JSON lets Gson fill the model, and the "yt:videoId" names in Entry line up
        // with the converted XML tags.
        val mResult = Gson().fromJson(json.toString(), VideoListModel::class.java)
        val layoutManager = LinearLayoutManager(requireActivity())
        // The callback's first value is ignored. Null or empty ids are dropped, so the player
        // never receives a blank id.
        val adapter = AllVideosAdapter(requireActivity(), layoutManager) { _, videoId ->
            if (!videoId.isNullOrEmpty()) {
                startActivity(Intent(requireContext(), VideoPlayerActivity::class.java).putExtra("Data", videoId))
            }
        }
        mBinding.rvList.layoutManager = layoutManager
        mBinding.rvList.adapter = adapter
        adapter.doRefresh(mResult.feed.entry)
    }
}
