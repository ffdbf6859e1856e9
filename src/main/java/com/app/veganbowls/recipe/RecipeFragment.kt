/*
 * Runs the recipe browsing screen: a two-column recipe grid, a horizontal category strip, a text
 * search box and a filter bottom sheet. When the view is created, init wires the listeners and
 * observers and requests the categories; each successful category response fills the strip and
 * then requests the full recipe list, which is kept in recipeList. Every later view of the data is
 * computed in memory from recipeList: category chips, live and submitted search, and filters,
 * whose result is kept in filterRecipeData. filterCount is the shared switch: when it is 0,
 * searches run over recipeList, and otherwise over filterRecipeData with the category strip
 * hidden. All lists are drawn through setRecipeAdapter, which also chooses the empty-state view
 * and whether the toolbar may scroll.
 */
package com.app.veganbowls.recipe

import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.FragmentRecipeBinding
import com.app.veganbowls.home.adapter.RecipeAdapter
import com.app.veganbowls.model.CategoryData
import com.app.veganbowls.model.RecipeCategoryListModel
import com.app.veganbowls.model.RecipeData
import com.app.veganbowls.model.RecipeListModel
import com.app.veganbowls.recipe.adapter.RecipeCategoryAdapter
import com.app.veganbowls.recipe.viewmodel.RecipeViewModel
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.BaseFragment
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.openActivity
import com.app.veganbowls.utility.show
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.orhanobut.logger.Logger
import kotlin.math.ceil
import kotlin.math.floor
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking

/**
 * Acts as the callback target for the category adapter, the recipe adapter, the filter dialog and
 * its own clickable views, so all of them update the shared fields below.
 */
class RecipeFragment : BaseFragment(), RecipeCategoryAdapter.RecipeCategoryAction,
    View.OnClickListener, RecipeAdapter.RecipeItemActions, FilterDialog.FilterDialogInterface {
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted filter-button tap; onClick
     * ignores taps that come less than 1000 ms after it.
     */
    private var mLastClickTime = 0L

    private lateinit var recipeViewModel: RecipeViewModel

    var recipeCategoryAdapter: RecipeCategoryAdapter? = null
    var recipeAdapter: RecipeAdapter? = null

    /**
     * Last successful category response; it supplies tagList and categoryList to the filter dialog
     * and onCloseClick, and it must be non-null before handleSearchCancel does anything.
     */
    private var recipeCategoryList: RecipeCategoryListModel? = null
    /**
     * Full recipe list from the last successful response, and the source of every search and
     * category subset; it stays null until the first load, and until then search and smartSearch
     * do nothing.
     */
    var recipeList: RecipeListModel? = null

    /**
     * Index of the selected category chip, where 0 is the "All" entry that setCategoryAdapter
     * inserts; updateData reads it to decide whether to narrow by recipeCategoryId.
     */
    var recipeCategoryPosition = 0
    /**
     * Empty means no category narrowing; otherwise only recipes whose recipe_category_id_arr
     * contains this id are shown.
     */
    var recipeCategoryId = ""
    /**
     * Count reported by FilterDialog; 0 means no filter is active.
     */
    var filterCount = 0
    private lateinit var mBinding: FragmentRecipeBinding
    /**
     * Recipes that matched the last applied filter, rebuilt from recipeList in onApplyFilterClick.
     */
    var filterRecipeData: ArrayList<RecipeData> = arrayListOf()
    /**
     * Holds the same list object as the response's categoryList.rows, so the "All" entry that
     * setCategoryAdapter inserts also appears in recipeCategoryList and in the rows later given to
     * setFilterCategory.
     */
    private var categoryList = ArrayList<CategoryData>()
    /**
     * Category rows given to FilterDialog; they are the same CategoryData objects as in
     * categoryList, so isSelected flags set in onCloseClick show up here too.
     */
    private var filterCategory = ArrayList<CategoryData>()

    var recipeChildFrag: RecipeDetailsFragment? = null

    companion object {
        /**
         * Every call to newInstance returns this same cached fragment, or a new one when it was
         * destroyed or while it is still added to another screen, with its arguments replaced by an
         * empty Bundle. Loaded fields such as recipeList persist across view recreations.
         */
        private var recipeFragment: RecipeFragment? = null

        fun newInstance(): RecipeFragment {
            if (recipeFragment == null || recipeFragment!!.isAdded) {
                recipeFragment = RecipeFragment()
            }
            val args = Bundle()
            recipeFragment!!.arguments = args
            return recipeFragment!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache lets go of a destroyed fragment, so its old views and activity are not kept.
        if (recipeFragment === this) recipeFragment = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // mBinding is lateinit, so any listener or observer that touches it before this line would
        // throw.
        mBinding = FragmentRecipeBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun init() {
        // Because newInstance reuses the fragment, this returns the same ViewModel across view
        // recreations, and recipeList and the other loaded fields survive as well.
        recipeViewModel = ViewModelProvider(this)[RecipeViewModel::class.java]

        mBinding.ivSearch.setOnClickListener(this)
        mBinding.etSearch.setOnClickListener(this)
        mBinding.tvCancel.setOnClickListener(this)
        mBinding.ivClose.setOnClickListener(this)
        mBinding.ivFilter.setOnClickListener(this)
        mBinding.tvFilterUpdate.setOnClickListener(this)

        // A new view starts with no category narrowing and no filter, so searches go to
        // recipeList, while recipeList itself keeps its loaded rows.
        recipeCategoryId = ""
        filterCount = 0

        filterRecipeData = arrayListOf()

        setActionListener()
        setSearchListener()
        // Must come after the listeners are set, because it ends by starting the network load
        // whose results draw into the views.
        setUpObserver()
        setSwipeLayoutListener()

        mBinding.appBarLayout.addLiftOnScrollListener { _, _ -> }
    }

    private fun setSwipeLayoutListener() {

        // The spinner is cleared at once rather than at the end of the load; reloading the
        // categories also reloads the recipe list through the category observer.
        mBinding.swipeLayout.setOnRefreshListener {
            mBinding.swipeLayout.isRefreshing = false
            getRecipeCategoryData()
        }
    }

    private fun setActionListener() {
        mBinding.etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Accepts both the keyboard's search action and a hardware Enter key-down;
                // returning true consumes the event so the field does not handle it again.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                    if (filterCount == 0) {
                        search()
                    } else {
                        searchFilterData()
                    }

                    return true
                }
                return false
            }
        })
    }

    /**
     * Submit-time search: it leaves editing mode and shows the recipes whose name contains the
     * query, ignoring case. For example, "bowl" matches "Green Bowl". With an empty query the list
     * is left as it is and the cancel button stays visible.
     */
    private fun search() {
        if (recipeList != null) {
            mBinding.rvCategories.hide()
            mBinding.clSearch.setBackgroundResource(R.drawable.background_rounded_gray_scale_20)
            mBinding.etSearch.isCursorVisible = false
            mBinding.tvCancel.hide()

            if (mBinding.etSearch.text.toString().isNotEmpty()) {
                val recipeData = recipeList!!.rows.filter {
                    it.recipe_name.lowercase()
                        .contains(mBinding.etSearch.text.toString().lowercase())
                } as ArrayList
                setRecipeAdapter(recipeData, true)
            } else {
                mBinding.tvCancel.show()
            }

            Globals.hideKeyboard(requireActivity())
        }
    }

    /**
     * Same as search, but it matches within the current filter result instead of the full list.
     */
    private fun searchFilterData() {
        if (filterRecipeData != null) {
            mBinding.rvCategories.hide()
            mBinding.clSearch.setBackgroundResource(R.drawable.background_rounded_gray_scale_20)
            mBinding.etSearch.isCursorVisible = false
            mBinding.tvCancel.hide()

            if (mBinding.etSearch.text.toString().isNotEmpty()) {
                val recipeData = filterRecipeData.filter {
                    it.recipe_name.lowercase()
                        .contains(mBinding.etSearch.text.toString().lowercase())
                } as ArrayList
                setRecipeAdapter(recipeData, true)
            } else {
                mBinding.tvCancel.show()
            }

            Globals.hideKeyboard(requireActivity())
        }
    }

    private fun setUpObserver() {
        // Failure only shows a toast, so the recipe list is requested only after a successful
        // category response.
        recipeViewModel.recipeCategoryData.observe(viewLifecycleOwner) { result ->
            when (result) {
                is NetworkStatus.Failed -> {
                    Globals.showToast(requireActivity(), result.msg)
                }

                is NetworkStatus.Running -> {
                    //Do Nothing
                }

                is NetworkStatus.Success -> {
                    Logger.e("recipeCategoryList::" + result.data as RecipeCategoryListModel)
                    recipeCategoryList = result.data
                    // setCategoryAdapter must run before setFilterCategory, because it inserts the
                    // "All" entry into this shared list, and setFilterCategory then drops entries
                    // named "All".
                    categoryList = result.data.categoryList.rows
                    setCategoryAdapter()
                    setFilterCategory(result.data.categoryList.rows)
                    getRecipeListData()
                }
            }
        }
        // The progress dialog shown while Running is hidden again on both Success and Failed.
        recipeViewModel.recipeListV1Data.observe(viewLifecycleOwner) { result ->
            when (result) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(requireActivity(), result.msg)
                }

                is NetworkStatus.Running -> {
                    Globals.showProgress(requireActivity())
                }

                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    recipeList = result.data as RecipeListModel
                    // After a reload, such as a pull-to-refresh, the chip that is still selected
                    // is applied again to the new rows.
                    if (recipeCategoryId.isNotEmpty() && !recipeCategoryId.isBlank()) {
                        val listRecipe = ArrayList<RecipeData>()
                        recipeList!!.rows.forEach {
                            if (it.recipe_category_id_arr.contains(recipeCategoryId)) {
                                listRecipe.add(it)
                            }
                        }
                        setRecipeAdapter(listRecipe, false)
                    } else {
                        recipeList?.rows?.let { setRecipeAdapter(it, false) }
                    }
                }
            }
        }
        getRecipeCategoryData()
    }

    /**
     * Rebuilds the dialog's category list from scratch; for example, rows named All, Soups and
     * Salads give Soups and Salads.
     */
    private fun setFilterCategory(rows: ArrayList<CategoryData>) {
        filterCategory = arrayListOf()
        rows.forEach {
            if (it.category_name != "All") {
                filterCategory.add(it)
            }
        }
    }

    private fun getRecipeCategoryData() {
        val jsonObject = HTTPMethods.getRecipeCategoryJSON(
            10,
            1,
            "category_name",
            "ASC"
        )
        // The result comes back through the recipeCategoryData observer set in setUpObserver.
        recipeViewModel.getRecipeCategoryData(jsonObject)
    }

    private fun getRecipeListData() {
        recipeViewModel.getRecipeListV1()
    }

    private fun setSearchListener() {

        val binding = mBinding

        // Gaining focus enters search mode: the chips are hidden and pull-to-refresh is turned off
        // until handleSearchCancel or handleSearchUI turns it back on.
        mBinding.etSearch.setOnFocusChangeListener { _, gainFocus ->
            if (gainFocus) {
                binding.etSearch.isCursorVisible = true
                binding.clSearch.setBackgroundResource(R.drawable.background_border_search)
                binding.tvCancel.show()
                binding.ivClose.isClickable = true
                binding.rvCategories.hide()

                mBinding.swipeLayout.isRefreshing = false
                mBinding.swipeLayout.isEnabled = false
            }
        }
        mBinding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Also fires for the setText("") calls in the cancel and apply paths, so those calls
            // run a live search before the rest of their code executes.
            override fun afterTextChanged(s: Editable?) {
                // Live search while typing
                if (s.toString().isNotEmpty()) {
                    binding.ivClose.show()
                } else {
                    binding.ivClose.hide()
                }
                if (filterCount == 0) {
                    smartSearch()
                } else {
                    filterSmartSearch()
                }
            }
        })
    }

    /**
     * Live search over recipeList. An empty query shows every row, whatever recipeCategoryId is,
     * and because isFromSearch is true an empty result shows the "no recipe" text.
     */
    fun smartSearch() {
        if (recipeList != null) {
            mBinding.rvCategories.hide()
            if (mBinding.etSearch.text.toString().isNotEmpty()) {
                val recipeData = recipeList!!.rows.filter {
                    it.recipe_name.lowercase()
                        .contains(mBinding.etSearch.text.toString().lowercase())
                } as ArrayList
                setRecipeAdapter(recipeData, true)
            } else {
                recipeList?.rows?.let { setRecipeAdapter(it, true) }
            }
        }
    }

    /**
     * Live search within the filter result; with an empty query it shows filterRecipeData with
     * isFromSearch false, so an empty result shows clEmpty.
     */
    fun filterSmartSearch() {
        if (filterRecipeData != null) {
            mBinding.rvCategories.hide()
            if (mBinding.etSearch.text.toString().isNotEmpty()) {
                val recipeData = filterRecipeData.filter {
                    it.recipe_name.lowercase()
                        .contains(mBinding.etSearch.text.toString().lowercase())
                } as ArrayList
                setRecipeAdapter(recipeData, true)
            } else {
                setRecipeAdapter(filterRecipeData, false)
            }
        }
    }

    private fun setCategoryAdapter() {
        // Index 0 then belongs to the "All" entry, which is the position recipeCategoryItemClick
        // and handleSearchCancel treat as "All".
        categoryList.add(0, CategoryData("All", "All", ""))
        // The adapter is created once per view, because a recreated view starts with a null
        // adapter; later responses only refresh its data.
        if (mBinding.rvCategories.adapter == null) {

            val manager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)

            recipeCategoryAdapter =
                RecipeCategoryAdapter(requireActivity(), this)
            mBinding.rvCategories.setHasFixedSize(false)
            mBinding.rvCategories.layoutManager = manager
            mBinding.rvCategories.adapter = recipeCategoryAdapter
            mBinding.rvCategories.isFocusable = false
            mBinding.rvCategories.isNestedScrollingEnabled = false
        }

        recipeCategoryAdapter?.doRefresh(categoryList)
    }

    /**
     * Draws every list shown on the screen. An empty list hides the grid and pins the toolbar,
     * then shows one of three states: from a search, the "no recipe" text; with no filter, the "no
     * data" text; with a filter active, clEmpty instead of the text.
     */
    private fun setRecipeAdapter(
        recipeList: ArrayList<RecipeData>,
        isFromSearch: Boolean
    ) {
        if (recipeList.isEmpty()) {
            mBinding.tvNoData.show()
            mBinding.rvRecipes.hide()
            disableScroll()
            if (isFromSearch) {
                mBinding.clEmpty.hide()
                mBinding.tvNoData.text = getString(R.string.text_no_recipe)
            } else {
                if (filterCount == 0) {
                    mBinding.tvNoData.text = getString(R.string.text_no_data_found)
                } else {
                    mBinding.tvNoData.hide()
                    mBinding.clEmpty.show()
                }
            }
        } else {
            mBinding.clEmpty.hide()
            enableScroll()
            mBinding.tvNoData.hide()
            mBinding.rvRecipes.show()

            // Creates the two-column grid and its adapter once per view; after that, doRefresh
            // swaps in the new rows.
            if (mBinding.rvRecipes.adapter == null) {
                val layoutManager = GridLayoutManager(requireActivity(), 2)
                recipeAdapter =
                    RecipeAdapter(requireActivity(), layoutManager, this)
                mBinding.rvRecipes.setHasFixedSize(false)
                mBinding.rvRecipes.layoutManager = layoutManager
                mBinding.rvRecipes.adapter = recipeAdapter
                mBinding.rvRecipes.isFocusable = false
                mBinding.rvRecipes.isNestedScrollingEnabled = false

            }

            recipeAdapter?.doRefresh(recipeList)
        }
    }

    /**
     * Position 0 shows all rows. Any other position keeps the recipes tagged with that chip's
     * recipe_category_id: a recipe whose recipe_category_id_arr contains the id is listed, and any
     * other recipe is left out.
     */
    override fun recipeCategoryItemClick(position: Int, categoryData: CategoryData) {
        recipeCategoryPosition = position
        if (position == 0) {
            recipeList?.rows?.let { setRecipeAdapter(it, false) }
            recipeCategoryId = ""
        } else {
            recipeCategoryId = categoryData.recipe_category_id

            val listRecipe = ArrayList<RecipeData>()
            // Nothing is listed while recipeList has not loaded.
            recipeList?.rows?.forEach {
                if (it.recipe_category_id_arr.contains(recipeCategoryId)) {
                    listRecipe.add(it)
                }
            }
            setRecipeAdapter(listRecipe, false)
        }
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tvCancel -> {
                if (filterCount == 0) {
                    handleSearchCancel()
                } else {
                    filterSearchCancel()
                }
            }

            R.id.ivClose -> {
                // Clearing the text first sets off a live search, and the cancel handler below
                // then resets the rest of the screen.
                mBinding.etSearch.setText("")
                if (filterCount == 0) {
                    handleSearchCancel()
                } else {
                    filterSearchCancel()
                }
            }

            R.id.ivSearch -> {
            }

            R.id.etSearch -> {
                mBinding.etSearch.isCursorVisible = true
                mBinding.clSearch.setBackgroundResource(R.drawable.background_border_search)
                mBinding.tvCancel.show()
            }

            R.id.ivFilter, R.id.tvFilterUpdate -> {
                // Debounce for the filter button: with a tap accepted at 5000 ms, a tap at 5600 ms
                // is ignored and a tap at 6100 ms opens the dialog.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return
                }
                mLastClickTime = SystemClock.elapsedRealtime()
                openBottomSheetDialog()
            }

        }
    }

    /**
     * Returns to browse mode, with the "All" chip selected and every recipe shown. It does nothing
     * until both the categories and the recipes have loaded.
     */
    private fun handleSearchCancel() {
        if (recipeCategoryAdapter != null && recipeCategoryList != null && recipeList != null) {
            mBinding.tvCancel.hide()
            mBinding.etSearch.clearFocus()
            mBinding.ivClose.hide()
            // This fires the text watcher, which hides the chip strip; the strip is shown again
            // further down, so showing it must come after this call.
            mBinding.etSearch.setText("")
            mBinding.ivClose.isClickable = false
            recipeCategoryPosition = 0
            mBinding.clSearch.setBackgroundResource(R.drawable.background_rounded_gray_scale_20)
            Globals.hideSoftKeyboard(mBinding.etSearch)

            mBinding.swipeLayout.isRefreshing = false
            mBinding.swipeLayout.isEnabled = true
            recipeCategoryAdapter!!.setData(0)
            mBinding.rvCategories.show()
            mBinding.rvCategories.scrollToPosition(0)
            recipeCategoryId = ""
            recipeList?.rows?.let { setRecipeAdapter(it, false) }
        }
    }

    /**
     * Leaves text search but keeps the filter, so the grid goes back to filterRecipeData and the
     * chip strip stays hidden.
     */
    private fun filterSearchCancel() {
        if (recipeCategoryAdapter != null && recipeCategoryList != null && recipeList != null && recipeAdapter != null) {
            mBinding.tvCancel.hide()
            mBinding.etSearch.clearFocus()
            mBinding.ivClose.hide()
            mBinding.etSearch.setText("")
            mBinding.ivClose.isClickable = false
            mBinding.clSearch.setBackgroundResource(R.drawable.background_rounded_gray_scale_20)
            Globals.hideSoftKeyboard(mBinding.etSearch)
            setRecipeAdapter(filterRecipeData, false)
        }
    }

    override fun onRecipeItemClick(
        position: Int, recipeId: String, recipeName: String, isPremium: Int
    ) {

        val bundle = Bundle()
        bundle.putString("recipe_id", recipeId)
        addEvent(Globals.VeganBowlEvents.recipeViewTap, null)
        bundle.putString("recipe_name", recipeName)
        // recipeViewTap is sent with no extras; recipeViewItem carries the recipe id and name.
        addEvent(Globals.VeganBowlEvents.recipeViewItem, bundle)

        // Leaves search editing mode before navigating but keeps the typed query.
        handleSearchUI()

        // When the stored value equals "1", every recipe opens. Otherwise only items with
        // isPremium == 1 are sent to SubscriptionActivity, and the rest open normally.
        if (SharedPrefsHelper.getIntFromPref("'isSubscribe") == "1") {
            // This fragment is recorded in the dashboard's fragmentList before the details
            // fragment is added.
            getDashboardActivity().fragmentList.add(this)
            recipeChildFrag = RecipeDetailsFragment.newInstance(recipeId)
            getDashboardActivity().addFragment(recipeChildFrag!!)
        } else {
            if (isPremium == 1) {
                requireActivity().openActivity(SubscriptionActivity::class.java)
            } else {
                getDashboardActivity().fragmentList.add(this)
                recipeChildFrag = RecipeDetailsFragment.newInstance(recipeId)
                getDashboardActivity().addFragment(recipeChildFrag!!)
            }
        }

        Logger.e("round:::" + Math.rint(0.500))
    }

    private fun roundToNearest5(value: Float): Float {
        val remainder = value % 5
        // Rounds down to a multiple of 5 when the remainder is below 2.5, otherwise up
        return if (remainder < 2.5) {
            floor(value / 5.0f) * 5.0f
        } else {
            ceil(value / 5.0f) * 5.0f
        }
    }

    /**
     * Public re-render of the current state with no network call. With a filter active, it uses
     * filterRecipeData, narrowed by the query if there is one. With no filter, a non-empty query
     * runs search; otherwise it shows all rows or the selected chip's subset.
     */
    fun updateData() {
        if (recipeList != null) {
            if (filterCount == 0) {

                if (mBinding.etSearch.text.toString().isNotEmpty()) {
                    search()
                } else {
                    if (recipeCategoryPosition == 0) {
                        recipeList?.rows?.let { setRecipeAdapter(it, false) }
                        recipeCategoryId = ""
                    } else {
                        val listRecipe = ArrayList<RecipeData>()
                        recipeList!!.rows.forEach {
                            if (it.recipe_category_id_arr.contains(recipeCategoryId)) {
                                listRecipe.add(it)
                            }
                        }
                        setRecipeAdapter(listRecipe, false)
                    }
                }

            } else {
                if (mBinding.etSearch.text.toString().isNotEmpty()) {
                    searchFilterData()
                } else {
                    setRecipeAdapter(filterRecipeData, false)

                }
            }

        }
    }

    /**
     * Closes the keyboard and the editing look but keeps the query. The chips come back only when
     * the query is blank and no filter is active. Pull-to-refresh is turned on only when both are
     * empty; with a filter and an empty query it keeps its current state.
     */
    private fun handleSearchUI() {
        if (mBinding.etSearch.text!!.isBlank() && filterCount == 0) {
            mBinding.rvCategories.show()
        }
        mBinding.tvCancel.hide()
        mBinding.etSearch.clearFocus()
        mBinding.clSearch.setBackgroundResource(R.drawable.background_rounded_gray_scale_20)
        Globals.hideSoftKeyboard(mBinding.etSearch)

        if (mBinding.etSearch.text.toString().isNotEmpty()) {
            mBinding.swipeLayout.isRefreshing = false
            mBinding.swipeLayout.isEnabled = false
        } else {
            if (filterCount == 0) {
                mBinding.swipeLayout.isRefreshing = false
                mBinding.swipeLayout.isEnabled = true
            }
        }
    }

    /**
     * No dialog opens until the categories have loaded, because the dialog needs both the tag list
     * and filterCategory.
     */
    private fun openBottomSheetDialog() {
        handleSearchUI()
        val tagList = recipeCategoryList?.tagList
        val dialog = if (recipeCategoryList != null && tagList != null) {
            FilterDialog(requireContext(), this, tagList, filterCategory)
        } else {
            null
        }
        dialog?.setOnShowListener { _ ->
            val bottomSheet =
                dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            if (bottomSheet != null) {
                val behavior = BottomSheetBehavior.from(bottomSheet)
                // The sheet opens fully expanded instead of at its peek height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // Because it is not cancelable, the sheet closes only through its own actions, which
        // report back through onApplyFilterClick, onCloseClick or onResetClick.
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * A recipe matches only if it contains every selected category id and every selected tag id.
     * For example, with category A and tags x and y selected, a recipe with categories A and B but
     * only tag x is left out. A count of 0 drops the filter entirely.
     */
    override fun onApplyFilterClick(
        count: Int,
        selectedTagIdList: ArrayList<String>,
        selectedTagNameList: ArrayList<String>,
        selectedCategoryIdList: ArrayList<String>,
        selectedCategoryNameList: ArrayList<String>
    ) {
        mBinding.clSearch.setBackgroundResource(R.drawable.background_rounded_gray_scale_20)
        mBinding.tvCancel.hide()
        mBinding.etSearch.clearFocus()
        mBinding.ivClose.hide()
        // This runs before filterCount is updated, so the live search it sets off still uses the
        // previous filter state.
        mBinding.etSearch.setText("")
        filterCount = count
        if (count == 0) {
            mBinding.tvFilterCount.hide()
            handleSearchCancel()
        } else {
            // Rebuilt from the full recipeList on every apply, so a new selection replaces the
            // previous result instead of narrowing it further. Without a loaded recipeList
            // nothing matches.
            filterRecipeData = arrayListOf()
            mBinding.swipeLayout.isRefreshing = false
            mBinding.swipeLayout.isEnabled = false
            mBinding.tvFilterCount.show()
            mBinding.tvFilterCount.text = count.toString()
            mBinding.rvCategories.hide()
            // If count is non-zero but both id lists are empty, none of the three branches runs,
            // and the empty state below is shown.
            if (selectedCategoryIdList.isNotEmpty() && selectedTagIdList.isEmpty()) {
                recipeList?.rows?.forEach { recipe ->
                    if (selectedCategoryIdList.all { recipe.recipe_category_id_arr.contains(it) } && !filterRecipeData.contains(
                            recipe
                        )
                    ) {
                        filterRecipeData.add(recipe)
                    }
                }
            }

            if (selectedCategoryIdList.isEmpty() && selectedTagIdList.isNotEmpty()) {
                recipeList?.rows?.forEach { recipe ->
                    if (selectedTagIdList.all { recipe.tag_id_arr.contains(it) } && !filterRecipeData.contains(
                            recipe
                        )
                    ) {
                        filterRecipeData.add(recipe)
                    }
                }
            }

            if (selectedCategoryIdList.isNotEmpty() && selectedTagIdList.isNotEmpty()) {
                recipeList?.rows?.forEach { recipe ->
                    val isTagMatching =
                        selectedTagIdList.all { recipe.tag_id_arr.contains(it) }
                    val isCategoryMatching =
                        selectedCategoryIdList.all { recipe.recipe_category_id_arr.contains(it) }

                    if (isTagMatching && isCategoryMatching && !filterRecipeData.contains(recipe)) {
                        filterRecipeData.add(recipe)
                    }
                }
            }
            addFilterApplyEvent(
                selectedTagIdList,
                selectedCategoryIdList,
                selectedTagNameList,
                selectedCategoryNameList
            )
            // Shows the result or clEmpty here directly, so the screen reads the same whatever
            // state setRecipeAdapter would otherwise choose.
            if (filterRecipeData.isNotEmpty()) {
                mBinding.clEmpty.hide()
                mBinding.rvRecipes.show()
                setRecipeAdapter(filterRecipeData, false)
                enableScroll()
            } else {
                mBinding.tvNoData.hide()
                mBinding.rvRecipes.hide()
                mBinding.clEmpty.show()
                disableScroll()
            }
        }

    }

    /**
     * runBlocking blocks the calling thread until doEvent returns; since addEvent is called
     * directly inside it, the event is logged before onApplyFilterClick goes on.
     */
    fun addFilterApplyEvent(
        selectedTagIdList: ArrayList<String>,
        selectedCategoryIdList: ArrayList<String>,
        selectedTagNameList: ArrayList<String>,
        selectedCategoryNameList: ArrayList<String>
    ) = runBlocking<Unit> {
        doEvent(
            selectedTagIdList,
            selectedCategoryIdList,
            selectedTagNameList,
            selectedCategoryNameList
        )
    }

    private suspend fun doEvent(
        selectedTagIdList: ArrayList<String>,
        selectedCategoryIdList: ArrayList<String>,
        selectedTagNameList: ArrayList<String>,
        selectedCategoryNameList: ArrayList<String>
    ) {
        coroutineScope {
            // Reports the applied filter selection
            addEvent(
                Globals.VeganBowlEvents.filterApply, Bundle().apply {
                    putStringArrayList("tag_id", selectedTagIdList)
                    putStringArrayList("tag_name", selectedTagNameList)
                    putStringArrayList("category_id", selectedCategoryIdList)
                    putStringArrayList("category_name", selectedCategoryNameList)
                })
        }
    }

    /**
     * Called for every empty state, so the toolbar stays fixed while there is nothing to scroll.
     */
    private fun disableScroll() {
        val params = mBinding.toolbars.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = 0  // Disable scrolling
        mBinding.toolbars.requestLayout()
    }

    /**
     * With SCROLL and ENTER_ALWAYS, the toolbar scrolls away with the grid and comes back on any
     * downward scroll.
     */
    private fun enableScroll() {
        val params = mBinding.toolbars.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags =
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS  // Enable scrolling
        mBinding.toolbars.requestLayout()
    }

    /**
     * Keeps the dialog's current choices when it is closed without applying, by setting isSelected
     * on the shared model objects so they show as selected when the dialog opens again. The !!
     * relies on the dialog being built only once recipeCategoryList is non-null.
     */
    override fun onCloseClick(
        count: Int,
        selectedTagIdList: ArrayList<String>,
        selectedCategoryIdList: ArrayList<String>
    ) {
        // Set selected categories based on their IDs
        recipeCategoryList!!.categoryList.rows.filter {
            it.recipe_category_id in selectedCategoryIdList
        }.forEach {
            it.isSelected = true
        }

        // Set selected tags based on their IDs
        recipeCategoryList!!.tagList.filter {
            it.tag_id in selectedTagIdList
        }.forEach {
            it.isSelected = true
        }
        filterCount = count
        // With a selection still present, pull-to-refresh stays off so that a reload cannot
        // replace the filtered view.
        if (count != 0) {
            mBinding.swipeLayout.isRefreshing = false
            mBinding.swipeLayout.isEnabled = false
        }

    }

    /**
     * Drops the filter and returns to browse mode; the count badge is hidden after
     * handleSearchCancel has redrawn the full list.
     */
    override fun onResetClick() {
        filterCount = 0
        handleSearchCancel()
        mBinding.tvFilterCount.hide()
    }


}
