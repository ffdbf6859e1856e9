/*
 * Follows SignInViewModel's pattern for registration: registerUser starts the repository call on
 * Dispatchers.IO in viewModelScope, and the screen observes registeredUser, a read-only view of
 * the repository's LiveData, for the statuses the repository posts.
 */
package com.app.veganbowls.authentication.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.authentication.repository.SignUpRepository
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SignUpViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = SignUpRepository(application)

    val registeredUser: LiveData<NetworkStatus> = repository.registeredUser

    fun registerUser(json: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) { repository.registerUser(json) }
    }
}
