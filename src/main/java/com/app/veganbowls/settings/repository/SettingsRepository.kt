/*
 * Wraps each account and settings endpoint in a suspend function that passes BaseRepository.handle
 * the LiveData for that endpoint and a lambda that makes the call. Several functions call
 * endpoints under other names, so search by the lambda, not by the function name.
 */
package com.app.veganbowls.settings.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus
import com.google.gson.JsonObject

class SettingsRepository(application: Application) : BaseRepository(application) {
    val sendMailData = MutableLiveData<NetworkStatus>()
    val changeMailData = MutableLiveData<NetworkStatus>()
    val resetPasswordData = MutableLiveData<NetworkStatus>()
    val deleteUserData = MutableLiveData<NetworkStatus>()
    val unitPreferenceData = MutableLiveData<NetworkStatus>()
    val notificationPreferenceData = MutableLiveData<NetworkStatus>()
    val signOutData = MutableLiveData<NetworkStatus>()
    val faqData = MutableLiveData<NetworkStatus>()
    val guideDetailData = MutableLiveData<NetworkStatus>()

    suspend fun sendMail(map: JsonObject) = handle(sendMailData) { it.sendMail(map) }

    /**
     * Calls changeEmail on the service, though the function is named changeMail.
     */
    suspend fun changeMail(map: JsonObject) = handle(changeMailData) { it.changeEmail(map) }

    /** Changes the password of the signed-in user (current password checked). */
    suspend fun resetPassword(map: JsonObject) = handle(resetPasswordData) { it.changePassword(map) }

    suspend fun deleteUser(map: JsonObject) = handle(deleteUserData) { it.deleteUser(map) }

    /**
     * Calls setUnitPreference, and its status goes to unitPreferenceData.
     */
    suspend fun updateUnitPreference(map: JsonObject) = handle(unitPreferenceData) { it.setUnitPreference(map) }

    suspend fun setNotificationPreference(map: JsonObject) =
        handle(notificationPreferenceData) { it.setNotificationPreference(map) }

    /**
     * Sign-out goes through the logout endpoint.
     */
    suspend fun signOutUser(map: JsonObject) = handle(signOutData) { it.logout(map) }

    suspend fun getFaqList() = handle(faqData) { it.getFaqList() }

    /**
     * Takes a plain id instead of a JsonObject body; the only other function here without a body
     * is getFaqList, which takes nothing.
     */
    suspend fun getGuideDetailById(id: String) = handle(guideDetailData) { it.getGuideDetail(id) }
}
