/*
 * Shows the shopping list in one of two layouts, grouped by aisle or by recipe, plus a section of
 * personal items, all loaded through ShoppingViewModel and handled by the observers that
 * setUpObserver registers. Each successful load clears the three selection lists, rebuilds the
 * adapters and then replays the rows already marked isChecked back into those lists, so the
 * selection follows the server data. Adapter callbacks either toggle ids in the selection lists
 * and report the new check state, or, for a swipe, replace a list with the swiped item and send a
 * removal at once. Every removal ends in the removeItem observer, which picks a success dialog
 * from the selection state, clears it and reloads the current layout. The share button turns the
 * model on screen into HTML text for an email intent.
 */
package com.app.veganbowls.shopping

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Rational
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.FragmentShoppingListBinding
import com.app.veganbowls.model.AisleIngredient
import com.app.veganbowls.model.AisleModel
import com.app.veganbowls.model.IngredientModel
import com.app.veganbowls.model.PersonalList
import com.app.veganbowls.model.ShoppingModel
import com.app.veganbowls.model.ShoppingRecipeModel
import com.app.veganbowls.recipe.RecipeDetailsFragment
import com.app.veganbowls.shopping.adapter.AisleAdapter
import com.app.veganbowls.shopping.adapter.AisleAdapter.OnAisleClick
import com.app.veganbowls.shopping.adapter.PersonalAdapter
import com.app.veganbowls.shopping.adapter.PersonalAdapter.OnPersonalItemClick
import com.app.veganbowls.shopping.adapter.RecipeAdapter
import com.app.veganbowls.shopping.adapter.RecipeAdapter.RecipeItemActions
import com.app.veganbowls.shopping.viewmodel.ShoppingViewModel
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.BaseFragment
import com.app.veganbowls.utility.ConstantEnum
import com.app.veganbowls.utility.DialogUtil
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.NumberFormatter
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.openActivity
import com.app.veganbowls.utility.show
import com.orhanobut.logger.Logger

class ShoppingListFragment : BaseFragment(), View.OnClickListener, RecipeItemActions,
    OnAisleClick, OnPersonalItemClick {
    /**
     * Created in init, so any method that uses it needs onViewCreated to have run first.
     */
    private lateinit var shoppingViewModel: ShoppingViewModel
    /**
     * Holds a ConstantEnum.SortedBy id. The observers write Aisle after an aisle load and Recipe
     * after a recipe load.
     */
    var sortedBy: Int = ConstantEnum.SortedBy.Aisle.id
    /**
     * Last recipe-layout response, set only by the recipe observer; the methods that read it with
     * !! need a recipe load to have succeeded.
     */
    private var shoppingRecipeModel: ShoppingRecipeModel? = null
    /**
     * Last aisle-layout response; setAisleQty and setAisleAdditionQty rewrite its rows in place
     * before the adapter receives them.
     */
    private var aisleModel: AisleModel? = null
    /**
     * Assigned in onCreateView; being lateinit, any access before that throws.
     */
    lateinit var mBinding: FragmentShoppingListBinding
    var recipeAdapter: RecipeAdapter? = null
    var aisleAdapter: AisleAdapter? = null
    var personalAdapter: PersonalAdapter? = null
    /**
     * Read by setDialogData. A recipe swipe sets it to 1 and a successful removal resets it to 0.
     */
    var recipeCount: Int = 0
    /**
     * Number of checked aisle rows, computed by isMultipleAisle; an aisle swipe sets it to 1 and a
     * successful removal resets it to 0.
     */
    var count: Int = 0
    /**
     * Whether the latest adapter callback came from a swipe; setDialogData uses it to choose
     * between dialog variants.
     */
    private var isFromSwipe: Boolean = false
    /**
     * True only from onDeleteAll until the removal request it starts ends or the dialog is
     * cancelled.
     */
    private var isDeleteAll: Boolean = false
    /**
     * Selected personal items by user_ingredient_id; getPersonalIds toggles entries in and out.
     */
    private val personalIdList = ArrayList<String>()
    /**
     * Selected recipe ingredients grouped by recipe, one ShoppingModel per recipeId with its
     * IngredientModel entries; setRecipeData maintains it and the recipe removal requests are
     * built from it.
     */
    private val recipeIdList = ArrayList<ShoppingModel>()
    /**
     * Selected aisle shopping_list_item_id values, toggled by getIds; one merged aisle row can
     * contribute several ids.
     */
    private val ingredientIdList = ArrayList<String>()
    /**
     * The load observers test this before calling showProgress and hideProgress; only the removal
     * success handler sets it.
     */
    var isRefresh: Boolean = false

    companion object {
        /**
         * Instance reused by newInstance; onDestroy clears it.
         */
        private var fragment: ShoppingListFragment? = null
        /**
         * Returns the same instance, or a new one when it was destroyed or while it is still added
         * to another screen, replacing its arguments with an empty Bundle on each call.
         */
        fun newInstance(): ShoppingListFragment {
            // An instance that is already added cannot be added again, so a fresh one is built
            // then.
            if (fragment == null || fragment!!.isAdded) {
                fragment = ShoppingListFragment()
            }
            val bundle = Bundle()
            fragment!!.arguments = bundle
            return fragment!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache lets go of a destroyed fragment, so its old views and activity are not kept.
        if (fragment === this) fragment = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToParent false; the fragment machinery attaches the returned root.
        mBinding = FragmentShoppingListBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs here because it needs the inflated binding and viewLifecycleOwner.
        init()
    }

    /**
     * Routes the toolbar, filter, add, clear and browse buttons to onClick, hides the back arrow,
     * creates the view model, registers the observers (which start the first aisle load), then
     * wires pull-to-refresh and the clear icon of the personal-item field.
     */
    private fun init() {
        mBinding.ivAdd.setOnClickListener(this)
        mBinding.ivAddView.setOnClickListener(this)
        mBinding.clFilter.setOnClickListener(this)
        hide(mBinding.clToolbar.ivBack)
        mBinding.clToolbar.tvTitle.text = getString(R.string.text_shopping_list)
        mBinding.clToolbar.ivShare.setOnClickListener(this)
        mBinding.clToolbar.ivTrash.setOnClickListener(this)
        mBinding.tvBrowseRecipes.setOnClickListener(this)
        mBinding.ivClear.setOnClickListener(this)
        // ViewModelProvider(this) scopes the view model to this fragment, so it is kept across
        // configuration changes for as long as the fragment lives.
        shoppingViewModel = ViewModelProvider(this)[ShoppingViewModel::class.java]
        setUpObserver()
        setSwipeLayoutListener()
        setClearPersonalItem()
    }

    /**
     * Reloads whichever layout sortedBy names and relabels the sort control; any other sortedBy
     * value does nothing. The selection lists are cleared by the observer once the load succeeds.
     */
    fun refreshList() {
        if (sortedBy == ConstantEnum.SortedBy.Aisle.id) {
            shoppingViewModel.getAisleList()
            mBinding.tvSortedByName.text = getString(R.string.text_aisle)
        } else if (sortedBy == ConstantEnum.SortedBy.Recipe.id) {
            shoppingViewModel.getShoppingRecipeList()
            mBinding.tvSortedByName.text = getString(R.string.text_recipe)
        }
    }

    /**
     * Rebuilds ingredientIdList from rows the server marked checked: each checked merged row adds
     * every id in its recipeIngredientIdList, then count is recomputed. It runs after
     * setAisleAdditionQty, so a checked row merged from items s1 and s2 adds both s1 and s2.
     */
    private fun setAisleData() {
        for (item in aisleModel!!.aisleList) {
            for (aisleIngredient in item.aisleIngredient) {
                if (aisleIngredient.isChecked) {
                    // getIds toggles, but the observer cleared ingredientIdList just before this
                    // runs, so each id met here goes in.
                    getIds(aisleIngredient.recipeIngredientIdList)
                }
            }
        }
        isMultipleAisle()
    }

    /**
     * Rebuilds recipeIdList from checked recipe ingredients through setRecipeData, which also
     * recomputes recipeCount; the observer clears recipeIdList first.
     */
    private fun setData() {
        for (shoppingList in shoppingRecipeModel!!.shoppingRecipeList) {
            for (section in shoppingList.vb_recipe.ingredient_section) {
                for (ingredient in section.ingredient) {
                    if (ingredient.isChecked) {
                        setRecipeData(
                            section.ingredient_section_id,
                            ingredient.ingredient_id,
                            shoppingList.vb_recipe.recipe_id,
                            ingredient.recipe_ingredients_measurement_id,
                            ingredient.shopping_list_item_id
                        )
                    }
                }
            }
        }
    }

    /**
     * Adds the checked personal items of the current layout to personalIdList. The contains test
     * keeps an id that appears twice from being toggled back out by getPersonalIds.
     */
    private fun setPersonalData() {
        if (sortedBy == ConstantEnum.SortedBy.Aisle.id) {
            for (personalItem in aisleModel!!.personalItems) {
                if (personalItem.isChecked) {
                    if (!personalIdList.contains(personalItem.user_ingredient_id)) {
                        getPersonalIds(personalItem.user_ingredient_id)
                    }
                }
            }
        } else if (sortedBy == ConstantEnum.SortedBy.Recipe.id) {
            for (personalItem in shoppingRecipeModel!!.personalItems) {
                if (personalItem.isChecked) {
                    if (!personalIdList.contains(personalItem.user_ingredient_id)) {
                        getPersonalIds(personalItem.user_ingredient_id)
                    }
                }
            }
        }
    }

    /**
     * Toggles one ingredient of one recipe in recipeIdList. The first ShoppingModel with this
     * recipeId is looked up; an IngredientModel equal to the given ids is removed from its list if
     * present and appended otherwise, and with no such recipe a new ShoppingModel holding just
     * this ingredient is appended. Matching uses IngredientModel equality through contains and
     * indexOf. Afterwards empty groups are dropped and recipeCount recomputed. Example: recipe R
     * holding i1 and i2; calling again with i1 leaves R with [i2], and a further call with i2
     * empties R, which is then removed, leaving recipeCount 0.
     */
    private fun setRecipeData(
        ingredientSectionId: String,
        ingredientId: String,
        recipeId: String,
        recipeIngredientsMeasurementId: String,
        shoppingListItemId: String
    ) {
        var isRecipeIdExist = false
        var position = 0
        if (recipeIdList.isNotEmpty()) {
            for (item in recipeIdList) {
                val recipe = item.recipeId
                if (recipe == recipeId) {
                    isRecipeIdExist = true
                    // The loop breaks on the first match, so only the first group for a recipeId
                    // is ever updated.
                    position = recipeIdList.indexOf(item)
                    break
                }
            }
            if (isRecipeIdExist) {
                val recipe = recipeIdList[position]
                val ingredient = recipe.ingredientModel
                val isIngredientExist = ingredient.contains(
                    IngredientModel(
                        ingredientSectionId,
                        ingredientId,
                        recipeIngredientsMeasurementId,
                        shoppingListItemId
                    )
                )
                if (isIngredientExist) {
                    ingredient.removeAt(
                        ingredient.indexOf(
                            IngredientModel(
                                ingredientSectionId,
                                ingredientId,
                                recipeIngredientsMeasurementId,
                                shoppingListItemId
                            )
                        )
                    )
                } else {
                    ingredient.add(
                        IngredientModel(
                            ingredientSectionId,
                            ingredientId,
                            recipeIngredientsMeasurementId,
                            shoppingListItemId
                        )
                    )
                }
            } else {
                val ingredient = ArrayList<IngredientModel>()
                ingredient.add(
                    IngredientModel(
                        ingredientSectionId,
                        ingredientId,
                        recipeIngredientsMeasurementId,
                        shoppingListItemId
                    )
                )
                recipeIdList.add(ShoppingModel(recipeId, ingredient))
            }
        } else {
            val ingredient = ArrayList<IngredientModel>()
            ingredient.add(
                IngredientModel(
                    ingredientSectionId,
                    ingredientId,
                    recipeIngredientsMeasurementId,
                    shoppingListItemId
                )
            )
            recipeIdList.add(ShoppingModel(recipeId, ingredient))
        }
        Logger.e("recipeIdList::" + recipeIdList)
        // A group left with no ingredients is removed, so the trash button and removal requests
        // see an empty list once nothing is selected. Positions are collected first because
        // removing from an ArrayList while a for loop iterates over it throws
        // ConcurrentModificationException.
        val removePosition = ArrayList<Int>()
        for (item in recipeIdList) {
            if (item.ingredientModel.size == 0) {
                removePosition.add(recipeIdList.indexOf(item))
            }
        }
        for (pos in removePosition) {
            recipeIdList.removeAt(pos)
        }
        // recipeCount becomes the number of selected ingredients; for example 3 selected
        // ingredients give 3, and none give 0.
        recipeCount = 0
        if (recipeIdList.isNotEmpty()) {
            // Both branches sum the group sizes; groups holding 2 and 1 ingredients give 3.
            if (recipeIdList.size > 1) {
                for (item in recipeIdList) {
                    for (data in item.ingredientModel) {
                        recipeCount++
                    }
                }
            } else {
                recipeCount = recipeIdList[0].ingredientModel.size
            }
        }
    }

    /**
     * Does the same as refreshList: reloads the layout that sortedBy names and sets its label.
     */
    fun refreshListForSubscription() {
        if (sortedBy == ConstantEnum.SortedBy.Aisle.id) {
            shoppingViewModel.getAisleList()
            mBinding.tvSortedByName.text = getString(R.string.text_aisle)
        } else if (sortedBy == ConstantEnum.SortedBy.Recipe.id) {
            shoppingViewModel.getShoppingRecipeList()
            mBinding.tvSortedByName.text = getString(R.string.text_recipe)
        }
    }

    /**
     * Only afterTextChanged does anything; the other two callbacks are required by TextWatcher and
     * left empty.
     */
    private fun setClearPersonalItem() {
        mBinding.etPersonalItem.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The clear icon is only shown while the field has text
                if (s.isNullOrEmpty()) hide(mBinding.ivClear) else show(mBinding.ivClear)
            }
        })
    }

    /**
     * Pull-to-refresh stops the spinner straight away and reloads the current layout, with any
     * sortedBy other than Aisle loading the recipe layout. Only recipeIdList is cleared here; the
     * observer clears the others on success. isRefresh stays false, so the progress dialog shows.
     */
    private fun setSwipeLayoutListener() {
        mBinding.swipeLayout.setOnRefreshListener {
            mBinding.swipeLayout.isRefreshing = false
            recipeIdList.clear()
            if (ConstantEnum.SortedBy.Aisle.id == sortedBy) {
                shoppingViewModel.getAisleList()
            } else {
                shoppingViewModel.getShoppingRecipeList()
            }
        }
    }

    /**
     * Used when a load returns neither list rows nor personal items: shows the empty state, hides
     * the list, bottom bar, toolbar actions, sort switch and add button, and resets sortedBy to
     * Aisle. An empty recipe response therefore leaves the next pull-to-refresh loading the aisle
     * layout.
     */
    private fun setEmptyView() {
        show(mBinding.clEmpty)
        hide(mBinding.clBottom)
        hide(mBinding.clShoppingList)
        hide(mBinding.clToolbar.ivShare)
        hide(mBinding.clToolbar.ivTrash)
        hide(mBinding.clFilter)
        hide(mBinding.clToolbar.ivShare)
        hide(mBinding.clToolbar.ivTrash)
        mBinding.tvSortedByName.text = getString(R.string.text_aisle)
        sortedBy = ConstantEnum.SortedBy.Aisle.id
        hide(mBinding.ivAdd)
    }

    /**
     * Observes five view-model streams with viewLifecycleOwner, so the observers are removed when
     * the view is destroyed, and finishes by starting the first load.
     */
    private fun setUpObserver() {
        shoppingViewModel.getAisleData().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Failed -> {
                    // The dialog is hidden only when it would have been shown, that is, when this
                    // was not a silent reload.
                    if (!isRefresh) Globals.hideProgress()
                    isRefresh = false
                    Globals.showToast(requireActivity(), it.msg)
                }
                is NetworkStatus.Running -> {
                    if (!isRefresh) Globals.showProgress(requireActivity())
                }
                is NetworkStatus.Success -> {
                    // Closes the keyboard, which may still be open after adding a personal item,
                    // since that add triggers this reload.
                    val imm =
                        requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(requireView().windowToken, 0)
                    if (!isRefresh) Globals.hideProgress()
                    sortedBy = ConstantEnum.SortedBy.Aisle.id
                    // Selections from the previous response are dropped before the checked state
                    // of the new one is replayed.
                    recipeIdList.clear()
                    ingredientIdList.clear()
                    personalIdList.clear()
                    Logger.e("AisleList::", it.data)
                    if (isRefresh) {
                        isRefresh = false
                    }
                    // The cast expects the aisle stream to carry an AisleModel; any other type
                    // throws ClassCastException.
                    aisleModel = it.data as AisleModel
                    // When there are no personal items the section is hidden, while the adapter
                    // from an earlier load stays attached.
                    if (aisleModel!!.personalItems.isNotEmpty()) {
                        show(mBinding.tvPersonalTitle)
                        setPersonalAdapter(aisleModel!!.personalItems)
                        setPersonalData()
                    } else {
                        hide(mBinding.tvPersonalTitle)
                        hide(mBinding.rvPersonal)
                        hide(mBinding.view1)
                    }
                    // Order matters: setAisleQty computes each row's quantity and starts its id
                    // list, setAisleAdditionQty merges rows using both, the adapter is built on
                    // the merged rows and setAisleData then reads the merged ids.
                    if (aisleModel!!.aisleList != null) {
                        setAisleQty()
                        setAisleAdditionQty()
                        setAisleAdapter()
                        setAisleData()
                    }
                }
            }
        }
        // Same flow as the aisle stream for the recipe layout; here the adapter is set before
        // setData replays the checked ingredients.
        shoppingViewModel.getShoppingRecipeData().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Failed -> {
                    if (!isRefresh) Globals.hideProgress()
                    isRefresh = false
                    Globals.showToast(requireActivity(), it.msg)
                }
                is NetworkStatus.Running -> {
                    if (!isRefresh) Globals.showProgress(requireActivity())
                }
                is NetworkStatus.Success -> {
                    val imm =
                        requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(requireView().windowToken, 0)
                    if (!isRefresh) Globals.hideProgress()
                    // Recipe loads set Recipe, matching the value clFilter writes for the recipe view.
                    sortedBy = ConstantEnum.SortedBy.Recipe.id
                    recipeIdList.clear()
                    ingredientIdList.clear()
                    personalIdList.clear()
                    shoppingRecipeModel = it.data as ShoppingRecipeModel
                    Logger.e("shoppingRecipeList::" + it.data)
                    if (isRefresh) {
                        isRefresh = false
                    }
                    if (shoppingRecipeModel!!.personalItems.isNotEmpty()) {
                        show(mBinding.tvPersonalTitle)
                        setPersonalAdapter(shoppingRecipeModel!!.personalItems)
                        setPersonalData()
                    } else {
                        hide(mBinding.tvPersonalTitle)
                        hide(mBinding.rvPersonal)
                        hide(mBinding.view1)
                    }
                    // Quantities and display text are computed before the adapter is built so the
                    // rows show the scaled amounts.
                    setRecipeQty()
                    setRecipeAdapter()
                    setData()
                }
            }
        }

        // Adding a personal item shows no progress while running; on success the field is emptied
        // and the current layout reloaded so the new item arrives in personalItems. isRefresh is
        // not set, so that reload shows the progress dialog.
        shoppingViewModel.addCustomItem().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Failed -> {
                    Globals.showToast(requireActivity(), it.msg)
                }
                is NetworkStatus.Running -> {

                }
                is NetworkStatus.Success -> {
                    val imm =
                        requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(requireView().windowToken, 0)
                    mBinding.etPersonalItem.setText("")

                    if (ConstantEnum.SortedBy.Aisle.id == sortedBy) {
                        shoppingViewModel.getAisleList()
                    } else {
                        shoppingViewModel.getShoppingRecipeList()
                    }
                }
            }
        }

        // Single result stream for every removal request: swipe, checked items and delete-all.
        shoppingViewModel.removeItem().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    isDeleteAll = false
                    Globals.showToast(requireActivity(), it.msg)
                }
                is NetworkStatus.Running -> {
                    Globals.showProgress(requireActivity())
                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    // The dialog is chosen before the lists and counters are cleared, because
                    // setDialogData reads them.
                    setDialogData()
                    personalIdList.clear()
                    ingredientIdList.clear()
                    recipeIdList.clear()
                    // isRefresh makes the reload after a removal run without the progress dialog.
                    // The load clears it again, whether it succeeds or fails.
                    isRefresh = true
                    isDeleteAll = false
                    count = 0
                    recipeCount = 0
                    // The reload follows sortedBy; its observer clears the lists again and replays
                    // what the server still marks checked.
                    if (ConstantEnum.SortedBy.Aisle.id == sortedBy) {
                        shoppingViewModel.getAisleList()
                    } else if (ConstantEnum.SortedBy.Recipe.id == sortedBy) {
                        shoppingViewModel.getShoppingRecipeList()
                    }
                }
            }
        }
        // Results of check-state reports are not used; the callers update the local selection
        // lists regardless of the outcome.
        shoppingViewModel.selectIngredient().observe(viewLifecycleOwner) {
            when (it) {
                is NetworkStatus.Failed -> {
                }
                is NetworkStatus.Running -> {
                }
                is NetworkStatus.Success -> {
                }
            }
        }
        // The first load is always the aisle layout, matching the initial value of sortedBy.
        shoppingViewModel.getAisleList()
    }

    /**
     * Reports a check-state change: callers pass a user_ingredient_id with an empty id list for a
     * personal item, or an empty personalId with shopping list item ids otherwise; isChecked is 1
     * for checked and 0 for unchecked.
     */
    private fun selectIngredient(
        personalId: String,
        shoppingListItemId: ArrayList<String>,
        isChecked: Int
    ) {
        val jsonObject =
            HTTPMethods.selectIngredientJSON(personalId, shoppingListItemId, isChecked)
        shoppingViewModel.selectIngredient(jsonObject)
    }

    /**
     * Picks the success dialog after a removal from the selection state that led to it; the first
     * flag is true in every branch, the second decides between the variants. Delete-all gives
     * true. With no personal ids, count 1 and recipeCount 0 give false, while count 2 gives true;
     * both counters are tested whatever the layout. Any case with two or more personal ids reaches
     * the third or fourth branch and gives true, so the last two branches handle exactly one
     * personal id.
     */
    private fun setDialogData() {
        if (isDeleteAll) {
            val dialogUtil = DialogUtil()
            dialogUtil.showSuccessDialog(requireContext(), true, true)
        } else if (personalIdList.isEmpty()) {
            if (count <= 1 && recipeCount <= 1) {
                val dialogUtil = DialogUtil()
                dialogUtil.showSuccessDialog(requireContext(), true, false)
            } else {
                val dialogUtil = DialogUtil()
                dialogUtil.showSuccessDialog(requireContext(), true, true)
            }
        } else if (count > 1 && !personalIdList.isEmpty() && personalIdList.size > 1 || recipeCount > 1 && !personalIdList.isEmpty() && personalIdList.size > 1) {
            val dialogUtil = DialogUtil()
            dialogUtil.showSuccessDialog(requireContext(), true, true)
        } else if (personalIdList.size > 1) {
            val dialogUtil = DialogUtil()
            dialogUtil.showSuccessDialog(requireContext(), true, true)
        } else if (sortedBy == ConstantEnum.SortedBy.Aisle.id) {
            // With one personal id in the aisle layout, true needs at least one checked aisle row
            // and a last callback that was not a swipe; removing a single personal item by swipe
            // gives false.
            if (personalIdList.size >= 1 && count >= 1 && !isFromSwipe) {
                val dialogUtil = DialogUtil()
                dialogUtil.showSuccessDialog(requireContext(), true, true)
            } else {
                val dialogUtil = DialogUtil()
                dialogUtil.showSuccessDialog(requireContext(), true, false)
            }
        } else {
            // Same test for the recipe layout, using recipeCount instead of count.
            if (personalIdList.size >= 1 && recipeCount >= 1 && !isFromSwipe) {
                val dialogUtil = DialogUtil()
                dialogUtil.showSuccessDialog(requireContext(), true, true)
            } else {
                val dialogUtil = DialogUtil()
                dialogUtil.showSuccessDialog(requireContext(), true, false)
            }
        }
    }

    /**
     * For every aisle row, scales qty from serving_size to user_serving_qty with
     * NumberFormatter.calculateQty, builds the display text from the result, and starts
     * recipeIngredientIdList with only the row's own shopping_list_item_id so setAisleAdditionQty
     * can append the ids of rows merged into it. The !! on fmt throws if it returns null.
     */
    private fun setAisleQty() {
        for (aisle in aisleModel!!.aisleList) {
            for (item in aisle.aisleIngredient) {
                // A new list on each load keeps ids merged during an earlier load from being
                // carried over.
                item.recipeIngredientIdList = ArrayList()
                item.userQty = NumberFormatter.calculateQty(
                    item.serving_size.toString(),
                    item.user_serving_qty.toString(), NumberFormatter.fmt(item.qty)!!
                )
                item.ingredientString = Globals.getCompleteText(
                    NumberFormatter.parse(item.userQty).toFloat(),
                    item.recipe_ingredients_measurement, item.ingredient_name
                )
                item.recipeIngredientIdList.add(item.shopping_list_item_id)
            }
        }
    }

    /**
     * Merges rows within each aisle that share both ingredient_id and
     * recipe_ingredients_measurement_id; the same ingredient in another measurement stays a
     * separate row. The first row of a group is kept and updated in place: later rows add their
     * quantity through NumberFormatter.addFraction, their shopping_list_item_id and their checked
     * state to it, and are not added themselves. Example: rows s1 and s2 for one ingredient and
     * measurement become one row with recipeIngredientIdList [s1, s2]. The merged list replaces
     * aisle.aisleIngredient.
     */
    private fun setAisleAdditionQty() {
        for (aisle in aisleModel!!.aisleList) {
            val list = ArrayList<AisleIngredient>()
            val ingredientIds = ArrayList<String>()
            for (item in aisle.aisleIngredient) {
                // Unique ingredient ids in first-seen order; since each id appears once, the inner
                // loop below matches each row exactly once.
                if (!ingredientIds.contains(item.ingredient_id)) {
                    ingredientIds.add(item.ingredient_id)
                }
            }
            for (item in aisle.aisleIngredient) {
                for (ingredientId in ingredientIds) {
                    if (ingredientId == item.ingredient_id) {
                        // The first row processed in an aisle starts the merged list as it is.
                        if (list.isEmpty()) {
                            list.add(item)
                        } else {
                            // A row with no matching entry yet is collected here and appended
                            // after the scan, because list cannot grow while it is being iterated.
                            val tempList = ArrayList<AisleIngredient>()
                            for (merged in list) {
                                if (merged.ingredient_id == item.ingredient_id && merged.recipe_ingredients_measurement_id == item.recipe_ingredients_measurement_id) {
                                    val userQty = NumberFormatter.addFraction(
                                        Rational.parseRational(NumberFormatter.toRationalText(merged.userQty)).numerator,
                                        Rational.parseRational(NumberFormatter.toRationalText(merged.userQty)).denominator,
                                        Rational.parseRational(NumberFormatter.toRationalText(item.userQty)).numerator,
                                        Rational.parseRational(NumberFormatter.toRationalText(item.userQty)).denominator
                                    )
                                    // The merged row counts as checked when either of the rows was
                                    // checked.
                                    if (merged.isChecked || item.isChecked) {
                                        merged.isChecked = true
                                    }
                                    merged.recipeIngredientIdList.add(item.shopping_list_item_id)
                                    merged.userQty = userQty
                                    merged.ingredientString = Globals.getCompleteText(
                                        NumberFormatter.parse(merged.userQty).toFloat(),
                                        merged.recipe_ingredients_measurement,
                                        merged.ingredient_name
                                    )
                                } else {
                                    var isContain = false
                                    for (merged in list) {
                                        if (merged.ingredient_id == item.ingredient_id && merged.recipe_ingredients_measurement_id == item.recipe_ingredients_measurement_id) {
                                            isContain = true
                                        }
                                    }
                                    if (!isContain) {
                                        if (!tempList.contains(item)) {
                                            tempList.add(item)
                                        }
                                    }
                                }
                            }
                            list.addAll(tempList)
                        }
                    }
                }
            }
            aisle.aisleIngredient = list
        }
    }

    /**
     * Scales each recipe ingredient from the recipe serving_size to the list's user_serving_qty
     * and builds its display text; rows are not merged in this layout.
     */
    private fun setRecipeQty() {
        for (shoppingList in shoppingRecipeModel!!.shoppingRecipeList) {
            for (section in shoppingList.vb_recipe.ingredient_section) {
                for (ingredient in section.ingredient) {
                    ingredient.userQty = NumberFormatter.calculateQty(
                        shoppingList.vb_recipe.serving_size.toString(),
                        shoppingList.user_serving_qty.toString(), NumberFormatter.fmt(ingredient.qty)!!
                    )
                    ingredient.ingredientString = Globals.getCompleteText(
                        NumberFormatter.parse(ingredient.userQty).toFloat(),
                        ingredient.recipe_ingredients_measurement, ingredient.ingredient_name
                    )
                }
            }
        }
    }

    /**
     * With neither aisle rows nor personal items shows the empty state; otherwise shows the aisle
     * list and toolbar actions, hides the recipe list and the add-item field, and attaches a new
     * AisleAdapter over the merged rows with this fragment as its click listener.
     */
    private fun setAisleAdapter() {
        if (aisleModel!!.aisleList.isEmpty() && aisleModel!!.personalItems.isEmpty()) {
            setEmptyView()
        } else {
            show(mBinding.clToolbar.ivShare)
            show(mBinding.clToolbar.ivTrash)
            show(mBinding.clBottom)
            show(mBinding.ivAdd)
            hide(mBinding.ivAddView)
            hide(mBinding.etPersonalItem)
            show(mBinding.clShoppingList)
            show(mBinding.rvAisel)
            hide(mBinding.rvRecipes)
            show(mBinding.clToolbar.ivShare)
            show(mBinding.clToolbar.ivTrash)
            show(mBinding.clFilter)
            hide(mBinding.clEmpty)
            hide(mBinding.ivClear)
            val mLayoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            aisleAdapter =
                AisleAdapter(requireActivity(), aisleModel!!.aisleList, this@ShoppingListFragment)
            mBinding.rvAisel.setHasFixedSize(false)
            mBinding.rvAisel.layoutManager = mLayoutManager
            mBinding.rvAisel.adapter = aisleAdapter
            mBinding.rvAisel.isFocusable = false
            mBinding.rvAisel.isNestedScrollingEnabled = false
        }
    }

    /**
     * Recipe-layout counterpart of setAisleAdapter: shows the recipe list, hides the aisle list
     * and attaches a new RecipeAdapter with this fragment as its listener.
     */
    private fun setRecipeAdapter() {
        if (shoppingRecipeModel!!.shoppingRecipeList.isEmpty() && shoppingRecipeModel!!.personalItems.isEmpty()) {
            setEmptyView()
        } else {
            show(mBinding.clToolbar.ivShare)
            show(mBinding.clToolbar.ivTrash)
            show(mBinding.clBottom)
            show(mBinding.ivAdd)
            hide(mBinding.ivAddView)
            hide(mBinding.etPersonalItem)
            show(mBinding.clShoppingList)
            show(mBinding.rvRecipes)
            hide(mBinding.rvAisel)
            show(mBinding.clToolbar.ivShare)
            show(mBinding.clToolbar.ivTrash)
            show(mBinding.clFilter)
            hide(mBinding.clEmpty)
            hide(mBinding.ivClear)
            val mLayoutManager =
                LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            recipeAdapter = RecipeAdapter(
                requireActivity(),
                this@ShoppingListFragment,
                shoppingRecipeModel!!.shoppingRecipeList
            )
            mBinding.rvRecipes.setHasFixedSize(false)
            mBinding.rvRecipes.layoutManager = mLayoutManager
            mBinding.rvRecipes.adapter = recipeAdapter
            mBinding.rvRecipes.isFocusable = false
            mBinding.rvRecipes.isNestedScrollingEnabled = false
        }
    }

    /**
     * isItemChecked tells the dialog whether anything is selected; deleting the checked items runs
     * the removal that matches the current layout.
     */
    private fun openDeleteDialog(isItemChecked: Boolean) {
        val dialogUtil = DialogUtil()
        dialogUtil.openShoppingDeleteDialog(isItemChecked, requireContext(),
            object : DialogUtil.DeleteShoppingItemInterface {
                override fun onDeleteCheckedItem() {
                    if (ConstantEnum.SortedBy.Aisle.id == sortedBy) {
                        removeIngredientChecked()
                    } else {
                        removeRecipeChecked()
                    }
                }

                // isDeleteAll is set before the request so that the success handler shows the
                // delete-all dialog. Cancel and a failed request clear it so a later partial
                // removal is not reported as delete-all.
                override fun onDeleteAll() {
                    isDeleteAll = true
                    removeAll()
                }

                override fun onCancel() {
                    isDeleteAll = false
                }
            })
    }

    /**
     * Sends the trimmed field text; onClick only calls this once that text is not empty.
     */
    private fun addCustomItem() {
        val jsonObject = HTTPMethods.addCustomItemJSON(mBinding.etPersonalItem.text.toString().trim())
        shoppingViewModel.addCustomItemData(jsonObject)
    }

    /**
     * Sends a delete-all request; onDeleteAll has set isDeleteAll before this runs.
     */
    private fun removeAll() {
        val jsonObject = HTTPMethods.removeAllJSON()
        shoppingViewModel.removeItem(jsonObject)
    }

    /**
     * With personal ids selected, one request carries both the recipe groups and the personal ids,
     * even when recipeIdList is empty. Without personal ids a request goes out only when recipes
     * are selected, so with nothing selected no request, dialog or reload follows.
     */
    private fun removeRecipeChecked() {
        if (personalIdList.isNotEmpty()) {
            if (recipeIdList.isNotEmpty()) {
                val jsonObject = HTTPMethods.removeRecipeV1JSON(recipeIdList, personalIdList)
                shoppingViewModel.removeItem(jsonObject)
            } else {
                val jsonObject = HTTPMethods.removeRecipeV1JSON(recipeIdList, personalIdList)
                shoppingViewModel.removeItem(jsonObject)
            }
        } else {
            if (recipeIdList.isNotEmpty()) {
                val jsonObject = HTTPMethods.removeMultipleRecipeV1JSON(recipeIdList)
                shoppingViewModel.removeItem(jsonObject)
            }
        }
    }

    /**
     * Sends recipeIdList, which onRecipeClick has just replaced with the swiped ingredient only.
     */
    private fun removeSwipeRecipe() {
        val jsonObject = HTTPMethods.removeMultipleRecipeV1JSON(recipeIdList)
        shoppingViewModel.removeItem(jsonObject)
    }

    /**
     * Removes the personal ids in personalIdList; onPersonalItemClick has just replaced it with
     * the swiped item.
     */
    private fun removePersonal() {
        if (personalIdList.isNotEmpty()) {
            val jsonObject = HTTPMethods.removePersonalJSON(personalIdList)
            shoppingViewModel.removeItem(jsonObject)
        }
    }

    /**
     * Aisle-layout counterpart of removeRecipeChecked: personal ids go together with
     * ingredientIdList in one request, otherwise only a non-empty ingredientIdList is sent.
     */
    private fun removeIngredientChecked() {
        if (personalIdList.isNotEmpty()) {
            if (ingredientIdList.isNotEmpty()) {
                val jsonObject =
                    HTTPMethods.removeCheckedIngredientJSON(ingredientIdList, personalIdList)
                shoppingViewModel.removeItem(jsonObject)
            } else {
                val jsonObject =
                    HTTPMethods.removeCheckedIngredientJSON(ingredientIdList, personalIdList)
                shoppingViewModel.removeItem(jsonObject)
            }
        } else {
            if (ingredientIdList.isNotEmpty()) {
                val jsonObject = HTTPMethods.removeSwipeIngredientJSON(ingredientIdList)
                shoppingViewModel.removeItem(jsonObject)
            }
        }
    }

    /**
     * Sends the ids of the swiped merged row, which onAisleClick has just placed in
     * ingredientIdList.
     */
    private fun removeSwipeIngredient() {
        if (ingredientIdList.isNotEmpty()) {
            val jsonObject = HTTPMethods.removeSwipeIngredientJSON(ingredientIdList)
            shoppingViewModel.removeItem(jsonObject)
        }
    }

    /**
     * Dispatches the clicks of every view that init registered.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.tvBrowseRecipes -> {
                    // Moves the bottom navigation of the host activity to the recipes tab.
                    getDashboardActivity().mBinding.bottomNav.selectedItemId = R.id.navigation_recipes
                }
                // Switches layout: the labels, list visibility and sortedBy change immediately,
                // then the other layout is loaded, and its observer sets sortedBy again on
                // success.
                R.id.clFilter -> {
                    if (ConstantEnum.SortedBy.Aisle.id == sortedBy) {
                        mBinding.tvSortedByName.text = getString(R.string.text_recipe)
                        show(mBinding.rvRecipes)
                        hide(mBinding.rvAisel)
                        sortedBy = ConstantEnum.SortedBy.Recipe.id
                        shoppingViewModel.getShoppingRecipeList()
                    } else if (ConstantEnum.SortedBy.Recipe.id == sortedBy) {
                        mBinding.tvSortedByName.text = getString(R.string.text_aisle)
                        show(mBinding.rvAisel)
                        hide(mBinding.rvRecipes)
                        sortedBy = ConstantEnum.SortedBy.Aisle.id
                        shoppingViewModel.getAisleList()
                    }
                }
                // Opens the personal-item field and swaps the add button for its confirm button.
                R.id.ivAdd -> {
                    show(mBinding.etPersonalItem)
                    show(mBinding.ivAddView)
                    hide(mBinding.ivAdd)
                }
                R.id.ivAddView -> {
                    // Blank text, spaces included, only shows an error toast and the field stays
                    // open.
                    if (mBinding.etPersonalItem.text.toString().trim().isEmpty()) {
                        Globals.showToast(requireContext(), getString(R.string.error_no_item))
                    } else {
                        show(mBinding.ivAdd)
                        hide(mBinding.ivAddView)
                        hide(mBinding.etPersonalItem)
                        hide(mBinding.ivClear)
                        show(mBinding.clBottom)
                        addCustomItem()
                    }
                }
                R.id.ivClear -> {
                    mBinding.etPersonalItem.setText("")
                }
                R.id.ivShare -> {
                    shareRecipe()
                }
                // The dialog is told whether anything is selected in the current layout's list or
                // in the personal list; for example the aisle layout with no ingredient ids and
                // one personal id opens it with true.
                R.id.ivTrash -> {
                    if (ConstantEnum.SortedBy.Aisle.id == sortedBy) {
                        if (ingredientIdList.isEmpty()) {
                            if (personalIdList.isEmpty()) openDeleteDialog(false) else openDeleteDialog(
                                true
                            )
                        } else openDeleteDialog(true)
                    } else if (ConstantEnum.SortedBy.Recipe.id == sortedBy) {
                        if (recipeIdList.isEmpty()) {
                            if (personalIdList.isEmpty()) openDeleteDialog(false) else openDeleteDialog(
                                true
                            )
                        } else openDeleteDialog(true)
                    }
                }
            }
        }
    }

    /**
     * Shows the personal section and attaches a new PersonalAdapter over the given list on each
     * load.
     */
    private fun setPersonalAdapter(personalItems: ArrayList<PersonalList>) {
        show(mBinding.rvPersonal)
        show(mBinding.view1)
        hide(mBinding.ivClear)
        val mLayoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        personalAdapter = PersonalAdapter(
            requireActivity(), personalItems, this@ShoppingListFragment
        )
        mBinding.rvPersonal.setHasFixedSize(false)
        mBinding.rvPersonal.layoutManager = mLayoutManager
        mBinding.rvPersonal.adapter = personalAdapter
        mBinding.rvPersonal.isNestedScrollingEnabled = false
    }

    /**
     * Opens the recipe details, after adding this fragment to the dashboard's fragmentList, unless
     * the stored preference does not equal "1" and isPremium is 1; in that case the subscription
     * screen opens instead.
     */
    override fun onRecipeItemClick(position: Int, recipeId: String, isPremium: Int) {
        if (SharedPrefsHelper.getIntFromPref("'isSubscribe") == "1") {
            getDashboardActivity().fragmentList.add(this@ShoppingListFragment)
            getDashboardActivity().addFragment(RecipeDetailsFragment.newInstance(recipeId))
        } else {
            if (isPremium == 1) {
                openActivity(requireContext(), SubscriptionActivity::class.java)
            } else {
                getDashboardActivity().fragmentList.add(this@ShoppingListFragment)
                getDashboardActivity().addFragment(RecipeDetailsFragment.newInstance(recipeId))
            }
        }
    }

    /**
     * A swipe discards the recipe selection, puts only the swiped ingredient in it, sets
     * recipeCount to 1 and removes it at once. A tap reports the new check state for that shopping
     * list item and toggles the ingredient in recipeIdList.
     */
    override fun onRecipeClick(
        ingredientSectionId: String,
        ingredientId: String,
        recipeId: String,
        isFromSwipe: Boolean,
        recipeIngredientsMeasurementId: String,
        shoppingListItemId: String,
        checked: Boolean
    ) {
        this.isFromSwipe = isFromSwipe
        if (isFromSwipe) {
            recipeIdList.clear()
            recipeCount = 1
            val ingredient = ArrayList<IngredientModel>()
            ingredient.add(
                IngredientModel(
                    ingredientSectionId,
                    ingredientId,
                    recipeIngredientsMeasurementId,
                    shoppingListItemId
                )
            )
            recipeIdList.add(ShoppingModel(recipeId, ingredient))
            removeSwipeRecipe()
        } else {
            val data = ArrayList<String>()
            data.add(shoppingListItemId)
            selectIngredient("", data, if (checked) 1 else 0)
            setRecipeData(
                ingredientSectionId,
                ingredientId,
                recipeId,
                recipeIngredientsMeasurementId,
                shoppingListItemId
            )
        }
    }

    /**
     * Builds HTML text of the layout on screen: the aisle layout gives one block per aisle headed
     * by category_name with each row's ingredientString, the recipe layout one block per recipe
     * with a heading for each non-empty section_name; personal items follow their own heading. The
     * personal part comes before the list part in the final text, which Html.fromHtml turns into
     * styled text for the mail body.
     */
    private fun shareRecipe() {
        var recipeList = ""
        var personalItemList = ""
        if (sortedBy == ConstantEnum.SortedBy.Aisle.id) {
            if (aisleModel != null) {
                for (aisle in aisleModel!!.aisleList) {
                    val title = "<br>" + aisle.category_name + "<br>"
                    var data = ""
                    for (item in aisle.aisleIngredient) data += item.ingredientString + "<br>"
                    recipeList += title + data
                }
                Logger.e("list String::$recipeList")
                if (ConstantEnum.SortedBy.Aisle.id == sortedBy) {
                    if (aisleModel!!.personalItems.isNotEmpty()) {
                        var item = "<br> Personal Item <br>"
                        for (data in aisleModel!!.personalItems) {
                            item += data.ingredient_name + "<br>"
                        }
                        personalItemList += item
                    }
                }
            } else {
                // With no aisle model loaded yet, only the personal heading is shared.
                personalItemList = "<br> Personal Item <br>"
            }
        } else {
            if (shoppingRecipeModel != null) {
                for (item in shoppingRecipeModel!!.shoppingRecipeList) {
                    val title = "<br>" + item.vb_recipe.recipe_name + "<br>"
                    var tempList = ""
                    for (section in item.vb_recipe.ingredient_section) {
                        val sectionTitle =
                            if (section.section_name.isNotEmpty()) section.section_name + "<br>" else ""
                        var ingredientData = ""
                        for (ingredient in section.ingredient) ingredientData += ingredient.ingredientString + "<br>"
                        tempList += sectionTitle + ingredientData
                    }
                    recipeList += title + tempList
                }
                Logger.e("list String::$recipeList")
                if (ConstantEnum.SortedBy.Recipe.id == sortedBy) {
                    if (shoppingRecipeModel!!.personalItems.isNotEmpty()) {
                        var data = "<br> Personal Item <br>"
                        for (item in shoppingRecipeModel!!.personalItems) {
                            data += item.ingredient_name + "<br>"
                        }
                        personalItemList += data
                    }
                }
            } else {
                // Same for the recipe layout when no recipe model has been loaded.
                personalItemList = "<br> Personal Item <br>"
            }
        }
        if (personalItemList != null && recipeList != null) {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:") // only email apps should handle this
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            @Suppress("DEPRECATION") val str =
                "Shopping List:<br>$personalItemList$recipeList"
            @Suppress("DEPRECATION") intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(str))
            // When no app can handle the mailto intent, ActivityNotFoundException is caught and
            // nothing is shown.
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    /**
     * A swipe replaces ingredientIdList with every id of the merged row, sets count to 1 and
     * removes them at once. A tap reports the new state for all ids of the row, then toggles each
     * of them through getIds.
     */
    override fun onAisleClick(
        ingredientId: String,
        isFromSwipe: Boolean,
        shoppingListItemId: String,
        recipeIngredientIdList: ArrayList<String>,
        checked: Boolean
    ) {
        this.isFromSwipe = isFromSwipe
        if (isFromSwipe) {
            count = 1
            ingredientIdList.clear()
            ingredientIdList.addAll(recipeIngredientIdList)
            removeSwipeIngredient()
        } else {
            selectIngredient("", recipeIngredientIdList, if (checked) 1 else 0)
            getIds(recipeIngredientIdList)
            // count becomes the number of checked rows.
            isMultipleAisle()
        }
    }

    /**
     * Counts checked rows across all aisles; two aisles with one and two checked rows give 3.
     */
    private fun isMultipleAisle() {
        count = 0
        for (item in aisleModel!!.aisleList) {
            for (aisleIngredient in item.aisleIngredient) {
                if (aisleIngredient.isChecked) {
                    count++
                }
            }
        }
    }

    /**
     * A swipe replaces personalIdList with the swiped item and removes it at once; a tap reports
     * the new state with an empty item-id list and toggles the id.
     */
    override fun onPersonalItemClick(userIngredientId: String, isFromSwipe: Boolean, checked: Boolean) {
        this.isFromSwipe = isFromSwipe
        if (isFromSwipe) {
            personalIdList.clear()
            personalIdList.add(userIngredientId)
            removePersonal()
        } else {
            selectIngredient(userIngredientId, ArrayList(), if (checked) 1 else 0)
            getPersonalIds(userIngredientId)
        }
    }

    /**
     * Toggles an id: present ones are removed, absent ones added, so two taps on the same item
     * leave personalIdList as it was.
     */
    private fun getPersonalIds(ingredientId: String) {
        if (personalIdList.contains(ingredientId)) {
            personalIdList.removeAt(personalIdList.indexOf(ingredientId))
        } else {
            personalIdList.add(ingredientId)
        }
    }

    /**
     * Toggles each id in turn; with ingredientIdList [a] and input [a, b] the result is [b].
     */
    private fun getIds(ingredientId: ArrayList<String>) {
        for (item in ingredientId) {
            if (ingredientIdList.contains(item)) {
                ingredientIdList.removeAt(ingredientIdList.indexOf(item))
            } else {
                ingredientIdList.add(item)
            }
        }
    }
}
