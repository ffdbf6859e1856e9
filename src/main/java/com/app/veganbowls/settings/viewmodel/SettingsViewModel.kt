/*
 * Lets settings screens start account requests and observe their outcome. Most operations come as
 * a pair: a no-argument form that returns the repository's LiveData, and a JsonObject form that
 * launches the request on the IO dispatcher in viewModelScope. Three are exposed as properties
 * instead. Observe first, then call, since the launching form returns before the request finishes.
 */
package com.app.veganbowls.settings.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.settings.repository.SettingsRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Private, so screens reach the repository only through these forms.
     */
    private val repository = SettingsRepository(application)

    /**
     * These three are properties, not functions, unlike the getters below.
     */
    val signOutUser: LiveData<NetworkStatus> = repository.signOutData
    val faqData: LiveData<NetworkStatus> = repository.faqData
    val guideDetailById: LiveData<NetworkStatus> = repository.guideDetailData

    /** Status of sendMail. */
    fun sendMail(): LiveData<NetworkStatus> = repository.sendMailData

    fun changeMail(): LiveData<NetworkStatus> = repository.changeMailData

    fun resetPassword(): LiveData<NetworkStatus> = repository.resetPasswordData

    fun deleteUser(): LiveData<NetworkStatus> = repository.deleteUserData

    fun updateUnitPreference(): LiveData<NetworkStatus> = repository.unitPreferenceData

    fun setNotificationPreference(): LiveData<NetworkStatus> = repository.notificationPreferenceData

    /**
     * Has the same name as the getter above; the JsonObject argument alone picks this overload,
     * which starts the request.
     */
    fun sendMail(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.sendMail(json) }
    }

    fun changeMail(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.changeMail(json) }
    }

    fun resetPassword(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.resetPassword(json) }
    }

    fun deleteUser(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.deleteUser(json) }
    }

    fun updateUnitPreference(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.updateUnitPreference(json) }
    }

    fun setNotificationPreference(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.setNotificationPreference(json) }
    }

    fun signOutUser(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.signOutUser(json) }
    }

    fun getFaqList() {
        viewModelScope.launch(Dispatchers.IO) { repository.getFaqList() }
    }

    /**
     * Passes the id through as a String, with no JsonObject body.
     */
    fun getGuideDetailById(id: String) {
        viewModelScope.launch(Dispatchers.IO) { repository.getGuideDetailById(id) }
    }
}
