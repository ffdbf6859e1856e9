/*
 * Shows a two-column "see all" grid of featured products. newInstance stores the list as a
 * Serializable argument, and onViewCreated reads it back into productList and passes it to the
 * adapter. A tap looks up the same productList by adapter position and opens the product's url
 * with ACTION_VIEW.
 */
package com.app.veganbowls.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.home.adapter.FeaturedProductAdapter
import com.app.veganbowls.model.FeatureProduct

/**
 * "See all" of the featured products HomeFragment hands over, in a two-column grid; a tap opens
 * the product's page.
 */
class FeaturedProductFragment : SeeAllFragment(R.string.text_all_products), FeaturedProductAdapter.ProductListAction {

    /**
     * Must hold the same list the adapter shows, because onProductClick indexes it with adapter
     * positions.
     */
    private var productList: ArrayList<FeatureProduct> = arrayListOf()

    companion object {
        fun newInstance(productList: ArrayList<FeatureProduct>): FeaturedProductFragment {
            val fragment = FeaturedProductFragment()
            fragment.arguments = Bundle().apply { putSerializable("productList", productList) }
            return fragment
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is unchecked, so the argument must have been set by newInstance.
        // requireArguments throws if no arguments were set.
        productList = requireArguments().getSerializable("productList") as ArrayList<FeatureProduct>
        val layoutManager = GridLayoutManager(requireActivity(), 2)
        val adapter = FeaturedProductAdapter(requireActivity(), layoutManager, this)
        mBinding.rvList.layoutManager = layoutManager
        mBinding.rvList.adapter = adapter
        adapter.doRefresh(productList)
    }

    override fun onProductClick(position: Int) {
        // NO_POSITION (-1) arrives when the tapped holder no longer has an adapter position, and
        // indexing with it would throw.
        if (position == RecyclerView.NO_POSITION) return
        // If no app can handle the url, the exception is caught and the tap does nothing.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(productList[position].product_url)))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
