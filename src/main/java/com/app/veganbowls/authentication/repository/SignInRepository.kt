/*
 * Keeps one LiveData per kind of sign-in request and fills it through BaseRepository.handle, so
 * each screen sees Running, then Success or Failed, for its own call only. The LiveData objects
 * live as long as this repository, so an observer that arrives later still receives the last
 * status posted.
 */
package com.app.veganbowls.authentication.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus
import com.google.gson.JsonObject

class SignInRepository(application: Application) : BaseRepository(application) {
    /**
     * After a 401 on any of these calls, only Running is posted here; handle restarts at
     * CompleteSignUp instead.
     */
    val loginData = MutableLiveData<NetworkStatus>()
    val socialLoginData = MutableLiveData<NetworkStatus>()
    val guestUserData = MutableLiveData<NetworkStatus>()
    val verifyOtpData = MutableLiveData<NetworkStatus>()
    val changePasswordData = MutableLiveData<NetworkStatus>()

    suspend fun loginUser(map: JsonObject) = handle(loginData) { it.loginUser(map) }

    suspend fun socialLogin(map: JsonObject) = handle(socialLoginData) { it.socialLogin(map) }

    suspend fun guestUser(map: JsonObject) = handle(guestUserData) { it.guestUser(map) }

    suspend fun verifyOtp(map: JsonObject) = handle(verifyOtpData) { it.verifyOtp(map) }

    /** Sets a new password after a verified forgot-password code. */
    suspend fun changePassword(map: JsonObject) = handle(changePasswordData) { it.newPassword(map) }
}
