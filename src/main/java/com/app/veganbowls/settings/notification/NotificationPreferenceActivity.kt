/*
 * Lets the user turn four notification topics on or off and saves the choice. On creation the
 * switches are filled from the stored user details, and four Int fields mirror them as 1 or 0;
 * each click on a switch updates its matching field. Pressing the header back icon sends the four
 * values through the settings view model. The observer set up in onCreate then either writes them
 * into the stored user details and closes the screen, or shows the error and closes it. On Android
 * 13 and later, turning a switch on without notification permission also opens a dialog that leads
 * to the app's notification settings.
 */
package com.app.veganbowls.settings.notification

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.app.veganbowls.R
import com.app.veganbowls.api.HTTPMethods
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.databinding.ActivityNotificationPreferenceBinding
import com.app.veganbowls.model.SignUpDataModel
import com.app.veganbowls.model.UserNotification
import com.app.veganbowls.settings.viewmodel.SettingsViewModel
import com.app.veganbowls.utility.DialogUtil
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.SharedPrefsHelper

class NotificationPreferenceActivity : AppCompatActivity(),View.OnClickListener {
    /**
     * Each of these four holds 1 when its topic is on and 0 when it is off, which is the form the
     * request and UserNotification take.
     */
    var isNewRecipe:Int = 0
    var isNewGuide:Int = 0
    var isNewProduct:Int = 0
    var isNewAnnouncement:Int = 0
    lateinit var mBinding: ActivityNotificationPreferenceBinding
    lateinit var viewModel: SettingsViewModel
    /**
     * Taken from the launching intent's extra, and false when that extra is absent.
     */
    var isNotificationAllowed:Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityNotificationPreferenceBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()
        setData()
        setUpObserver()
    }

    private fun init() {
        if (intent.hasExtra("isNotificationAllowed")){
            isNotificationAllowed = intent.getBooleanExtra("isNotificationAllowed",false)
        }
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]
        mBinding.header.tvTitle.text=getString(R.string.text_notifications_preference)
        mBinding.header.ivBack.setOnClickListener(this)
        // On Android 13 (TIRAMISU) and later, switching recipes on while POST_NOTIFICATIONS is not
        // granted marks the switch's tag and offers the settings dialog. The switch stays on and
        // the field below is updated in every case, so the request still sends 1. The other three
        // listeners follow the same steps for their own switch and field.
        mBinding.switchRecipes.setOnClickListener{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (mBinding.switchRecipes.isChecked)
                    {
                        mBinding.switchRecipes.tag = 1
                        openSettingsDialog()
                    }
                }
            }
            val isChecked = mBinding.switchRecipes.isChecked
            setRecipeData(isChecked)
        }
        mBinding.switchGuide.setOnClickListener{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (mBinding.switchGuide.isChecked)
                    {
                        mBinding.switchGuide.tag = 1
                        openSettingsDialog()
                    }
                }
            }
            val isChecked = mBinding.switchGuide.isChecked
            setGuideData(isChecked)
        }
        mBinding.switchAnnouncement.setOnClickListener{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (mBinding.switchAnnouncement.isChecked)
                    {
                        mBinding.switchAnnouncement.tag = 1
                        openSettingsDialog()
                    }
                }
            }
            val isChecked = mBinding.switchAnnouncement.isChecked
            setAnnouncement(isChecked)
        }
        mBinding.switchProduct.setOnClickListener{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (mBinding.switchProduct.isChecked)
                    {
                        mBinding.switchProduct.tag = 1
                        openSettingsDialog()
                    }
                }
            }
            val isChecked = mBinding.switchProduct.isChecked
            setProductData(isChecked)
        }
    }

    /**
     * The dialog's callback opens the system notification settings page for this app's package;
     * what the dialog shows and when openSetting is called rest with DialogUtil.
     */
    private fun openSettingsDialog() {
        DialogUtil().showNotificationPermissionDialog(this, object : DialogUtil.NotificationInterface {
            override fun openSetting() {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivity(intent)
            }
        })
    }

    private fun setData() {
        setNotificationUI()
    }

    /**
     * A stored value of 1 means on and any other value means off; for example, new_guide 0 leaves
     * the guide switch off and sets isNewGuide to 0. Setting isChecked in code does not fire the
     * click listeners, so each field is set here directly. The stored user details must be
     * present, because every read uses !!.
     */
    private fun setNotificationUI() {
        val isGuide = SharedPrefsHelper.getUserDetails()!!.userNotificationPreference.new_guide == 1
        mBinding.switchGuide.isChecked = isGuide
        setGuideData(isGuide)
        val isRecipe = SharedPrefsHelper.getUserDetails()!!.userNotificationPreference.new_recipe == 1
        mBinding.switchRecipes.isChecked = isRecipe
        setRecipeData(isRecipe)
        val isProduct = SharedPrefsHelper.getUserDetails()!!.userNotificationPreference.new_products == 1
        mBinding.switchProduct.isChecked = isProduct
        setProductData(isProduct)
        val isAnnouncement = SharedPrefsHelper.getUserDetails()!!.userNotificationPreference.general_announcements == 1
        mBinding.switchAnnouncement.isChecked = isAnnouncement
        setAnnouncement(isAnnouncement)
    }

    /**
     * Converts a switch state to its 1/0 flag; the three setters below do the same for their own
     * topics.
     */
    private fun setRecipeData(b: Boolean) {
        isNewRecipe= if (b) 1 else 0
    }

    private fun setGuideData(b: Boolean) {
        isNewGuide= if (b) 1 else 0
    }

    private fun setAnnouncement(b: Boolean) {
        isNewAnnouncement= if (b) 1 else 0
    }

    private fun setProductData(b: Boolean) {
        isNewProduct= if (b) 1 else 0
    }

    private fun setUpObserver() {
        // The no-argument call supplies the LiveData that carries the result of the update request
        // started in setNotificationPreference, and Running needs no action. A failure shows its
        // message and closes the screen without touching the stored details.
        viewModel.setNotificationPreference().observe(this){
            when(it)
            {
                is NetworkStatus.Failed->{
                    Globals.showToast(this,it.msg)
                    finish()
                }
                is NetworkStatus.Running->{
                }
                is NetworkStatus.Success->{
                    setPreferenceData()

                }
            }

        }
    }

    private fun setPreferenceData() {
        // Builds new stored user details by copying every field from the current ones and
        // replacing only the notification preference with the four flags just sent, then closes
        // the screen.
        val userNotification = UserNotification(isNewRecipe,isNewGuide,isNewProduct,isNewAnnouncement)
        SharedPrefsHelper.setUserDetails(SignUpDataModel(
            SharedPrefsHelper.getUserDetails()!!.user_id,
            SharedPrefsHelper.getUserDetails()!!.email,
            SharedPrefsHelper.getUserDetails()!!.unit_preference,
            SharedPrefsHelper.getUserDetails()!!.user_role,
            SharedPrefsHelper.getUserDetails()!!.device_model,
            SharedPrefsHelper.getUserDetails()!!.os_version,
            SharedPrefsHelper.getUserDetails()!!.build_version,
            SharedPrefsHelper.getUserDetails()!!.device_token,
            SharedPrefsHelper.getUserDetails()!!.platform_type,
            SharedPrefsHelper.getUserDetails()!!.access_token,
            SharedPrefsHelper.getUserDetails()!!.google_client_id,
            SharedPrefsHelper.getUserDetails()!!.apple_client_id,
            SharedPrefsHelper.getUserDetails()!!.is_guest,
            userNotification,
            SharedPrefsHelper.getUserDetails()!!.user_login_type
            ))
        finish()
    }

    private fun setNotificationPreference() {
        // Sends the current values of the four fields rather than a fresh read of the switches;
        // the response arrives through the observer registered in setUpObserver.
        val jsonObject = HTTPMethods.setNotificationPreferenceJSON(isNewRecipe,isNewGuide,isNewProduct,isNewAnnouncement)
        viewModel.setNotificationPreference(jsonObject)
    }

    private fun setSwitchUI(){
        if (mBinding.switchRecipes.tag!=null && mBinding.switchRecipes.tag==1){
            setRecipeData(mBinding.switchRecipes.isChecked)
        }
        if (mBinding.switchGuide.tag!=null && mBinding.switchGuide.tag==1){
            setGuideData(mBinding.switchGuide.isChecked)
        }
        if (mBinding.switchProduct.tag!=null && mBinding.switchProduct.tag==1){
            setProductData(mBinding.switchProduct.isChecked)
        }
        if (mBinding.switchAnnouncement.tag!=null && mBinding.switchAnnouncement.tag==1){
            setAnnouncement(mBinding.switchAnnouncement.isChecked)
        }
    }
    override fun onResume() {
        super.onResume()
    }
    override fun onClick(v: View?) {
        when(v?.id){
            // The header back icon is what saves the preferences; the screen then closes from the
            // observer.
            R.id.ivBack -> setNotificationPreference()
        }


    }
}
