/*
 * Shows the user's favourite recipes in a list and lets them open a recipe, tick items in a
 * chooser mode, swipe one away, or delete them all. After the view is created, init wires the
 * click listeners, builds FavouriteViewModel, sets up the toolbar, attaches two observers and then
 * starts the first load. Each successful load redraws the list. Each successful removal shows a
 * success dialog and reloads quietly with isRefresh set. recipeIdList holds the chosen
 * favorites_id values, which are shared by check clicks, swipes and delete requests, and it is
 * cleared before every reload.
 */
package com.app.veganbowls.favorite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.FragmentFavoriteBinding
import com.app.veganbowls.favorite.adapter.FavoriteAdapter
import com.app.veganbowls.favorite.viewmodel.FavouriteViewModel
import com.app.veganbowls.model.FavouriteListModel
import com.app.veganbowls.recipe.RecipeDetailsFragment
import com.app.veganbowls.subscription.SubscriptionActivity
import com.app.veganbowls.utility.BaseFragment
import com.app.veganbowls.utility.DialogUtil
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper
import com.app.veganbowls.utility.hide
import com.app.veganbowls.utility.openActivity
import com.app.veganbowls.utility.show
import com.app.veganbowls.R
import com.orhanobut.logger.Logger

class FavoriteFragment : BaseFragment(), FavoriteAdapter.FavoriteItemActions, View.OnClickListener {

    private lateinit var mBinding : FragmentFavoriteBinding
    /**
     * Created once per view in setFavoriteAdapter and reused for every later data refresh.
     */
    var favoriteAdapter : FavoriteAdapter? = null
    var favouriteListModel : FavouriteListModel? = null
    private lateinit var favouriteViewModel: FavouriteViewModel
    /**
     * True while the chooser (multi-select) mode is on; toggled only by enableListChooser and
     * disableListChooser.
     */
    var isListEnabled  = false
    /**
     * Holds favorites_id values, not recipe_id values, and is what removeSwipeItem and
     * removeSelectedItem send to the server.
     */
    var recipeIdList : ArrayList<String> =  ArrayList()
    var recipeChildFrag : RecipeDetailsFragment? = null
    /**
     * Set only just before the reload that follows a removal, so that reload runs without the
     * global progress dialog.
     */
    var isRefresh = false

    companion object {
        /**
         * A shared instance: newInstance returns the same fragment on every call, or a new one when it
         * was destroyed or while it is still added to another screen, replacing its arguments with an
         * empty Bundle each time.
         */
        private var fragment: FavoriteFragment? = null

        fun newInstance(): FavoriteFragment {
            if (fragment == null || fragment!!.isAdded) {
                fragment = FavoriteFragment()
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
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        mBinding = FragmentFavoriteBinding.inflate(LayoutInflater.from(requireActivity()), container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    fun init()
    {
        mBinding.btBrowseRecipe.setOnClickListener(this)
        favouriteViewModel = ViewModelProvider(this)[FavouriteViewModel::class.java]
        setUpToolbar()
        // Must come after the view model is assigned on the line above, because setUpObserver
        // reads the lateinit property.
        setUpObserver()
        setSwipeLayoutListener()
    }

    private fun setSwipeLayoutListener() {
        mBinding.swipeLayout.setOnRefreshListener {
            // The swipe spinner stops at once; because isRefresh is false here, the Running state
            // shows the global progress dialog instead.
            mBinding.swipeLayout.isRefreshing = false
            recipeIdList.clear()
            favouriteViewModel.getRecipeFavouriteData()
        }
    }

    fun refreshList()
    {
        recipeIdList.clear()
        favouriteViewModel.getRecipeFavouriteData()
    }

    private fun setUpObserver() {

        // Bound to viewLifecycleOwner, so no updates reach this code after the view is destroyed.
        favouriteViewModel.recipeFavouriteListData.observe(viewLifecycleOwner, Observer {

            when (it) {
                is NetworkStatus.Failed -> {
                    Globals.showToast(requireActivity(),it.msg)
                    // When isRefresh is true, the Running branch never showed a progress dialog
                    // for this request, so none is hidden here.
                    if (!isRefresh) {
                        Globals.hideProgress()
                    }
                    isRefresh = false
                }
                is NetworkStatus.Running -> {
                    if (!isRefresh) {
                        Globals.showProgress(requireActivity())
                    }
                }
                is NetworkStatus.Success -> {

                    // Both checks hide progress only for a normal load and reset the quiet-reload
                    // flag once its result arrives.
                    if (!isRefresh) {
                        Globals.hideProgress()
                    }
                    if(isRefresh)
                    {
                        isRefresh = false
                    }

                    // onItemClick, onCheckClick and getIds index into this model, so the adapter's
                    // positions must match its favouriteData order.
                    favouriteListModel = it.data as FavouriteListModel

                    // Chooser mode is left because the selection is dropped on the next line.
                    if(isListEnabled)
                    {
                        disableListChooser()
                    }

                    recipeIdList.clear()
                    setFavoriteAdapter()
                    Logger.e("FavouriteRecipeList::"+it.data)
                }
            }
        })

        favouriteViewModel.removeItem().observe(viewLifecycleOwner, Observer {

            when (it) {
                is NetworkStatus.Failed -> {
                    Globals.hideProgress()
                    Globals.showToast(requireActivity(),it.msg)
                }
                is NetworkStatus.Running -> {
                    Globals.showProgress(requireActivity())
                }
                is NetworkStatus.Success -> {
                    Globals.hideProgress()
                    var dialogUtil = DialogUtil()
                    dialogUtil.showSuccessDialog(requireContext(), isFromShopping = false, isMultiple = false)
                    recipeIdList.clear()
                    isRefresh = true
                    favouriteViewModel.getRecipeFavouriteData()
                }
            }
        })

        // Issued only after both observers are attached.
        favouriteViewModel.getRecipeFavouriteData()
    }

    /*
    * this method is used to set up toolbar for particular dashboard fragment
    *  */
    private fun setUpToolbar() {
        // Inside apply, this is the toolbar binding, so the fragment is named explicitly to
        // register as the click listener.
        mBinding.layoutToolbar.apply {

            tvTitle.setText(R.string.tab_favorites)
            ivBack.hide()
            ivList.setOnClickListener(this@FavoriteFragment)
            ivDelete.setOnClickListener(this@FavoriteFragment)
        }
    }

    fun setFavoriteAdapter() {

        // The empty state appears only for a non-null, empty favouriteData; a null model or null
        // list falls to the else branch, which shows the list but leaves the adapter unchanged.
        if(favouriteListModel?.favouriteData!= null && (favouriteListModel?.favouriteData?.isEmpty() == true))
        {
            mBinding.clNoData.show()
            mBinding.rvFavorite.hide()
            mBinding.ns.hide()
            mBinding.layoutToolbar.ivList.hide()
        }else{
            mBinding.rvFavorite.show()
            mBinding.clNoData.hide()
            mBinding.ns.show()
            mBinding.layoutToolbar.ivList.show()

            // A new view has no adapter, so a fresh FavoriteAdapter replaces the field; later
            // calls only pass new data to doRefresh.
            if(mBinding.rvFavorite.adapter == null)
            {
                favoriteAdapter =  FavoriteAdapter(requireActivity(),this)
                mBinding.rvFavorite.setHasFixedSize(false)
                mBinding.rvFavorite.layoutManager = LinearLayoutManager(requireActivity(),RecyclerView.VERTICAL,false)
                mBinding.rvFavorite.adapter = favoriteAdapter
                mBinding.rvFavorite.isFocusable = false
                mBinding.rvFavorite.isNestedScrollingEnabled = false
            }
            favouriteListModel?.favouriteData?.let { favoriteAdapter?.doRefresh(it) }
        }
    }

    override fun onItemClick(position: Int) {
        // When the stored value equals "1", any recipe opens. Otherwise a recipe with is_premium
        // == 1 opens the subscription screen, and the rest open details.
        if(SharedPrefsHelper.getIntFromPref("'isSubscribe") == "1")
        {
            // This fragment is pushed onto the activity's fragmentList before the detail fragment
            // is added; recipeChildFrag is kept so that updateUI can add it again.
            getDashboardActivity().fragmentList.add(this)
            recipeChildFrag = RecipeDetailsFragment.newInstance(favouriteListModel!!.favouriteData[position].recipe_id)
            getDashboardActivity().addFragment(recipeChildFrag!!)
        }else{
            if(favouriteListModel!!.favouriteData[position].recipe.is_premium == 1)
            {
                requireContext().openActivity(SubscriptionActivity::class.java)
            }else{
                getDashboardActivity().fragmentList.add(this)
                recipeChildFrag = RecipeDetailsFragment.newInstance(favouriteListModel!!.favouriteData[position].recipe_id)
                getDashboardActivity().addFragment(recipeChildFrag!!)
            }
        }
    }

    override fun onCheckClick(position: Int) {
        getIds(favouriteListModel!!.favouriteData[position].favorites_id)
        if(recipeIdList.isNotEmpty())
        {
            // The title shows the count, for example three ids give "3 Selected"; an empty list
            // restores the tab title.
            mBinding.layoutToolbar.tvTitle.text = recipeIdList.size.toString() +" Selected"
        }
        else{
            mBinding.layoutToolbar.tvTitle.text = getString(R.string.tab_favorites)
        }
    }

    /**
     * The swiped item replaces any ticked selection, so exactly one id is sent for removal.
     */
    override fun onSwipeItemClick(favoritesId: String) {
        if(recipeIdList.isNotEmpty())
        {
            recipeIdList.clear()
        }
        recipeIdList.add(favoritesId)
        removeSwipeItem()
    }

    //getAllCheckedData
    private fun getIds(recipeId: String) {

        for (i in 0 until favouriteListModel!!.favouriteData.size)
        {
            if(favouriteListModel!!.favouriteData[i].recipe.isSelected && !recipeIdList.contains(recipeId))
            {
                recipeIdList.add(recipeId)
                break
            }else if(!favouriteListModel!!.favouriteData[i].recipe.isSelected && recipeIdList.contains(recipeId))
            {
                val index = recipeIdList.indexOf(recipeId)
                recipeIdList.removeAt(index)
                break
            }
        }
    }

    private fun removeSwipeItem()
    {
        // Does nothing when no id is held.
        if(recipeIdList.isNotEmpty())
        {
            val jsonObject = HTTPMethods.removeSwipeFavouriteJSON(recipeIdList)
           favouriteViewModel.removeItem(jsonObject)
        }
    }

    private fun removeAll()
    {
        // The request body does not depend on recipeIdList, so every favourite is targeted
        // regardless of what is ticked.
        val jsonObject = HTTPMethods.removeFavouriteAllJSON()
       favouriteViewModel.removeItem(jsonObject)
    }

    private fun removeSelectedItem()
    {
        // Same request as removeSwipeItem, built from whatever ids the checkboxes collected.
        if(recipeIdList.isNotEmpty())
        {
            val jsonObject = HTTPMethods.removeSwipeFavouriteJSON(recipeIdList)
          favouriteViewModel.removeItem(jsonObject)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivList -> {

                if(isListEnabled)
                {
                    disableListChooser()
                }else{
                    enableListChooser()
                }
            }
            R.id.ivDelete -> {
               // The dialog variant depends on whether any id is currently held.
               if(recipeIdList.isEmpty())
               {
                   openDeleteDialog(false)
               }else{
                   openDeleteDialog(true)
               }
            }

            R.id.btBrowseRecipe -> {
                 // Changing the selected bottom-nav item switches the dashboard to the recipes
                 // tab.
                 getDashboardActivity().mBinding.bottomNav.selectedItemId = R.id.navigation_recipes
            }
            else -> {
            }
        }
    }

    private fun enableListChooser() {
        mBinding.layoutToolbar.ivDelete.show()
        // Selections held in recipeIdList survive a disable and enable cycle, so the title can
        // come back as "N Selected".
        favoriteAdapter?.enableChooser()
        isListEnabled = true

        if(recipeIdList.isNotEmpty())
        {
            mBinding.layoutToolbar.tvTitle.text = recipeIdList.size.toString() +" Selected"
        }
        else{
            mBinding.layoutToolbar.tvTitle.text = getString(R.string.tab_favorites)
        }
    }

    private fun openDeleteDialog(isItemSelected : Boolean) {
        // No dialog opens when the fragment has no context.
        context?.let {
            DialogUtil().openFavouriteDeleteDialog(isItemSelected = isItemSelected , it, deleteFavouriteItemInterface = object :
                DialogUtil.DeleteFavouriteItemInterface {
                override fun onDeleteCheckedItem() {
                    removeSelectedItem()
                    // Chooser mode ends now; the held ids are cleared only when the removal
                    // succeeds.
                    if(isListEnabled)
                    {
                        disableListChooser()
                    }
                }
                override fun onDeleteAll() {
                    // Flips chooser mode, turning it off if on and on if off, before sending the
                    // delete-all request.
                    if(isListEnabled)
                    {
                        disableListChooser()
                    }else{
                        enableListChooser()
                    }
                    removeAll()
                }
                override fun onCancel() {
                    // Cancelling also flips chooser mode rather than leaving it as it was.
                    if(isListEnabled)
                    {
                        disableListChooser()
                    }else{
                        enableListChooser()
                    }
                }
            })
        }
    }

    fun updateUI()
    {
        // Adds the pending detail fragment once and then forgets it, so repeated calls do nothing
        // until onItemClick sets it again.
        if(recipeChildFrag != null)
        {
            getDashboardActivity().addFragment(recipeChildFrag!!)
            recipeChildFrag = null
        }
    }

    /**
     * Resets the title and hides delete but keeps recipeIdList, so the ids stay held after the
     * mode ends.
     */
    private fun disableListChooser() {
        mBinding.layoutToolbar.tvTitle.text = requireActivity().getString(R.string.tab_favorites)
        mBinding.layoutToolbar.ivDelete.hide()
        favoriteAdapter?.disableChooser()
        isListEnabled = false
    }
}
