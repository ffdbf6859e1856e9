/*
 * The guide list reaches this screen as a Serializable argument set by newInstance and is read
 * back in onViewCreated. Taps are resolved against that same guideList by adapter position. Before
 * GuideDetailsFragment is added, this fragment is pushed onto the dashboard's fragmentList.
 */
package com.app.veganbowls.home

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.home.adapter.GuidesAdapter
import com.app.veganbowls.model.GuideData
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.openActivity

/**
 * "See all" of the guides HomeFragment hands over. A premium guide opens the subscription screen
 * for a non-subscriber; any other opens its details.
 */
class GuideFragment : SeeAllFragment(R.string.text_guides), GuidesAdapter.GuideItemActions {

    private var guideList: ArrayList<GuideData> = arrayListOf()

    companion object {
        fun newInstance(guideList: ArrayList<GuideData>): GuideFragment {
            val fragment = GuideFragment()
            fragment.arguments = Bundle().apply { putSerializable("guideList", guideList) }
            return fragment
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is unchecked and depends on newInstance having stored an ArrayList<GuideData>
        // under this key.
        guideList = requireArguments().getSerializable("guideList") as ArrayList<GuideData>
        val adapter = GuidesAdapter(requireActivity(), this, false)
        mBinding.rvList.layoutManager = LinearLayoutManager(requireActivity())
        mBinding.rvList.adapter = adapter
        adapter.doRefresh(guideList)
    }

    override fun onGuideItemClick(position: Int) {
        // Guards against -1 from a holder that has lost its position, which would otherwise throw
        // on the lookup below.
        if (position == RecyclerView.NO_POSITION) return
        val guide = guideList[position]
        // The key and the string "1" must match exactly what stores the subscription flag.
        // Example: flag "0" with is_premium 1 opens SubscriptionActivity, while is_premium 0 opens
        // details whatever the flag.
        if (SharedPrefsHelper.getIntFromPref("'isSubscribe") != "1" && guide.is_premium == 1) {
            requireContext().openActivity(SubscriptionActivity::class.java)
        } else {
            // Added to fragmentList before addFragment, so the list already holds this screen when
            // the details screen is shown.
            getDashboardActivity().fragmentList.add(this)
            getDashboardActivity().addFragment(GuideDetailsFragment.newInstance(guide.guides_id))
        }
    }
}
