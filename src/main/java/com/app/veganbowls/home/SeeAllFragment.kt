package com.app.veganbowls.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.app.veganbowls.databinding.FragmentSeeAllBinding
import com.app.veganbowls.utility.BaseFragment

/**
 * The "see all" screens HomeFragment opens: a header with [title] whose back button returns to
 * the screen before, over one list (rvList) that each screen fills in its onViewCreated.
 */
abstract class SeeAllFragment(@StringRes private val title: Int) : BaseFragment() {

    lateinit var mBinding: FragmentSeeAllBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mBinding = FragmentSeeAllBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.header.tvTitle.text = getString(title)
        mBinding.header.ivBack.setOnClickListener { getDashboardActivity().setFragment() }
    }
}
