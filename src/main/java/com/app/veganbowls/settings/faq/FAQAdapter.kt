/*
 * Shows FAQ entries as a list of question and answer rows; the list starts empty and is filled
 * through doRefresh.
 */
package com.app.veganbowls.settings.faq

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.databinding.ItemFaqBinding
import com.app.veganbowls.model.FaqData

/**
 * Binds each FAQ entry as its question over its answer.
 */
class FAQAdapter(val context: Context) : RecyclerView.Adapter<FAQAdapter.ViewHolder>() {

    var faqList: ArrayList<FaqData> = arrayListOf()

    fun doRefresh(faqList: ArrayList<FaqData>) {
        // Keeps the given list itself rather than a copy, then redraws every row, since no
        // per-item change is computed.
        this.faqList = faqList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemFaqBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setDataToView(position, faqList[position])
    }

    override fun getItemCount(): Int {
        return faqList.size
    }

    inner class ViewHolder(val mBinding: ItemFaqBinding) : RecyclerView.ViewHolder(mBinding.root) {
        fun setDataToView(position: Int, faqData: FaqData) {
            // Both texts are set on every bind, so a recycled row never keeps the previous entry's
            // text.
            mBinding.tvQuestion.text = faqData.question
            mBinding.tvAnswer.text = faqData.answer
        }
    }
}
