/*
 * Calls the registerUser endpoint and publishes the outcome as NetworkStatus values on a LiveData.
 * Each call first posts Running. A response with body statusCode 200 then posts Success, and any
 * other status code, a 400 or any other error code posts Failed, whose message for an error body
 * comes from getErrorMessage. A 401 restarts the app at CompleteSignUp and clears the stored
 * session without posting a status. Exceptions go to checkConnectionError.
 */
package com.app.veganbowls.authentication.repository

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.api.ApiClient
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.splash.CompleteSignUp
import com.app.veganbowls.utility.SharedPrefsHelper
import com.google.gson.JsonObject

class SignUpRepository(application: Application) : BaseRepository(application) {

    /**
     * postValue is used throughout, so updates are safe to post from the coroutine's background
     * thread.
     */
    private val userModelData = MutableLiveData<NetworkStatus>()

    /**
     * Exposes the same mutable object, not a read-only copy.
     */
    val registeredUser: MutableLiveData<NetworkStatus>
        get() = userModelData

    suspend fun registerUser(map: JsonObject) {

        try {
            userModelData.postValue(NetworkStatus.Running())
            val apiInterface = ApiClient.apiClient(application)
            val result = apiInterface.registerUser(map)
            Log.e("TAG", "runApi: invoke")
            Log.e("TAG", "runApi globals : $application")

            when {
                result.isSuccessful -> {
                    val usersInfo = result.body()
                    // A 2xx response still counts as success only if the body's statusCode is 200;
                    // for example, a body with statusCode 409 posts Failed with its message.
                    if (usersInfo!!.statusCode == 200) {
                        userModelData.postValue(
                            NetworkStatus.Success(
                                usersInfo.message ?: "",
                                null,
                                usersInfo.data
                            )
                        )
                    } else {
                        Log.e("TAG", "runApi: else")
                        userModelData.postValue(
                            NetworkStatus.Failed(
                                usersInfo.message ?: ""
                            )
                        )
                    }
                }
                // No status is posted here, so the last value observers received stays Running.
                result.code() == 401 -> {
                    // Unauthorized: return to sign-up and clear the stored session
                    val myIntent = Intent(application, CompleteSignUp::class.java)
                    // NEW_TASK is required to start an activity from the application context, and
                    // CLEAR_TASK discards the existing back stack.
                    myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    application.startActivity(myIntent)
                    SharedPrefsHelper.setUserDetails(null)
                    SharedPrefsHelper.setAuthToken("")
                    SharedPrefsHelper.setIntToPref("'isSubscribe", 0)
                }
                // This branch and the else branch post the same failure, parsed from the error
                // body.
                result.code() == 400 -> {

                    userModelData.postValue(
                        NetworkStatus.Failed(getErrorMessage(result.errorBody()))
                    )
                }
                else -> {
                    userModelData.postValue(
                        NetworkStatus.Failed(getErrorMessage(result.errorBody()))

                    )
                    println("TAG authenticationFilCode")

                }
            }
        } catch (e: Exception) {
            Log.e("TAG", "runApi: catch" + e.message)
            // Passes both the exception and the LiveData to BaseRepository's checkConnectionError.
            checkConnectionError(e, userModelData)
        }

    }

}
