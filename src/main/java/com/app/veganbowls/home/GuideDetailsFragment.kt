/*
 * Shows one guide's details. The guide id arrives in the arguments bundle, and a fragment-scoped
 * SettingsViewModel fetches the guide. Each network state from the view model's LiveData then
 * shows a progress display, an error toast, or fills the header and HTML body. Click handlers are
 * attached only after a successful load. Sharing first builds a long Firebase dynamic link into
 * shareLink, then asks Firebase to shorten it and offers the short link through a chooser.
 */
package com.app.veganbowls.home

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.R
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.FragmentGuideDetailsBinding
import com.app.veganbowls.model.GuideData
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.utility.BaseFragment
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.PicassoImageGetter
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.loadImage
import com.app.veganbowls.utility.show
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.dynamicLink
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.ktx.Firebase
import com.orhanobut.logger.Logger

class GuideDetailsFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Holds the last fragment made by newInstance, and onDestroy clears it when that same
         * fragment is destroyed.
         */
        private var fragment: GuideDetailsFragment? = null
        private var guideId:String?=null
        fun newInstance(guideId:String): GuideDetailsFragment {
            // The last two tests cover both equal and unequal ids, so the condition holds for any
            // argument and every call makes and caches a new fragment.
            if (fragment == null || guideId!=this.guideId || (guideId==this.guideId)) {
                fragment = GuideDetailsFragment()
            }
            var bundle= Bundle()
            if(fragment!=null){
                // onCreate reads this same key back with getString, since the value put here is a
                // String.
                bundle.putSerializable("guideId",guideId)
                fragment!!.arguments=bundle
            }

            return fragment!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache lets go of a destroyed fragment, so its old views and activity are not kept.
        if (fragment === this) fragment = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var bundle=arguments
        if(bundle!=null){
            // This fragment's own guideId, not the companion's, so each fragment keeps its guide.
            guideId=bundle.getString("guideId")
            Logger.e("guideId::"+guideId)
        }
    }
    private lateinit var mBinding:FragmentGuideDetailsBinding
    private lateinit var viewModel: SettingsViewModel
    /**
     * Null until the first Success result. Every method below that reads it with !! runs only
     * after that, from setUpToolbar or from click handlers it attaches.
     */
    private var guideData: GuideData?=null
    private var guideId:String?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                mBinding=FragmentGuideDetailsBinding.inflate(inflater, container, false)
        return mBinding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }
    fun init(){
        // Scoped to this fragment, so the view model and its LiveData live as long as the fragment
        // rather than the activity.
        viewModel= ViewModelProvider(this).get(SettingsViewModel::class.java)
        setUpObserver()
    }

    private fun setUpObserver() {
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed and mBinding is
        // not touched afterwards by this observer.
        viewModel.guideDetailById.observe(viewLifecycleOwner)
        {
            when (it) {
                //error toast
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(requireActivity(), it.msg)
                }
                //progressBar
                is NetworkStatus.Running -> {
                    Globals.hideProgress()
                    Globals.showProgress(requireActivity())
                }
                //Response success
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    // The cast throws if a Success payload is anything other than a GuideData.
                    guideData=it.data as GuideData
                    setUpToolbar()
                }
            }
        }
        // Throws if the arguments bundle had no "guideId", because this fragment's value stays null.
        viewModel.getGuideDetailById(guideId!!)
    }

    private fun setUpToolbar() {
        mBinding.ivHeader.loadImage(guideData!!.guides_photo)
        mBinding.tvGuideTitle.text=guideData!!.guides_title
        mBinding.tvSubTitle.text=guideData!!.guides_subtitle

        mBinding.tvTitle1.text=getString(R.string.text_guides)
        loadData()

        // Handlers are attached here, after guideData is set, which is what lets shareGuide and
        // createLink read it with !! safely in order.
        mBinding.ivBack1.setOnClickListener(this)
        mBinding.ivBack.setOnClickListener(this)
        mBinding.ivShare.setOnClickListener(this)
        mBinding.ivShare1.setOnClickListener(this)

        mBinding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

            val totalScrollRange = appBarLayout.totalScrollRange
            // The offset runs from 0 (expanded) to -totalScrollRange (collapsed), so this pixel
            // difference is zero only when fully collapsed. For example, with a range of 300, an
            // offset of -300 gives 0, while -120 gives -180.
            val offsetFromCollapsed = ( Math.abs(verticalOffset) - totalScrollRange )

            if (offsetFromCollapsed == 0) {
                //collapsed
                mBinding.toolbar.show()
            }else{

                mBinding.toolbar.hide()
            }
        })


    }
    private fun loadData(){
        val spanned: Spannable
        // API 24 and later use the overload with a mode flag, and older versions use the one
        // without it. Both pass PicassoImageGetter for image tags and no tag handler.
        spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(guideData!!.guides_text,Html.FROM_HTML_MODE_LEGACY,PicassoImageGetter(mBinding.tvGuideDetails,requireContext()),null) as Spannable
        } else {
            Html.fromHtml(guideData!!.guides_text,PicassoImageGetter(mBinding.tvGuideDetails,requireContext()),null) as Spannable
        }

        // Without this movement method, link spans in the guide text would show but not respond to
        // taps.
        mBinding.tvGuideDetails.movementMethod = LinkMovementMethod.getInstance()
        mBinding.tvGuideDetails.text=spanned
    }


    /**
     * Overwritten by createLink before each shortening request, so the single space is only a
     * starting value.
     */
    var shareLink:String= " "

    private fun shareGuide(){
        // Must run first, because it fills shareLink synchronously and the builder just below
        // reads shareLink.
        createLink(guideData!!.guides_id)
        // Shortening is asynchronous, so the chooser opens only from the success callback, and a
        // failure shows its message.
        Firebase.dynamicLinks.shortLinkAsync {
            link = shareLink.toUri()
            domainUriPrefix = "https://veganbowlsapp.page.link/"
        }.addOnSuccessListener { shortDynamicLink ->
            val shortLink = shortDynamicLink.shortLink

            try {
                val share=Intent()
                share.action=Intent.ACTION_SEND
                share.type="text/plain"
                val appName=getString(R.string.app_name)
                share.putExtra(Intent.EXTRA_TITLE,appName)
                // Only the shortened link goes in the shared text, while the app name is sent as
                // the title extra.
                share.putExtra(Intent.EXTRA_TEXT, "${shortLink}")
                startActivity(Intent.createChooser(share, "Send to"))
            }catch (e:java.lang.Exception){
            }



        }.addOnFailureListener {
            Globals.showToast(requireActivity(), it.message)
        }

    }

    private fun createLink(guideId:String){

        val dynamicLink = Firebase.dynamicLinks.dynamicLink {
            // The long link puts the guide's is_premium value in the path and the guide id in the
            // query, so a guide id of 12 ends the link with guideId=12.
            link =
                Uri.parse("https://veganbowls.com/${guideData!!.is_premium}/?guideId=$guideId")

            domainUriPrefix = "https://veganbowlsapp.page.link/"
            // Open links with this app on Android
            androidParameters(requireContext().packageName) {
                // minimumVersion here is an Android version code, so any installed build with code
                // 1 or higher qualifies to open the link.
                minimumVersion= 1
            }


            // iOS parameters take a bundle id and a version string rather than a code.
            iosParameters("com.app.veganbowls"){
                minimumVersion="1.0"
            }
        }
        // Only the unshortened URI is kept here, and shareGuide sends it to Firebase for
        // shortening.
        shareLink = dynamicLink.uri.toString()

    }

    override fun onClick(v: View?) {
        // Back and share each have two views, and both views of a pair take the same branch. Other
        // ids and a null view fall through with no action.
        when(v?.id){
            R.id.ivBack,R.id.ivBack1->{
                getDashboardActivity().setFragment()
            }
            R.id.ivShare,R.id.ivShare1->{
                shareGuide()
            }
        }
    }

}
