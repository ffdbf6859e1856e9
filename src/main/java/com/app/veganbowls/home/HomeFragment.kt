/*
 * Runs the home screen: it loads a home payload through HomeViewModel and a YouTube feed through
 * YouTubeViewModel, then fills the spotlight recipe header, the featured video and the recipe,
 * guide, product, post and video rails. On view creation, init gets both view models, wires the
 * toolbar and click handlers, and setUpObserver sends the subscription and home requests. A
 * successful home response stores homeModel and calls setData, which binds the rails and only then
 * requests the feed. The feed XML, kept in xmlString, is combined with homeModel's spotlight video
 * to choose the featured video and the video rail. Taps lead to dashboard fragments, external
 * intents or the subscription screen, gated by the subscription flag that the subscription
 * observer writes to shared preferences.
 */
package com.app.veganbowls.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.veganbowls.R
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.FragmentHomeBinding
import com.app.veganbowls.home.adapter.FeaturedProductAdapter
import com.app.veganbowls.home.adapter.GuidesAdapter
import com.app.veganbowls.home.adapter.LatestPostAdapter
import com.app.veganbowls.home.adapter.LatestRecipeAdapter
import com.app.veganbowls.home.adapter.LatestVideoAdapter
import com.app.veganbowls.home.viewmodel.HomeViewModel
import com.app.veganbowls.home.viewmodel.YouTubeViewModel
import com.app.veganbowls.model.HomeModel
import com.app.veganbowls.model.SubscriptionModel
import com.app.veganbowls.model.VideoListModel
import com.app.veganbowls.model.VideoPlayListModel
import com.app.veganbowls.model.VideosModelClass
import com.app.veganbowls.recipe.RecipeDetailsFragment
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.BaseFragment
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.loadImagePlaceHolder
import com.app.veganbowls.utility.loadYoutubeImage
import com.app.veganbowls.utility.openActivity
import com.app.veganbowls.utility.show
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import kotlin.math.abs

/**
 * Implements the callback interfaces of the post, product, guide and recipe adapters, so item taps
 * in those rails come back to this fragment.
 */
class HomeFragment : BaseFragment(), View.OnClickListener,
    LatestPostAdapter.LatestPostListActions, FeaturedProductAdapter.ProductListAction,
    GuidesAdapter.GuideItemActions, LatestRecipeAdapter.RecipeItemActions {

    /**
     * Inflated in onCreateView. Every view access in this class goes through it, so it must not be
     * touched before that call.
     */
    lateinit var mBinding: FragmentHomeBinding
    /**
     * Set from the latest successful home response. setData, the adapter setters and the click
     * handlers all read it.
     */
    private var homeModel: HomeModel? = null
    var recipeList = ArrayList<String>()
    var recipeAdapter: LatestRecipeAdapter? = null
    var latestVideoAdapter: LatestVideoAdapter? = null
    var guidesAdapter: GuidesAdapter? = null
    var featuredProductAdapter: FeaturedProductAdapter? = null
    var latestPostAdapter: LatestPostAdapter? = null
    private lateinit var homeViewModel: HomeViewModel
    private lateinit var youTubeViewModel: YouTubeViewModel
    /**
     * Id of the video shown in the featured card, set by setYouTubeData or setLatestVideoRail.
     * While it is empty, a tap on cvLatestVideo does nothing.
     */
    private var videoId = ""
    /**
     * True while a home request started by refreshList is in flight. Both the success and failure
     * branches read it to skip handleData, then reset it to false.
     */
    var isRefresh = false
    private var youtubeVideoResponse: List<VideosModelClass.Item>? = null
    private var videoPlayListModel: VideoPlayListModel? = null
    private var videosModelClass: VideosModelClass? = null
    /**
     * Raw YouTube feed XML from the last SuccessRaw. It stays empty until the feed arrives, and
     * while empty it blocks the video rail and "see all videos".
     */
    private var xmlString: String = ""
    private var subscriptionModel: SubscriptionModel? = null

    companion object {
        /**
         * Single cached instance shared by newInstance, getFragment and onDestroy.
         */
        private var fragment: HomeFragment? = null

        fun getFragment() = fragment

        fun setFragment(fragment: HomeFragment?) {
            this.fragment = fragment
        }

        /**
         * Returns the instance held in the companion, or a new one when there is none (it is let go
         * when destroyed) or while that one is still added to another screen; its arguments are
         * replaced with an empty Bundle.
         */
        fun newInstance(): HomeFragment {
            // Checking isAdded matters because the fragment manager refuses to add one fragment
            // instance a second time. A cached instance that is still added is therefore replaced
            // by a fresh one, not reused.
            if (getFragment() == null || getFragment()!!.isAdded) {
                setFragment(HomeFragment())
            }
            val args = Bundle()
            getFragment()?.arguments = args
            return getFragment()!!
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache lets go of a destroyed fragment, so its old views and activity are not kept.
        if (getFragment() === this) setFragment(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        mBinding = FragmentHomeBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Scoping the providers to this fragment ties both view models to the fragment's
        // lifecycle, not the activity's.
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        youTubeViewModel = ViewModelProvider(this).get(YouTubeViewModel::class.java)
        setToolbarLayout()
        setOnClickListener()
        // Called last because it both registers the observers and sends the first home and
        // subscription requests.
        setUpObserver()
    }


    /**
     * Re-requests home data. The isRefresh flag stops the observer from calling the dashboard's
     * handleData a second time.
     */
    fun refreshList() {
        isRefresh = true
        homeViewModel.getHomeDetail()
    }


    /**
     * Observes feed results on the view lifecycle and then triggers the fetch. It is reached only
     * from setData, so homeModel is already set when setVideoSpotlightData runs.
     */
    private fun getYouTubeData() {
        // Only SuccessRaw is handled. Other states leave xmlString as it was, so the video rail
        // and "see all videos" stay inactive.
        youTubeViewModel.getYoutubeVideoData().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.SuccessRaw -> {

                    println(it.data)
                    xmlString = it.data

                    setVideoSpotlightData(xmlString)
                }
            }
        }

        // Requested after observe is registered, so the result reaches the observer above.
        youTubeViewModel.getYoutubeFeedData()
    }

    private fun setVideoSpotlightData(xmlString: String) {
        if (homeModel?.spotLightVideoData != null && homeModel?.spotLightVideoData!!.size > 0) {
            // This check also needs non-empty XML and a non-empty first video_url. If spotlight
            // videos exist but either of these is missing, nothing is bound: neither the featured
            // card nor the rail.
            if (homeModel?.spotLightVideoData != null && homeModel?.spotLightVideoData!!.size > 0 &&
                xmlString.isNotEmpty() && homeModel?.spotLightVideoData!![0].video_url != null && homeModel?.spotLightVideoData!![0].video_url!!.isNotEmpty()
            ) {
                setLatestVideoRail(
                    xmlString,
                    true,
                    homeModel?.spotLightVideoData!![0].video_url!!,
                    homeModel?.spotLightVideoData!![0].video_title ?: ""
                )
            }
        } else {
            if (xmlString.isNotEmpty()) {
                setLatestVideoRail(
                    xmlString,
                    false,
                    "",
                    ""
                )
            }
        }
    }

    /**
     * Converts the feed XML to JSON with XmlToJson, maps it with Gson to VideoListModel, and shows
     * the first entry as the featured video. With zero entries the featured views keep their
     * current visibility.
     */
    private fun setYouTubeData(xmlString: String) {
        val json = XmlToJson.Builder(xmlString).build()
        println(json)
        val mResult = Gson().fromJson(json.toString(), VideoListModel::class.java)
        if (mResult.feed.entry.size > 0) {
            mBinding.layoutHome.tvLatestVideo.show()
            mBinding.layoutHome.clVideo.show()
            val url: String = "http://img.youtube.com/vi/" + mResult.feed.entry[0].videoId + "/0.jpg"
            mBinding.layoutHome.ivLatestVideo.loadYoutubeImage(
                url, ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_youtube_place_holder
                )
            )
            videoId = mResult.feed.entry[0].videoId
            if (mResult.feed.entry[0].title.isNotEmpty()) {
                mBinding.layoutHome.tvVideoTitle.text = mResult.feed.entry[0].title
                mBinding.layoutHome.tvVideoTitle.show()
            } else {
                mBinding.layoutHome.tvVideoTitle.hide()
            }

        }
    }

    /**
     * Binds the featured card (from the URL when isSpotLightVideo is true, otherwise from the
     * feed) and then fills the horizontal rail from the same feed XML.
     */
    private fun setLatestVideoRail(
        xmlString: String,
        isSpotLightVideo: Boolean,
        videoUrl: String,
        videoTitle: String
    ) {
        if (isSpotLightVideo) {
            if (videoUrl.isNotEmpty()) {
                mBinding.layoutHome.tvLatestVideo.show()
                mBinding.layoutHome.clVideo.show()
                val uri = Uri.parse(videoUrl)
                // Watch URLs carry the video id in the "v" parameter, short links in the last path segment
                if (videoUrl.contains("watch")) {
                    val paramValue: String = uri.getQueryParameter("v").toString()
                    videoId = paramValue
                    println(paramValue)
                } else {
                    val param: String = uri.lastPathSegment.toString()
                    videoId = param
                    println(param)
                }

                val url: String =
                    "http://img.youtube.com/vi/" + videoId + "/0.jpg"
                mBinding.layoutHome.ivLatestVideo.loadYoutubeImage(
                    url,
                    ContextCompat.getDrawable(
                        requireContext(), R.drawable.ic_youtube_place_holder
                    )
                )
                if (videoTitle != "" && videoTitle.isNotEmpty()) {
                    mBinding.layoutHome.tvVideoTitle.text = videoTitle
                    mBinding.layoutHome.tvVideoTitle.show()
                } else {
                    mBinding.layoutHome.tvVideoTitle.hide()
                }

            }
        } else {
            // Without a spotlight video, the feed's first entry becomes the featured video.
            setYouTubeData(xmlString)
        }

        // The feed is parsed again here, independently of setYouTubeData, so removing an entry
        // below cannot affect the featured card.
        val json = XmlToJson.Builder(xmlString).build()
        println(json)
        val mResult: VideoListModel? = Gson().fromJson(json.toString(), VideoListModel::class.java)

        // The adapter and layout manager are built once per view. Later calls only refresh the
        // data. A tap on a video with a non-empty id opens VideoPlayerActivity with the id in the
        // "Data" extra.
        if (mBinding.layoutHome.rvVideos.adapter == null) {
            val mLayoutManager = LinearLayoutManager(
                requireActivity(), LinearLayoutManager.HORIZONTAL,
                false
            )
            latestVideoAdapter = LatestVideoAdapter(
                requireActivity(), mLayoutManager
            ) { position: Int, videoId: String? ->
                if (videoId != null && videoId.isNotEmpty()) {
                    val intent = Intent(
                        requireContext(),
                        VideoPlayerActivity::class.java
                    )
                    intent.putExtra("Data", videoId)
                    startActivity(intent)
                }
            }
            mBinding.layoutHome.rvVideos.setHasFixedSize(false)
            mBinding.layoutHome.rvVideos.layoutManager = mLayoutManager
            mBinding.layoutHome.rvVideos.adapter = latestVideoAdapter
            mBinding.layoutHome.rvVideos.isFocusable = false
            mBinding.layoutHome.rvVideos.isNestedScrollingEnabled = false
        }

        // A null feed or entry list leaves the rail's visibility as it was. An empty list hides
        // it.
        mResult?.feed?.entry?.let {
            if (it.size > 0) {
                mBinding.layoutHome.clLatestVideoRail.show()

                val videoEntries = mResult.feed.entry
                // With 10 entries and a spotlight video, the rail shows entries 0 to 4. Without
                // one, entry 0 is removed (it is the featured video) and entries 1 to 4 are shown.
                // Either way, 5 distinct videos are visible in total.
                if (isSpotLightVideo) {
                    latestVideoAdapter?.doRefresh(videoEntries.take(5))
                } else {
                    // The first entry is already shown as the featured video
                    videoEntries.removeAt(0)
                    latestVideoAdapter?.doRefresh(videoEntries.take(4))
                }


            } else {
                mBinding.layoutHome.clLatestVideoRail.hide()
            }
        }
    }


    private fun setUpObserver() {

        homeViewModel.getHomeDetailData().observe(viewLifecycleOwner) {
            when (it) {

                is NetworkStatus.Running -> {
                    // A progress dialog stays up until the Success or Failed branch hides it.
                    Globals.showProgress(requireContext())

                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    Logger.e("homeData::" + it.data)
                    it.data.let {
                        // The payload is cast directly to HomeModel, so any other type in Success
                        // throws here.
                        homeModel = it as HomeModel
                        // The rate dialog is requested after both successful and failed loads.
                        getDashboardActivity().showRateDialog()
                        setData()
                        // The dashboard's handleData runs only for the initial load, not for loads
                        // started by refreshList.
                        if (!isRefresh) {
                            getDashboardActivity().handleData()
                        }
                        isRefresh = false
                    }
                }

                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(requireActivity(), it.msg)
                    if (!isRefresh) {
                        getDashboardActivity().handleData()
                    }
                    getDashboardActivity().showRateDialog()
                    isRefresh = false
                }

            }
        }

        homeViewModel.getUserSubscriptionData().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Running -> {}
                is NetworkStatus.Success -> {
                    // Stores is_subscription under the key "'isSubscribe", leading quote included.
                    // The readers in onClick, onGuideItemClick and onRecipeItemClick use that
                    // exact key and compare the value with "1".
                    this.subscriptionModel = it.data as SubscriptionModel
                    SharedPrefsHelper.setIntToPref(
                        "'isSubscribe",
                        subscriptionModel!!.is_subscription
                    )
                    // The dashboard refreshes only after the flag has been written, so it can read
                    // the new value.
                    getDashboardActivity().refreshData()
                }
                is NetworkStatus.Failed -> {}
            }
        }

        // Both requests are sent on every view creation. Nothing here fixes the order in which
        // their responses arrive.
        homeViewModel.getUserSubscriptionDetail()
        homeViewModel.getHomeDetail()

    }

    /**
     * Binds every section from homeModel, so it must only run after homeModel is assigned, as in
     * the Success branch.
     */
    private fun setData() {

        // The feed is fetched here, after homeModel is set, so the spotlight-video choice can read
        // homeModel.
        getYouTubeData()
        setLatestPostAdapter()

        context?.let { ctx ->
            ContextCompat.getDrawable(ctx, R.drawable.ic_placeholder_recipe)?.let {
                // firstOrNull gives a null URL when the spotlight recipe has no photos. The recipe
                // placeholder drawable is passed alongside it.
                mBinding.ivHeader.loadImagePlaceHolder(
                    homeModel!!.spotLightRecipe.recipe_photos.firstOrNull()?.photo_url,
                    it
                )
            }
        }
        mBinding.tvSpotRecipe.text = homeModel!!.spotLightRecipe.recipe_name

        setRecipeAdapter()

        // An empty guide list hides the header, the list and the see-all link together, and the
        // adapter is not set up.
        if (homeModel!!.guidesData.isEmpty()) {
            mBinding.layoutHome.apply {
                rvGuide.hide()
                tvGuide.hide()
                tvSeeAllGuide.hide()
            }
        } else {
            mBinding.layoutHome.apply {
                rvGuide.show()
                tvGuide.show()
                tvSeeAllGuide.show()
                setGuideAdapter()
            }
        }
        // Featured products follow the same rule: when the list is empty, all three views are
        // hidden and the adapter is skipped.
        if (homeModel!!.featureProductsData.isEmpty()) {
            mBinding.layoutHome.apply {
                rvFeaturedProduct.hide()
                tvFeaturedProduct.hide()
                tvSeeFeaturedProd.hide()
            }
        } else {
            mBinding.layoutHome.apply {
                rvFeaturedProduct.show()
                tvFeaturedProduct.show()
                tvSeeFeaturedProd.show()
                setFeaturedProductAdapter()
            }
        }
    }

    /**
     * Every "see all" link, the featured video card and the spotlight header send their taps to
     * onClick.
     */
    private fun setOnClickListener() {
        mBinding.layoutHome.apply {
            tvSeeAllRecipes.setOnClickListener(this@HomeFragment)
            tvSeeAllGuide.setOnClickListener(this@HomeFragment)
            tvSeeFeaturedProd.setOnClickListener(this@HomeFragment)
            cvLatestVideo.setOnClickListener(this@HomeFragment)
            tvSeeAllVideos.setOnClickListener(this@HomeFragment)

        }
        mBinding.clSpot.setOnClickListener(this)
    }

    /**
     * Dispatches on view id. Each in-app navigation first appends the new fragment to the
     * dashboard's fragmentList and then adds it.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSeeAllRecipes -> {
                if (homeModel != null) {
                    val fragment = RecipeHomeFragment.newInstance(homeModel!!.latestRecipeData)
                    getDashboardActivity().fragmentList.add(fragment)
                    getDashboardActivity().addFragment(fragment)
                }
            }
            R.id.tvSeeAllGuide -> {
                if (homeModel != null) {
                    val fragment = GuideFragment.newInstance(homeModel!!.guidesData)
                    getDashboardActivity().fragmentList.add(fragment)
                    getDashboardActivity().addFragment(fragment)
                }
            }
            R.id.tvSeeFeaturedProd -> {
                if (homeModel != null) {
                    val fragment =
                        FeaturedProductFragment.newInstance(homeModel!!.featureProductsData)
                    getDashboardActivity().fragmentList.add(fragment)
                    getDashboardActivity().addFragment(fragment)
                }
            }
            R.id.cvLatestVideo -> {
                if (videoId.isNotEmpty()) {
                    val intent = Intent(
                        requireContext(),
                        VideoPlayerActivity::class.java
                    )
                    intent.putExtra("Data", videoId)
                    startActivity(intent)
                }
            }
            R.id.clSpot -> {
                if (homeModel != null) {
                    // Subscribed users ("1") always open the recipe. Otherwise, is_premium == 1
                    // opens SubscriptionActivity and any other value opens the recipe. For
                    // example, a flag of "0" with is_premium 1 shows the subscription screen.
                    if (SharedPrefsHelper.getIntFromPref("'isSubscribe") == "1") {
                        val fragment = RecipeDetailsFragment.newInstance(
                            homeModel!!.spotLightRecipe.recipe_id,
                        )
                        getDashboardActivity().fragmentList.add(fragment)
                        getDashboardActivity().addFragment(fragment)
                    } else {
                        if (homeModel!!.spotLightRecipe.is_premium == 1) {
                            requireContext().openActivity(
                                SubscriptionActivity::class.java
                            )
                        } else {
                            val fragment = RecipeDetailsFragment.newInstance(
                                homeModel!!.spotLightRecipe.recipe_id,
                            )
                            getDashboardActivity().fragmentList.add(fragment)
                            getDashboardActivity().addFragment(fragment)
                        }
                    }
                }
            }

            R.id.tvSeeAllVideos->
            {
                // Passes the raw feed XML to the videos screen, which does nothing until the feed
                // has arrived.
                if (xmlString.isNotEmpty()) {
                    val fragment = VideosHomeFragment.newInstance(xmlString)
                    getDashboardActivity().fragmentList.add(fragment)
                    getDashboardActivity().addFragment(fragment)
                }
            }

        }
    }

    /**
     * Shows the toolbar only when the app bar is fully collapsed. verticalOffset runs from 0 to
     * minus totalScrollRange. With a range of 300, an offset of -300 gives 300 - 300 = 0, so the
     * toolbar shows; an offset of -120 gives -180, so it is hidden.
     */
    private fun setToolbarLayout() {
        mBinding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                mBinding.toolbar.show()
            } else {
                mBinding.toolbar.hide()
            }
        })
    }

    /**
     * Builds the horizontal recipe rail on the first call and reloads latestRecipeData on every
     * call. When homeModel is null, only the setup is done.
     */
    fun setRecipeAdapter() {
        if (mBinding.layoutHome.rvRecipes.adapter == null) {
            val mLayoutManager =
                LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            recipeAdapter = LatestRecipeAdapter(
                requireActivity(),
                mLayoutManager, this
            )
            mBinding.layoutHome.rvRecipes.setHasFixedSize(false)
            mBinding.layoutHome.rvRecipes.layoutManager = mLayoutManager
            mBinding.layoutHome.rvRecipes.adapter = recipeAdapter
            mBinding.layoutHome.rvRecipes.isFocusable = false
            mBinding.layoutHome.rvRecipes.isNestedScrollingEnabled = false

        }
        if (homeModel != null) {
            homeModel!!.latestRecipeData.let { recipeAdapter?.doRefresh(it) }

        }
    }

    /**
     * Builds a vertical guide list once and reloads guidesData whenever homeModel is set.
     */
    fun setGuideAdapter() {
        if (mBinding.layoutHome.rvGuide.adapter == null) {
            guidesAdapter = GuidesAdapter(
                requireActivity(),
                this, true
            )
            mBinding.layoutHome.rvGuide.setHasFixedSize(false)
            mBinding.layoutHome.rvGuide.layoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.VERTICAL, false
            )
            mBinding.layoutHome.rvGuide.adapter = guidesAdapter
            mBinding.layoutHome.rvGuide.isFocusable = false
            mBinding.layoutHome.rvGuide.isNestedScrollingEnabled = false
        }
        if (homeModel != null) {
            homeModel!!.guidesData.let { guidesAdapter?.doRefresh(it) }
        }
    }

    /**
     * Builds the horizontal product rail once. When homeModel is null, the data refresh is
     * skipped.
     */
    private fun setFeaturedProductAdapter() {
        if (mBinding.layoutHome.rvFeaturedProduct.adapter == null) {
            val mLayoutManager =
                LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
            featuredProductAdapter =
                FeaturedProductAdapter(
                    requireActivity(),
                    mLayoutManager, this
                )
            mBinding.layoutHome.rvFeaturedProduct.setHasFixedSize(false)
            mBinding.layoutHome.rvFeaturedProduct.layoutManager = mLayoutManager
            mBinding.layoutHome.rvFeaturedProduct.adapter = featuredProductAdapter
            mBinding.layoutHome.rvFeaturedProduct.isFocusable = false
            mBinding.layoutHome.rvFeaturedProduct.isNestedScrollingEnabled = false
        }
        homeModel?.featureProductsData?.let { featuredProductAdapter?.doRefresh(it) }
    }

    private fun setLatestPostAdapter() {
        if (mBinding.layoutHome.rvLatestPost.adapter == null) {
            latestPostAdapter = LatestPostAdapter(
                requireActivity(),
                this
            )
            mBinding.layoutHome.rvLatestPost.setHasFixedSize(false)
            mBinding.layoutHome.rvLatestPost.layoutManager = LinearLayoutManager(
                requireActivity(),
                LinearLayoutManager.HORIZONTAL, false
            )
            mBinding.layoutHome.rvLatestPost.adapter = latestPostAdapter
            mBinding.layoutHome.rvLatestPost.isFocusable = false
            mBinding.layoutHome.rvLatestPost.isNestedScrollingEnabled = false
        }
        // Dereferences homeModel with !!, so it relies on being called from setData after the
        // model is set.
        latestPostAdapter?.doRefresh(homeModel!!.latestPostData)


    }

    /**
     * Opens the same fixed Instagram post for any pos. It first targets the Instagram app through
     * setPackage. If no activity matches, ActivityNotFoundException triggers a second,
     * unrestricted VIEW intent that any handler, such as a browser, can take.
     */
    override fun onClickOfLatestPost(pos: Int) {
        val uri: Uri = Uri.parse("https://www.instagram.com/p/examplepost/")
        val likeIng = Intent(Intent.ACTION_VIEW, uri)

        likeIng.setPackage("com.instagram.android")

        try {
            startActivity(likeIng)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/p/examplepost/")
                )
            )
        }


    }

    /**
     * Logs a product tap and opens the product URL. If starting it throws any exception, it tries
     * again through a system chooser.
     */
    override fun onProductClick(position: Int) {
        addEvent(Globals.VeganBowlEvents.productViewTap, null)
        val uri: Uri = Uri.parse(homeModel!!.featureProductsData[position].product_url)
        val intent = Intent(Intent.ACTION_VIEW, uri)

        try {
            startActivity(intent)
        } catch (e: Exception) {
            startActivity(
                Intent.createChooser(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(homeModel!!.featureProductsData[position].product_url)
                ), null)
            )
        }

    }

    /**
     * Logs guideViewTap without extras and guideViewItem with the guide's title and id. It then
     * pushes this fragment itself onto fragmentList before adding the guide details.
     */
    override fun onGuideItemClick(position: Int) {

        val bundle = Bundle()

        bundle.putString(
            "guide_name", homeModel?.guidesData?.get(position)?.guides_title
        )

        addEvent(Globals.VeganBowlEvents.guideViewTap, null)

        bundle.putString(
            "guide_id", homeModel?.guidesData?.get(position)?.guides_id

        )

        addEvent(Globals.VeganBowlEvents.guideViewItem, bundle)

        // Subscribed users always open the guide. Otherwise, is_premium == 1 opens
        // SubscriptionActivity and any other value opens the guide.
        if (SharedPrefsHelper.getIntFromPref("'isSubscribe") == "1") {
            getDashboardActivity().fragmentList.add(this)
            getDashboardActivity().addFragment(
                GuideDetailsFragment.newInstance(
                    homeModel!!.guidesData[position].guides_id
                )
            )
        } else {
            if (homeModel!!.guidesData[position].is_premium == 1) {
                requireContext().openActivity(
                    SubscriptionActivity::class.java
                )
            } else {
                getDashboardActivity().fragmentList.add(this)
                getDashboardActivity().addFragment(
                    GuideDetailsFragment.newInstance(
                        homeModel!!.guidesData[position].guides_id
                    )
                )
            }
        }


    }

    /**
     * Uses getOrNull, so an out-of-range position puts nulls into the bundle. Both analytics
     * events are still logged before the -1 check below.
     */
    override fun onRecipeItemClick(position: Int) {
        val bundle = Bundle()

        bundle.putString(
            "recipe_id",
            homeModel?.latestRecipeData?.getOrNull(position)?.recipe_id
        )

        addEvent(Globals.VeganBowlEvents.recipeViewTap, null)

        bundle.putString(
            "recipe_name",
            homeModel?.latestRecipeData?.getOrNull(position)?.recipe_name
        )

        addEvent(Globals.VeganBowlEvents.recipeViewItem, bundle)

        // A position of -1 means the tap maps to no recipe. It returns after logging and before
        // any list access with !!.
        if (position == -1) {
            return
        }

        // Same gating as the guides: the subscription flag "1" opens the recipe. Otherwise premium
        // recipes lead to SubscriptionActivity and the rest open RecipeDetailsFragment.
        if (SharedPrefsHelper.getIntFromPref("'isSubscribe") == "1") {
            getDashboardActivity().fragmentList.add(this)
            getDashboardActivity().addFragment(
                RecipeDetailsFragment.newInstance(
                    homeModel!!.latestRecipeData[position].recipe_id,
                )
            )
        } else {
            if (homeModel!!.latestRecipeData[position].is_premium == 1) {
                requireContext().openActivity(
                    SubscriptionActivity::class.java
                )
            } else {
                getDashboardActivity().fragmentList.add(this)
                getDashboardActivity().addFragment(
                    RecipeDetailsFragment.newInstance(
                        homeModel!!.latestRecipeData[position].recipe_id,
                    )
                )
            }
        }
    }
}
