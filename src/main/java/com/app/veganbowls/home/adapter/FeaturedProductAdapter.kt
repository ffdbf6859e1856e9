package com.app.veganbowls.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.databinding.ItemFeaturedProductBinding
import com.app.veganbowls.model.FeatureProduct
import com.app.veganbowls.utility.loadImage

/**
 * Binds product cards for the home rail and, under a GridLayoutManager, the "see all" grid; a tap
 * is passed to productListAction with the holder's position at tap time.
 */
class FeaturedProductAdapter(
    val context: Context,
    val layoutManager: RecyclerView.LayoutManager,
    val productListAction: ProductListAction
) : RecyclerView.Adapter<FeaturedProductAdapter.ViewHolder>() {

    var productList: ArrayList<FeatureProduct> = arrayListOf()

    fun doRefresh(productList: ArrayList<FeatureProduct>) {
        this.productList = productList
        notifyDataSetChanged()
    }

    interface ProductListAction {
        fun onProductClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemFeaturedProductBinding.inflate(LayoutInflater.from(context), parent, false)
        // In the grid a card fills its column instead of the rail's fixed width.
        if (layoutManager is GridLayoutManager) {
            binding.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, productList[position])
    }

    override fun getItemCount(): Int {
        return productList.size
    }

    inner class ViewHolder(val mBinding: ItemFeaturedProductBinding) :
        RecyclerView.ViewHolder(mBinding.root), View.OnClickListener {
        fun setDataToView(position: Int, product: FeatureProduct) {
            mBinding.tvProductName.text = product.product_name
            mBinding.ivProduct.loadImage(product.product_photo)
            mBinding.root.setOnClickListener(this)
        }

        override fun onClick(p0: View?) {
            productListAction.onProductClick(absoluteAdapterPosition)
        }
    }
}
