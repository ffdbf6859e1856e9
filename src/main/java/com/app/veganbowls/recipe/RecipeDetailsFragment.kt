/*
 * Shows the detail screen for one recipe. It loads the recipe through RecipeViewModel, then fills
 * a square photo pager, the contributor block, the like and favourite toggles, a video card, an
 * ingredient list that scales with the serving count, and a list of method steps. Control runs
 * from onViewCreated into init, which wires the click listeners, registers the LiveData observers
 * and then requests the recipe; the detail observer calls setUI, which rebuilds the views and the
 * selection state from the returned RecipeDetailModel. Ingredient checks feed three
 * IngredientModel lists that are kept in step with each ingredient's is_selected flag, and the
 * action field (1 for add, 2 for remove) decides which shopping-list request the button sends.
 * After that request succeeds, resetData recomputes the flags and lists and picks the next button,
 * while like and favourite taps update the screen at once and send their request only when a Wi-Fi
 * or cellular network is up.
 */
package com.app.veganbowls.recipe

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.FragmentRecipeDetailsBinding
import com.app.veganbowls.home.VideoPlayerActivity
import com.app.veganbowls.model.Ingredient
import com.app.veganbowls.model.IngredientModel
import com.app.veganbowls.model.IngredientSection
import com.app.veganbowls.model.RecipeDetailModel
import com.app.veganbowls.recipe.adapter.RecipeIngredientAdapter
import com.app.veganbowls.recipe.adapter.RecipePagerAdapter
import com.app.veganbowls.recipe.adapter.RecipeSectionAdapter
import com.app.veganbowls.recipe.viewmodel.RecipeViewModel
import com.app.veganbowls.utility.BaseFragment
import com.app.veganbowls.utility.DialogUtil
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.NumberFormatter
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.loadImage
import com.app.veganbowls.utility.loadImagePlaceHolder
import com.app.veganbowls.utility.show
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.orhanobut.logger.Logger
import java.text.DecimalFormat
import kotlin.math.abs

/**
 * Serves as its own click listener and as the callback for both adapters: ingredient check changes
 * arrive in recipeIngredientSectionClick, and method step check changes arrive in
 * onRecipeMethodClick.
 */
class RecipeDetailsFragment : BaseFragment(), View.OnClickListener,
    RecipeIngredientAdapter.RecipeIngredientSection,
    RecipeSectionAdapter.RecipeMethodActions {

    /**
     * Assigned in onCreateView, and every view access goes through it, so no method that touches
     * views may run before that point.
     */
    lateinit var mBinding: FragmentRecipeDetailsBinding
    /**
     * Stays null until the detail request succeeds. Most methods dereference it with !!, so they
     * are only reached from setUI or from user actions that follow it.
     */
    private var recipeDetailModel: RecipeDetailModel? = null
    private var isFavourite = false
    private var isLike = false
    /**
     * Time of the last accepted share tap on the elapsedRealtime clock, used for the one-second
     * debounce in onClick.
     */
    private var mLastClickTime: Long = 0
    private lateinit var recipePagerAdapter: RecipePagerAdapter
    var recipeIngredientAdapter: RecipeIngredientAdapter? = null
    /**
     * The serving size as loaded, copied in setUI before any plus or minus tap changes
     * serving_size; setQtyData always scales from this base and not from the current count.
     */
    var defaultServingCount = 0
    private lateinit var recipeViewModel: RecipeViewModel
    /**
     * Reset and counted in resetData, where it is incremented once for every ingredient, selected
     * or not, so it ends up equal to the total ingredient count.
     */
    var selectedIdCount = 0
    /**
     * Scratch holder that the loops reuse while they build models; it carries no meaning between
     * calls.
     */
    private var selectedIngredientModel: IngredientModel? = null
    /**
     * Ingredients that are checked right now, kept in step with the is_selected flags by getIds.
     * Its size is the number shown on the add or remove button, and its recipeIngredientId values
     * form the request body.
     */
    private var ingredientIdList = ArrayList<IngredientModel>()
    /**
     * Snapshot of the ingredients that were checked at load time or after the last successful
     * request. recipeIngredientSectionClick compares the live list against it to decide between
     * the add and the remove button.
     */
    private var selectedIngredientList = ArrayList<IngredientModel>()
    /**
     * 1 means the button adds ingredients to the shopping list and 2 means it removes them. Only
     * showAddButton and showRemoveButton set it, and addShoppingList sends it as is.
     */
    var action = 1
    /**
     * Starts out true in setUI; setData turns it false as soon as any loaded ingredient already
     * has is_selected set, and setAddRemoveUI then picks the button from it.
     */
    var isDefault = true
    var recipeSectionAdapter: RecipeSectionAdapter? = null
    /**
     * Snapshot of the checked ingredients, rebuilt by setData and by getResetIds. resetData and
     * getResetIds read it to know what was checked before the last request was sent.
     */
    private val idList = ArrayList<IngredientModel>()
    var videoUrl = ""
    /**
     * Identifier taken from videoUrl by setYouTubeData; it is passed to VideoPlayerActivity and is
     * also used to build the thumbnail address.
     */
    var videoId = ""
    /**
     * Long dynamic link written by createLink and read by shareRecipe just after; it keeps its
     * previous value when the recipe has not loaded.
     */
    var shareLink = " "
    /**
     * Read from the arguments in onCreate. Inside instance methods this member hides the companion
     * property of the same name, so every request uses this value.
     */
    private var recipeId: String? = null

    companion object {
        /**
         * Only newInstance reads this one. Each fragment keeps its own recipeId, set in onCreate.
         */
        var recipeId: String? = null
        /**
         * Holds only the most recently created instance; onDestroy clears it when that same
         * instance goes away.
         */
        private var recipeDetailsFragment: RecipeDetailsFragment? = null

        fun newInstance(recipe_id: String): RecipeDetailsFragment {

            // Both branches create a new fragment, so every call returns a fresh instance; the
            // stored reference only tracks the latest one.
            if (recipeDetailsFragment == null || recipe_id != recipeId) {
                recipeDetailsFragment = RecipeDetailsFragment()
            } else if (recipe_id == recipeId) {
                recipeDetailsFragment = RecipeDetailsFragment()
            }

            val bundle = Bundle()
            recipeDetailsFragment?.let {
                // The key must match the one read in onCreate; getRecipeDetailData relies on it
                // through recipeId!!.
                bundle.putString("RecipeId", recipe_id)
                recipeDetailsFragment?.arguments = bundle
            }
            return recipeDetailsFragment!!
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When the fragment is built without this argument, recipeId stays null, and the !!
            // uses in the request builders would throw.
            recipeId = it.getString("RecipeId")
            Logger.e("recipeId::$recipeId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        mBinding = FragmentRecipeDetailsBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun init() {
        // The ViewModel is scoped to this fragment, so its LiveData survives configuration changes
        // but not the fragment.
        recipeViewModel = ViewModelProvider(this)[RecipeViewModel::class.java]
        mBinding.layoutDetails.clAddIngredient.setOnClickListener(this)
        mBinding.ivBack1.setOnClickListener(this)
        mBinding.ivFavourite1.setOnClickListener(this)
        mBinding.layoutDetails.ivAddIngredient.setOnClickListener(this)
        mBinding.layoutDetails.ivMinusIngredient.setOnClickListener(this)
        mBinding.ivShare1.setOnClickListener(this)
        // The toolbar listeners must be set before setUpObserver, because setUpObserver ends by
        // firing the detail request.
        setUpToolbar()
        setUpObserver()
        setAppBarHeight()
    }


    // Makes the app bar square: its height follows the screen width
    private fun setAppBarHeight() {
        // For example, a screen 1080 px wide gives an app bar 1080 px tall. The params object is
        // changed in place while the first layout has not yet run, so the new height takes effect.
        val width = resources.displayMetrics.widthPixels.toFloat()

        val layoutParams = mBinding.appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        layoutParams.height = (1.0f * width).toInt()
    }

    //Adapter
    private fun setIngredientAdapter() {
        // The adapter is created only once, when the list has none; later calls, such as after a
        // reload, reuse it and only pass the new sections to doRefresh.
        if (mBinding.layoutDetails.rvIngredient.adapter == null) {
            val linearLayoutManager = LinearLayoutManager(this.context)
            recipeIngredientAdapter = RecipeIngredientAdapter(
                requireActivity(), recipeDetailModel!!.recipeData.ingredient_section, this
            )
            mBinding.layoutDetails.rvIngredient.setHasFixedSize(false)
            mBinding.layoutDetails.rvIngredient.layoutManager = linearLayoutManager
            mBinding.layoutDetails.rvIngredient.adapter = recipeIngredientAdapter
            mBinding.layoutDetails.rvIngredient.isFocusable = false
            // Nested scrolling is off so the ingredient list scrolls with the surrounding content
            // instead of by itself.
            mBinding.layoutDetails.rvIngredient.isNestedScrollingEnabled = false
        }
        recipeIngredientAdapter?.doRefresh(recipeDetailModel!!.recipeData.ingredient_section)
    }

    private fun setUpObserver() {
        // The like and favourite observers only log on success and show a toast on failure; the
        // icons were already switched when the user tapped.
        recipeViewModel.getLikeRecipeData().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Success -> {
                    Logger.e("likeRecipe::" + it.data)
                }
                is NetworkStatus.Failed -> {
                    Globals.showToast(requireActivity(), it.msg)
                }
                is NetworkStatus.Running -> {
                }
            }
        }
        recipeViewModel.getRecipeFavouriteData().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Success -> {
                    Logger.e("favouriteRecipe::" + it.data)
                }
                is NetworkStatus.Failed -> {
                    Globals.showToast(requireActivity(), it.msg)
                }
                is NetworkStatus.Running -> {
                }
            }
        }
        // Only this observer drives the screen. Success stores the model and rebuilds every view
        // through setUI.
        recipeViewModel.getRecipeDetailData().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    Logger.e("RecipeDetail::" + it.data)
                    // Unchecked cast: the ViewModel must deliver a RecipeDetailModel on this
                    // channel or a ClassCastException is thrown.
                    recipeDetailModel = it.data as RecipeDetailModel
                    setUI()
                }
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(requireActivity(), it.msg)
                }
                is NetworkStatus.Running -> {
                    // The progress indicator is hidden before it is shown again on each Running
                    // emission.
                    Globals.hideProgress()
                    Globals.showProgress(requireActivity())
                }
            }
        }
        recipeViewModel.addShoppingList().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    Logger.e("add::" + it.data)
                    // The shopping-list flags and buttons are recomputed only after the server has
                    // accepted the add or remove.
                    resetData()
                }
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(requireActivity(), it.msg)
                }
                is NetworkStatus.Running -> {
                    Globals.showProgress(requireActivity())
                }
            }
        }
        recipeViewModel.selectMethodData().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Success -> {
                    Logger.e("selectMethod::" + it.data)
                }
                is NetworkStatus.Failed -> {
                    Globals.showToast(requireActivity(), it.msg)
                }
                is NetworkStatus.Running -> {
                }
            }
        }
        // The request goes out only after all five observers are attached.
        getRecipeDetailData()
    }

    /**
     * Runs after a shopping-list request succeeds, with action still set to the value that was
     * sent. It marks what is now on the list, rebuilds the lists, and picks the next button.
     */
    private fun resetData() {
        if (action == 1) {

            // After an add, every ingredient recorded in idList is marked selected again, so the
            // checks shown match what was just added.
            for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
                for (section in sections.ingredient) {
                    if (idList.contains(
                            IngredientModel(
                                sections.ingredient_section_id,
                                section.ingredientItem.ingredient_id,
                                section.measurement.recipe_ingredients_measurement_id,
                                section.recipe_ingredient_id
                            )
                        )
                    ) {
                        if (!section.ingredientItem.is_selected) {
                            section.ingredientItem.is_selected = true
                        }
                    }
                }
            }
            recipeIngredientAdapter!!.doRefresh(recipeDetailModel!!.recipeData.ingredient_section)
        }

        // All three selection values are rebuilt from the flags instead of patched, which keeps
        // them consistent with the adapter rows.
        selectedIngredientList.clear()
        ingredientIdList.clear()
        selectedIdCount = 0
        for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
            for (section in sections.ingredient) {
                if (section.ingredientItem.is_selected) {
                    selectedIngredientModel =
                        IngredientModel(
                            sections.ingredient_section_id, section.ingredientItem.ingredient_id,
                            section.measurement.recipe_ingredients_measurement_id,
                            section.recipe_ingredient_id
                        )
                    selectedIngredientList.add(
                        IngredientModel(
                            sections.ingredient_section_id,
                            section.ingredientItem.ingredient_id,
                            section.measurement.recipe_ingredients_measurement_id,
                            section.recipe_ingredient_id
                        )
                    )
                }
                // This sits outside the is_selected check, so the loop counts every ingredient.
                // The comparison at 287 therefore means all ingredients are checked.
                selectedIdCount++
            }
        }


        // getResetIds adjusts the flags for a remove, then rebuilds idList, selectedIngredientList
        // and ingredientIdList from them.
        getResetIds()
        // Example for a remove: with three ingredients all checked again by getResetIds,
        // selectedIdCount is 3 and ingredientIdList has 3 entries, so the add button comes back
        // showing 3.
        if (action == 2 && (selectedIdCount == ingredientIdList.size)) {
            showAddButton()
        } else if (action == 2 && ingredientIdList.isEmpty()) {
            for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
                for (section in sections.ingredient) {
                    section.ingredientItem.is_selected = true
                    selectedIngredientModel = IngredientModel(
                        sections.ingredient_section_id,
                        section.ingredientItem.ingredient_id,
                        section.measurement.recipe_ingredients_measurement_id,
                        section.recipe_ingredient_id
                    )
                    ingredientIdList.add(selectedIngredientModel!!)
                }
            }
            showAddButton()
        } else {
            showRemoveButton()
        }
    }

    /**
     * Only a remove (action 2) changes flags here. Ingredients in idList that the user had
     * unchecked are checked again, and those that are still checked are unchecked. For example,
     * with idList [A, B] and only A checked at the time of the remove, A ends unchecked and B ends
     * checked, so one ingredient is left to remove.
     */
    private fun getResetIds() {
        if (action != 1) {
            // With at most one recorded ingredient there is nothing to toggle one by one, so every
            // ingredient is checked again instead.
            if (idList.size > 1) {
                for (recipeIngredients in idList) {
                    if (!selectedIngredientList.contains(recipeIngredients)) {
                        for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
                            for (section in sections.ingredient) {
                                if (section.ingredientItem.ingredient_id == recipeIngredients.ingredientId
                                    && sections.ingredient_section_id == recipeIngredients.sectionId
                                    && section.measurement.recipe_ingredients_measurement_id
                                    == recipeIngredients.measurementId
                                ) {
                                    section.ingredientItem.is_selected = true
                                    // The break only leaves the inner ingredient loop; the outer
                                    // section loop keeps going, so a match in another section with
                                    // the same ids is flipped too.
                                    break
                                }
                            }
                        }
                    } else {
                        // This repeats the condition already decided by the if above, so it always
                        // holds on this path.
                        if (selectedIngredientList.contains(recipeIngredients)) {
                            for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
                                for (section in sections.ingredient) {
                                    if (section.ingredientItem.ingredient_id == recipeIngredients.ingredientId
                                        && sections.ingredient_section_id == recipeIngredients.sectionId
                                        && section.measurement.recipe_ingredients_measurement_id
                                        == recipeIngredients.measurementId
                                    ) {
                                        section.ingredientItem.is_selected = false
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
                    for (section in sections.ingredient) {
                        section.ingredientItem.is_selected = true
                    }
                }
            }
        }
        // Both snapshots are rebuilt from the adjusted flags. getIds then brings ingredientIdList,
        // which resetData cleared, back in line with them.
        idList.clear()
        selectedIngredientList.clear()
        for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
            for (section in sections.ingredient) {
                selectedIngredientModel = IngredientModel(
                    sections.ingredient_section_id,
                    section.ingredientItem.ingredient_id,
                    section.measurement.recipe_ingredients_measurement_id,
                    section.recipe_ingredient_id
                )
                if (section.ingredientItem.is_selected) {
                    idList.add(selectedIngredientModel!!)
                    selectedIngredientList.add(selectedIngredientModel!!)
                }
            }
        }
        getIds()
        // The adapter rows are refreshed so the flags changed above show up as check states.
        recipeIngredientAdapter!!.doRefresh(recipeDetailModel!!.recipeData.ingredient_section)

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setUI() {
        mBinding.layoutDetails.clLike.show()
        // The header shows the contributor name, and tvRecipeName shows the recipe name.
        mBinding.layoutDetails.tvTitle.text = recipeDetailModel!!.recipeData.contributor_name
        mBinding.layoutDetails.tvRecipeName.text = recipeDetailModel!!.recipeData.recipe_name
        mBinding.layoutDetails.tvRecipeDescription.text =
            recipeDetailModel!!.recipeData.description
        // The category list's toString is stripped of brackets; for example, [Bowls, Salads]
        // becomes Bowls, Salads.
        mBinding.layoutDetails.tvRecipeCategory.text =
            recipeDetailModel!!.recipeData.recipe_category_name_arr.toString()
                .replace("[", "").replace("]", "")
        recipePagerAdapter = RecipePagerAdapter(
            requireContext(),
            recipeDetailModel!!.recipeData.recipe_photos
        )
        mBinding.viewPager.adapter = recipePagerAdapter
        // The tab indicator is linked to the pager only when the photo count is not exactly one.
        if (recipeDetailModel!!.recipeData.recipe_photos.size != 1) {
            mBinding.tabLayout.setupWithViewPager(mBinding.viewPager)
        }
        // is_favorite and is_liked equal to 1 mean set, and any other value means not set. The
        // local isFavourite and isLike fields mirror them so that the taps can flip the state.
        if (recipeDetailModel!!.is_favorite == 1) {
            isFavourite = true
            mBinding.ivFavourite1.colorFilter = null
            mBinding.ivFavourite1.setImageResource(R.drawable.ic_favourite_red)
            mBinding.ivFavourite.setImageResource(R.drawable.ic_favourite_red)
        } else {
            isFavourite = false
            mBinding.ivFavourite1.setImageResource(R.drawable.ic_favourite)
            mBinding.ivFavourite1.setColorFilter(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.color_dark_grey
                ), PorterDuff.Mode.MULTIPLY
            )
        }
        if (recipeDetailModel!!.is_liked == 1) {
            isLike = true
            mBinding.layoutDetails.ivLike.colorFilter = null
            mBinding.layoutDetails.ivLike.setImageResource(R.drawable.ic_like_yellow)
        } else {
            isLike = false
            mBinding.layoutDetails.ivLike.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.color_dark_grey),
                PorterDuff.Mode.MULTIPLY
            )
            mBinding.layoutDetails.ivLike.setImageResource(R.drawable.ic_like)
        }

        // The text is set from serving_size before defaultServingCount copies it, so both start
        // from the loaded value.
        setServingText()
        defaultServingCount = recipeDetailModel!!.recipeData.serving_size
        mBinding.layoutDetails.ivInstagram.show()
        // Contributor type 1 gets the photo-app icon and shows contributor_id as the subtitle; any
        // other type gets the web icon with no subtitle. onClick uses the same test to choose how
        // contributor_url is opened.
        if (recipeDetailModel!!.recipeData.contributor_type == 1) {
            context?.let { ctx ->
                val drawable =
                    ContextCompat.getDrawable(ctx, R.drawable.ic_placeholder_profile)
                drawable?.let {
                    mBinding.layoutDetails.ivProfile.loadImagePlaceHolder(
                        recipeDetailModel!!.recipeData.contributor_profile, it
                    )
                }
            }

            mBinding.layoutDetails.ivInstagram.loadImage(R.drawable.ic_instagram)
            mBinding.layoutDetails.tvSubTitle.show()
            mBinding.layoutDetails.tvSubTitle.text = recipeDetailModel!!.recipeData.contributor_id
        } else {
            context?.let { ctx ->
                val drawable =
                    ContextCompat.getDrawable(ctx, R.drawable.ic_placeholder_profile)
                drawable?.let {
                    mBinding.layoutDetails.ivProfile.loadImagePlaceHolder(
                        recipeDetailModel!!.recipeData.contributor_profile, it
                    )
                }
            }
            mBinding.layoutDetails.ivInstagram.loadImage(R.drawable.ic_web)
            mBinding.layoutDetails.tvSubTitle.hide()
        }
        // Both checks pass only for an empty string, so a video_url made only of spaces still
        // shows the card.
        if (recipeDetailModel!!.recipeData.video_url.isEmpty() &&
            recipeDetailModel!!.recipeData.video_url.isBlank()
        ) {
            mBinding.layoutDetails.cvRecipeVideo.hide()
        } else {
            mBinding.layoutDetails.cvRecipeVideo.show()
        }
        mBinding.tvTitle.text = recipeDetailModel!!.recipeData.recipe_name
        // The lists are cleared and isDefault is reset because setData only adds to them and only
        // turns isDefault false; leftover state from an earlier load would otherwise carry over.
        ingredientIdList.clear()
        selectedIngredientList.clear()
        idList.clear()
        isDefault = true
        // setData must run before setAddRemoveUI, because it decides isDefault and fills
        // ingredientIdList, whose size goes on the button.
        setData()
        setAddRemoveUI()
        setLikeCount(recipeDetailModel!!.recipeData.like_count)
        // The quantity strings are computed before the adapter is set, so its first rows already
        // show them.
        setOriginalQtyData()
        setIngredientAdapter()
        setMethodAdapter()
        setYouTubeData()
    }

    private fun setServingText() {
        // Exactly 1 takes the singular string, and every other count takes the plural.
        if (recipeDetailModel!!.recipeData.serving_size == 1) {
            mBinding.layoutDetails.tvServing.text =
                recipeDetailModel!!.recipeData.serving_size.toString() + " " + getString(R.string.text_serving)
        } else {
            mBinding.layoutDetails.tvServing.text =
                recipeDetailModel!!.recipeData.serving_size.toString() + " " + getString(R.string.text_servings)
        }
    }

    private fun setYouTubeData() {
        videoUrl = recipeDetailModel!!.recipeData.video_url
        val uri: Uri = Uri.parse(videoUrl)
        // For a URL containing watch, the id is the v query parameter, so v=abc gives abc;
        // otherwise the last path segment is used, so a short link ending in /abc also gives abc.
        // When either lookup returns null, toString yields the text null.
        if (videoUrl.contains("watch")) {
            videoId = (uri.getQueryParameter("v") as String?).toString()
            println(videoId)
        } else {
            videoId = (uri.lastPathSegment as String?).toString()
            println(videoId)
        }
        val thumbnail = "http://img.youtube.com/vi/" + videoId + "/0.jpg"
        mBinding.layoutDetails.ivRecipeVideo.loadImage(thumbnail)
    }

    private fun setAddRemoveUI() {
        // isDefault is true when nothing was selected on load, so everything starts checked under
        // an add button.
        if (isDefault) {
            showAddButton()
        } else {
            showRemoveButton()
        }
    }

    private fun showAddButton() {
        // Setting action here is what makes the next request an add; the count shown is the size
        // of ingredientIdList.
        action = 1
        mBinding.layoutDetails.tvRemoveIngredient.hide()
        mBinding.layoutDetails.clAddIngredient.show()
        mBinding.layoutDetails.tvAddIngredient.text =
            this.requireContext().getString(
                R.string.add_ing_to_shopping_list, ingredientIdList.size.toString()
            )
    }

    private fun showRemoveButton() {
        // Switches the next request to a remove and hides the add control; the count is again the
        // size of ingredientIdList.
        action = 2
        mBinding.layoutDetails.tvRemoveIngredient.show()
        mBinding.layoutDetails.clAddIngredient.hide()
        mBinding.layoutDetails.tvRemoveIngredient.text =
            this.requireContext().getString(
                R.string.remove_ing_to_shopping_list, ingredientIdList.size.toString()
            )
    }

    private fun autoScroll(viewPager: ViewPager, interval: Long) {
        val handler = Handler()
        var currentPage = 0

        val runnable = object : Runnable {
            override fun run() {
                if (currentPage == viewPager.adapter?.count) {
                    currentPage = 0
                } else {
                    currentPage++
                }

                viewPager.setCurrentItem(currentPage, false)
                handler.postDelayed(this, interval)
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        handler.post(runnable)
    }

    /**
     * Decides the starting selection. When no loaded ingredient is flagged, every ingredient is
     * checked and listed for adding. When any is flagged, only the flagged ones are recorded in
     * both snapshots and in ingredientIdList.
     */
    private fun setData() {
        for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
            for (section in sections.ingredient) {
                if (section.ingredientItem.is_selected) {
                    isDefault = false
                }
            }
        }
        if (isDefault) {
            for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
                for (section in sections.ingredient) {
                    if (!section.ingredientItem.is_selected) {
                        section.ingredientItem.is_selected = true
                        // Calling getIds after each flag change grows ingredientIdList one entry
                        // at a time; its contains check keeps it free of duplicates.
                        getIds()
                    }
                }
            }
        } else {
            for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
                for (section in sections.ingredient) {
                    if (section.ingredientItem.is_selected) {
                        selectedIngredientModel =
                            IngredientModel(
                                sections.ingredient_section_id,
                                section.ingredientItem.ingredient_id,
                                section.measurement.recipe_ingredients_measurement_id,
                                section.recipe_ingredient_id
                            )
                        selectedIngredientList.add(
                            IngredientModel(
                                sections.ingredient_section_id,
                                section.ingredientItem.ingredient_id,
                                section.measurement.recipe_ingredients_measurement_id,
                                section.recipe_ingredient_id
                            )
                        )
                        idList.add(
                            IngredientModel(
                                sections.ingredient_section_id,
                                section.ingredientItem.ingredient_id,
                                section.measurement.recipe_ingredients_measurement_id,
                                section.recipe_ingredient_id
                            )
                        )
                    }
                }
            }
            // Syncs ingredientIdList with the flagged ingredients, so the remove button shows how
            // many are already recorded.
            getIds()
        }
    }

    private fun getRecipeDetailData() {
        // Depends on recipeId taken from the arguments; a missing argument throws here, before any
        // request is made.
        val recipeDetailJSON = HTTPMethods.getRecipeDetailJSON(recipeId!!)
        recipeViewModel.getRecipeDetailData(recipeDetailJSON)
    }

    private fun setMethodAdapter() {
        // As with the ingredient list, the method adapter is created once, and later loads only
        // refresh it.
        if (mBinding.layoutDetails.rvMethod.adapter == null) {
            val linearLayoutManager = LinearLayoutManager(this.context)
            recipeSectionAdapter = RecipeSectionAdapter(
                requireContext(), recipeDetailModel!!.recipeData.instructions_section, this
            )
            mBinding.layoutDetails.rvMethod.setHasFixedSize(false)
            mBinding.layoutDetails.rvMethod.layoutManager = linearLayoutManager
            mBinding.layoutDetails.rvMethod.adapter = recipeSectionAdapter
            mBinding.layoutDetails.rvMethod.isFocusable = false
            mBinding.layoutDetails.rvMethod.isNestedScrollingEnabled = false
        }
        recipeSectionAdapter?.doRefresh(recipeDetailModel!!.recipeData.instructions_section)
    }

    private fun setUpToolbar() {
        mBinding.ivBack.setOnClickListener(this)
        mBinding.ivShare.setOnClickListener(this)
        mBinding.ivFavourite.setOnClickListener(this)
        mBinding.layoutDetails.ivInstagram.setOnClickListener(this)
        mBinding.layoutDetails.clLike.setOnClickListener(this)
        mBinding.layoutDetails.cvRecipeVideo.setOnClickListener(this)
        mBinding.layoutDetails.clAddIngredient.setOnClickListener(this)
        mBinding.layoutDetails.tvRemoveIngredient.setOnClickListener(this)
        // This placeholder title is replaced with the recipe name once setUI runs.
        mBinding.tvTitle.text = getString(R.string.text_details_recipe)
        mBinding.ivShare.show()
        mBinding.ivFavourite.show()
        mBinding.ivBack.setOnClickListener(this)
        mBinding.ivShare.setOnClickListener(this)
        mBinding.ivFavourite.setOnClickListener(this)
        setToolbarLayout()
    }

    // Shows the toolbar only while the app bar is fully collapsed
    private fun setToolbarLayout() {
        // Example: with a scroll range of 600 px, an offset of -600 shows the toolbar with dark
        // status icons, while -599 or less hides it and makes the status bar transparent with
        // white icons.
        mBinding.appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (abs(verticalOffset) - appBarLayout.totalScrollRange == 0) {
                mBinding.toolbar.show()
                makeStatusBarIconBlack(requireActivity())
            } else {
                mBinding.toolbar.hide()
                makeStatusBarTransparentWhite(requireActivity())
            }
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack, R.id.ivBack1 -> {
                makeStatusBarIconBlack(requireActivity())
                // The status bar icons are restored before navigation is handed to the dashboard
                // activity, because this screen may have left them white.
                getDashboardActivity().setFragment()
            }
            R.id.ivShare, R.id.ivShare1 -> {
                // A second tap within 1000 ms of the last accepted one is ignored; for example,
                // taps 400 ms apart start only one share.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                shareRecipe()
            }
            R.id.ivFavourite, R.id.ivFavourite1 -> {
                // getUserDetails is dereferenced with !!, so stored user details must exist.
                // Guests get the alert dialog instead of a request.
                if (SharedPrefsHelper.getUserDetails()!!.is_guest == 1) {
                    val util = DialogUtil()
                    util.openAlertDialog(this.requireContext())
                } else {
                    makeRecipeFavourite()
                }
            }
            R.id.ivInstagram -> {
                if (recipeDetailModel!!.recipeData.contributor_type == 1) {
                    openInstaPost(recipeDetailModel!!.recipeData.contributor_url)
                } else {
                    redirectToWeb(recipeDetailModel!!.recipeData.contributor_url)
                }
            }
            R.id.clLike -> {
                if (SharedPrefsHelper.getUserDetails()!!.is_guest == 1) {
                    val util = DialogUtil()
                    util.openAlertDialog(this.requireContext())
                } else {
                    likeUnlikeRecipe()
                }
            }
            R.id.cvRecipeVideo -> {
                val intent = Intent(this.requireContext(), VideoPlayerActivity::class.java)
                intent.putExtra("Data", videoId)
                startActivity(intent)
            }
            R.id.clAddIngredient -> {
                if (SharedPrefsHelper.getUserDetails()!!.is_guest == 1) {
                    val util = DialogUtil()
                    util.openAlertDialog(this.requireContext())
                } else {
                    // Nothing is sent when no ingredient is checked.
                    if (ingredientIdList.isNotEmpty()) {
                        addShoppingList()
                    }
                }
            }
            // Unlike the add path, there is no guest check here.
            R.id.tvRemoveIngredient -> {
                if (ingredientIdList.isNotEmpty()) {
                    addShoppingList()
                }
            }
            R.id.ivAddIngredient -> {
                if (recipeDetailModel != null) {
                    // The serving count stays within 1 to 10 through these buttons: plus acts only
                    // below 10 and minus only above 1. The quantities are recomputed even when the
                    // limit blocks the change.
                    if (recipeDetailModel!!.recipeData.serving_size < 10) {
                        recipeDetailModel!!.recipeData.serving_size += 1
                        setServingText()
                    }
                    setQtyData(recipeDetailModel!!.recipeData.serving_size)
                }
            }
            R.id.ivMinusIngredient -> {
                if (recipeDetailModel != null) {
                    if (recipeDetailModel!!.recipeData.serving_size != 1) {
                        recipeDetailModel!!.recipeData.serving_size -= 1
                        setServingText()
                    }
                    setQtyData(recipeDetailModel!!.recipeData.serving_size)
                }
            }
        }
    }

    /**
     * Builds the display strings at the loaded serving size. A formatted qty that contains a
     * decimal point is turned into a fraction form by convertFractionToRational; whole values are
     * used as formatted. In both cases the text is built from the parsed value, the measurement
     * name and the ingredient name.
     */
    private fun setOriginalQtyData() {
        for (ingredientSection: IngredientSection in recipeDetailModel!!.recipeData.ingredient_section) {
            for (ingredients: Ingredient in ingredientSection.ingredient) {
                if (NumberFormatter.fmt(ingredients.qty)!!.contains(".")) {
                    ingredients.userQty = NumberFormatter.convertFractionToRational(
                        NumberFormatter.fmt(
                            ingredients.qty
                        )!!
                    )
                    ingredients.ingredientString = Globals.getCompleteText(
                        NumberFormatter.parse(ingredients.userQty).toFloat(),
                        ingredients.measurement.name,
                        ingredients.ingredientItem
                            .ingredient_name
                    )
                } else {
                    ingredients.userQty = NumberFormatter.fmt(ingredients.qty)!!
                    ingredients.ingredientString = Globals.getCompleteText(
                        NumberFormatter.parse(ingredients.userQty).toFloat(),
                        ingredients.measurement.name,
                        ingredients.ingredientItem
                            .ingredient_name
                    )
                }
            }
        }
    }

    /**
     * Each call scales from the original qty with the base count and the chosen count, never from
     * the previous userQty, so repeated plus and minus taps do not compound rounding.
     */
    private fun setQtyData(userServingSize: Int) {
        for (ingredientSection: IngredientSection in recipeDetailModel!!.recipeData.ingredient_section) {
            for (ingredients: Ingredient in ingredientSection.ingredient) {
                ingredients.userQty = NumberFormatter.calculateQty(
                    defaultServingCount.toString(),
                    userServingSize.toString(),
                    NumberFormatter.fmt(ingredients.qty)!!
                )
                ingredients.ingredientString = Globals.getCompleteText(
                    NumberFormatter.parse(ingredients.userQty).toFloat(),
                    ingredients.measurement.name,
                    ingredients.ingredientItem
                        .ingredient_name
                )
            }
        }
        // The adapter is refreshed so the rows show the new strings.
        recipeIngredientAdapter!!.doRefresh(recipeDetailModel!!.recipeData.ingredient_section)
    }

    //Custom Method
    private fun getIds() {
        for (sections in recipeDetailModel!!.recipeData.ingredient_section) {
            for (section in sections.ingredient) {
                selectedIngredientModel =
                    IngredientModel(
                        sections.ingredient_section_id,
                        section.ingredientItem.ingredient_id,
                        section.measurement.recipe_ingredients_measurement_id,
                        section.recipe_ingredient_id
                    )

                if (section.ingredientItem.is_selected &&
                    !ingredientIdList.contains(selectedIngredientModel!!)
                ) {
                    ingredientIdList.add(selectedIngredientModel!!)
                } else if (!section.ingredientItem.is_selected &&
                    ingredientIdList.contains(selectedIngredientModel!!)
                ) {
                    val index = ingredientIdList.indexOf(selectedIngredientModel!!)
                    ingredientIdList.removeAt(index)
                }
            }
        }
    }

    private fun addShoppingList() {
        // This local list of recipe ingredient ids hides the idList field of the same name.
        val idList: ArrayList<String> = ArrayList()
        for (model: IngredientModel in ingredientIdList) {
            idList.add(model.recipeIngredientId)
        }
        // The snapshot is cleared here and rebuilt by resetData once the response succeeds.
        selectedIngredientList.clear()
        val jsonObject =
            HTTPMethods.addShoppingListV1JSON(
                recipeId!!, idList, action,
                recipeDetailModel!!.recipeData.serving_size
            )
        Logger.e("addShoppingList::", jsonObject.toString())
        recipeViewModel.addShoppingListData(jsonObject)
    }

    private fun selectMethod(
        is_action: Int, recipe_id: String, instruction_section_id: String, recipe_method_id: String
    ) {
        val jsonObject = HTTPMethods.selectMethodJSON(
            is_action, recipe_id, instruction_section_id, recipe_method_id
        )
        recipeViewModel.selectMethod(jsonObject)
    }

    /**
     * Any failure to open the link, including having no browser, is swallowed.
     */
    private fun redirectToWeb(contributorUrl: String) {
        val uri = Uri.parse(contributorUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }
    }

    private fun likeUnlikeRecipe() {
        // The request is skipped when offline, but the icon and count below still flip.
        if (checkForInternet(requireContext())) {
            // The state from before the toggle is passed, so the request asks for the opposite
            // state.
            getRecipeLikeData(isLike)
        }
        if (recipeDetailModel != null) {
            if (isLike) {
                isLike = false
                mBinding.layoutDetails.ivLike.setImageResource(R.drawable.ic_like)
                mBinding.layoutDetails.ivLike.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.color_dark_grey),
                    PorterDuff.Mode.MULTIPLY
                )
                recipeDetailModel!!.recipeData.like_count -= 1
                setLikeCount(recipeDetailModel!!.recipeData.like_count)
            } else {
                isLike = true
                mBinding.layoutDetails.ivLike.colorFilter = null
                mBinding.layoutDetails.ivLike.setImageResource(R.drawable.ic_like_yellow)
                recipeDetailModel!!.recipeData.like_count += 1
                setLikeCount(recipeDetailModel!!.recipeData.like_count)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setLikeCount(i: Int) {
        // The pattern keeps at most one decimal. For example, 999 shows as 999, 1500 as 1.5k,
        // 12340 as 12.3k and 2500000 as 2.5m; values below zero also take the last branch.
        val df = DecimalFormat("0.#")
        mBinding.layoutDetails.tvLikeCount.text =
            if (i >= 0 && i < 1000) i.toString()
            else if (i in 1000..999999) df.format(i.toDouble() / 1000) + "k"
            else df.format(i.toDouble() / 1000000) + "m"
    }

    private fun getRecipeLikeData(isLiked: Boolean) {
        val jsonObject =
            HTTPMethods.getRecipeLikeJSON(
                recipeId!!, if (!isLiked) {
                    1
                } else {
                    0
                }
            )
        recipeViewModel.getRecipeLikeData(jsonObject)
    }

    private fun getRecipeFavouriteData(isFavourite: Boolean) {
        val jsonObject =
            HTTPMethods.getRecipeFavouriteJSON(
                recipeId!!, if (!isFavourite) {
                    1
                } else {
                    0
                }
            )
        recipeViewModel.getRecipeFavouriteData(jsonObject)
    }

    private fun openInstaPost(contributorUrl: String) {
        val uri = Uri.parse(contributorUrl)
        val likeIng = Intent(Intent.ACTION_VIEW, uri)

        // The intent is first limited to the photo app's package. If that app is missing, an
        // unrestricted view intent is used, which no longer catches a failure.
        likeIng.setPackage("com.instagram.android")
        try {
            startActivity(likeIng)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(contributorUrl)
                )
            )
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    private fun makeRecipeFavourite() {
        // As with likes, the request depends on connectivity, but the icons and isFavourite flip
        // either way.
        if (checkForInternet(requireContext())) {
            getRecipeFavouriteData(isFavourite)
        }

        if (isFavourite) {
            isFavourite = false
            mBinding.ivFavourite1.setColorFilter(
                ContextCompat.getColor(requireContext(), R.color.color_dark_grey),
                PorterDuff.Mode.MULTIPLY
            )
            mBinding.ivFavourite1.setImageResource(R.drawable.ic_favourite)
            mBinding.ivFavourite.setImageResource(R.drawable.ic_favourite_white)
        } else {
            // The analytics event is logged only when a recipe becomes a favourite, not when it is
            // removed.
            val bundle = Bundle()
            bundle.putString("recipe_id", recipeId)
            bundle.putString("recipe_name", recipeDetailModel?.recipeData?.recipe_name)
            addEvent(Globals.VeganBowlEvents.favRecipeViewItem, bundle)

            isFavourite = true
            mBinding.ivFavourite1.colorFilter = null
            mBinding.ivFavourite1.setImageResource(R.drawable.ic_favourite_red)
            mBinding.ivFavourite.setImageResource(R.drawable.ic_favourite_red)
        }
    }

    private fun checkForInternet(context: Context): Boolean {

        // get the connectivity manager service
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Returns a Network object corresponding to
        // the currently active default data network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork ?: return false

            // Representation of the capabilities of an active network.
            val activeNetwork =
                connectivityManager.getNetworkCapabilities(network) ?: return false

            // Only Wi-Fi and cellular transports count as online; a network that reports neither
            // makes the like and favourite requests skip.
            return when {
                // Indicates this network uses a Wi-Fi transport
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true

                // Indicates this network uses a Cellular transport
                activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true

                else -> false
            }
        } else {
            // if the android version is below M
            @Suppress("DEPRECATION") val networkInfo =
                connectivityManager.activeNetworkInfo ?: return false
            @Suppress("DEPRECATION")
            return networkInfo.isConnected
        }
    }

    /**
     * The arguments are not read here; getIds re-reads the is_selected flags and the button
     * follows them. If any checked ingredient is missing from the snapshot, the user is adding and
     * sees the add button; otherwise the remaining checks are removals. When none are checked, the
     * add button shows 0.
     */
    override fun recipeIngredientSectionClick(
        isAdded: Boolean, ingredientId: String,
        sectionId: String, recipeIngredientsMeasurementId: String, recipeIngredientId: String
    ) {
        getIds()
        var isNewAdded = false
        for (model: IngredientModel in ingredientIdList) {
            if (!selectedIngredientList.contains(model)) {
                isNewAdded = true
            }
        }
        if (ingredientIdList.isNotEmpty()) {
            if (isNewAdded) {
                showAddButton()
            } else {
                showRemoveButton()
            }
        } else {
            showAddButton()
        }
    }

    override fun onRecipeMethodClick(
        position: Int,
        recipeMethodId: String,
        isChecked: Boolean,
        instructionSectionId: String
    ) {
        // This local action hides the shopping-list field: 1 marks the step done and 2 clears it,
        // and the shopping-list mode is left unchanged.
        val action = if (isChecked) 1 else 2
        selectMethod(action, recipeId!!, instructionSectionId, recipeMethodId)
    }

    private fun shareRecipe() {
        // createLink sets shareLink synchronously before the short-link request reads it.
        createLink(recipeId!!)
        // Shortening is asynchronous; the share chooser opens only on success, and a failure shows
        // the error message as a toast.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(shareLink))
            .setDomainUriPrefix("https://share.example/")
            .buildShortDynamicLink().addOnSuccessListener { result ->
                val shortLink = result.shortLink
                try {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name))
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        shortLink.toString()
                    )
                    startActivity(Intent.createChooser(shareIntent, "Send to"))
                } catch (e: Exception) {
                }
            }.addOnFailureListener { exception ->
                Logger.e("Error::" + exception.message)
                Globals.showToast(requireActivity(), exception.message)
            }

    }


    private fun createLink(recipe_id: String?) {
        if (recipeDetailModel != null) {
            // The long link carries the recipe's premium flag in its path and the recipe id as a
            // query parameter, plus Android and iOS parameters so that the installed apps can open
            // it.
            val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(
                Uri.parse("https://recipes.example/" + "${recipeDetailModel!!.recipeData.is_premium()}" + "/?recipeId=" + recipe_id)
            ).setDomainUriPrefix("https://share.example/")
                // Open links with this app on Android
                .setAndroidParameters(
                    DynamicLink.AndroidParameters.Builder(requireContext().packageName)
                        .setMinimumVersion(1).build()
                )
                // Open links with the iOS app
                .setIosParameters(
                    DynamicLink.IosParameters.Builder("com.app.veganbowls")
                        .setMinimumVersion("1.0")
                        .build()
                ).buildDynamicLink()

            // Stored as a string, so shareRecipe can parse it again.
            shareLink = "" + dynamicLink.uri
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        makeStatusBarIconBlack(requireActivity())
    }

    override fun onDestroy() {
        super.onDestroy()
        makeStatusBarIconBlack(requireActivity())
        // The identity check makes sure a newer instance created by newInstance is not cleared
        // when an older one is destroyed.
        if (recipeDetailsFragment === this) recipeDetailsFragment = null
    }

    override fun onDetach() {
        super.onDetach()
        makeStatusBarIconBlack(requireActivity())
    }

}
