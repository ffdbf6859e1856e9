/*
 * Gives the sign-in screens read-only LiveData views of SignInRepository's results and starts each
 * request in viewModelScope on Dispatchers.IO, so a running request is cancelled when the
 * ViewModel is cleared. Two results are exposed as properties and three through functions that
 * share their names with the request overloads: the form without arguments observes, and the
 * JsonObject form sends.
 */
package com.app.veganbowls.authentication.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.repository.SignInRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SignInViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = SignInRepository(application)

    val loginUser: LiveData<NetworkStatus> = repository.loginData
    val guestUser: LiveData<NetworkStatus> = repository.guestUserData

    fun socialLoginData(): LiveData<NetworkStatus> = repository.socialLoginData

    fun verifyOtp(): LiveData<NetworkStatus> = repository.verifyOtpData

    fun changePassword(): LiveData<NetworkStatus> = repository.changePasswordData

    fun loginUser(json: JsonObject) {
        // Each call launches a new coroutine, so two quick taps send two requests that post into
        // the same LiveData.
        viewModelScope.launch(Dispatchers.IO) { repository.loginUser(json) }
    }

    fun socialLogin(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.socialLogin(json) }
    }

    fun guestUserData(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.guestUser(json) }
    }

    fun verifyOtp(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.verifyOtp(json) }
    }

    fun changePassword(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.changePassword(json) }
    }
}
