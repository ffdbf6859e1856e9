/*
 * Shows the FAQ list. On creation it binds the layout, sets the header title and back handler,
 * then observes the settings view model's FAQ data and asks it to load. Each status drives the
 * shared progress indicator. A success stores the returned model and hands its list to one
 * adapter, which is built on the first success and only refreshed after that.
 */
package com.app.veganbowls.settings.faq

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.ActivityFaqactivityBinding
import com.app.veganbowls.model.FaqModel
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.utility.Globals

class FAQActivity : AppCompatActivity(),View.OnClickListener {
    lateinit var binding: ActivityFaqactivityBinding
    private lateinit var viewModel:SettingsViewModel
    lateinit var adapter: FAQAdapter
    /**
     * Holds the last FAQ payload received; it is set on every success before the adapter is
     * refreshed.
     */
    private var faqModel: FaqModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFaqactivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        binding.header.tvTitle.text=getString(R.string.text_faq)
        binding.header.ivBack.setOnClickListener(this)
        setUpObserver()
    }

    private fun setUpObserver() {
        viewModel.faqData.observe(this){
            when(it)
            {
                is NetworkStatus.Failed->{
                    Globals.hideProgress()
                    Globals.showToast(this,it.msg)
                }
                is NetworkStatus.Running->{
                    Globals.showProgress(this)
                }
                is NetworkStatus.Success->{
                    Globals.hideProgress()
                    // The cast assumes the success payload of faqData is a FaqModel.
                    faqModel = it.data as FaqModel
                    setAdapter()
                }
            }
        }
        viewModel.getFaqList()
    }

    private fun setAdapter() {
        // The adapter and layout manager are set up only when the list has no adapter yet; later
        // results reuse them and only pass in the new data.
        if (binding.rvFaq.adapter == null) {
            adapter = FAQAdapter(applicationContext)
            binding.rvFaq.setHasFixedSize(false)
            binding.rvFaq.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
            binding.rvFaq.adapter = adapter
            binding.rvFaq.isFocusable = false
            binding.rvFaq.isNestedScrollingEnabled = false
        }
        adapter.doRefresh(faqModel!!.faqList)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack -> onBackPressed()
        }
    }
}
