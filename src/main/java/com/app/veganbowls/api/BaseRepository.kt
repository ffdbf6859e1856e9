/*
 * Base for the screen repositories. handle runs one call against the current ApiClient service and
 * turns its outcome into NetworkStatus values posted to the caller's LiveData. The two helpers
 * turn error replies and thrown exceptions into text the user can read. postValue is used
 * throughout so that handle can run off the main thread, as the view models do on Dispatchers.IO.
 */
package com.app.veganbowls.api

import android.app.Application
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.model.BaseResponse
import com.app.veganbowls.splash.CompleteSignUp
import com.app.veganbowls.utility.SharedPrefsHelper
import com.google.gson.JsonParser
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException

open class BaseRepository(val application: Application) {

    /** The envelope's "message" of an error reply, or a generic text when there is none. */
    fun getErrorMessage(errorBody: ResponseBody?): String {
        // A null body, a reply that is not JSON or a missing "message" key all throw inside the
        // try and fall back to the generic text; an HTML error page is one example.
        return try {
            JsonParser.parseString(errorBody!!.string()).asJsonObject.get("message").asString
        } catch (e: Exception) {
            "Something went wrong, please try again"
        }
    }

    fun checkConnectionError(e: Exception, liveData: MutableLiveData<NetworkStatus>) {
        // OkHttp reports network loss and timeouts as IOException. Any other exception shows its
        // own message, or the generic text when that message is null.
        val msg = if (e is IOException) "Please check your internet connection" else e.message
        liveData.postValue(NetworkStatus.Failed(msg ?: "Something went wrong, please try again"))
    }

    /**
     * Runs one envelope request the way SignUpRepository does: Running, then Success with the payload
     * when statusCode is 200, Failed otherwise; a 401 posts nothing and restarts at CompleteSignUp with
     * the stored session cleared.
     */
    protected suspend fun <T> handle(
        liveData: MutableLiveData<NetworkStatus>,
        call: suspend (ApiInterface) -> Response<BaseResponse<T>>
    ) {
        try {
            liveData.postValue(NetworkStatus.Running())
            val result = call(ApiClient.apiClient(application))
            when {
                result.isSuccessful -> {
                    // A 2xx reply with an empty body throws here and ends in checkConnectionError
                    // instead of Success.
                    val body = result.body()!!
                    // The envelope's own statusCode decides the outcome, so a 2xx HTTP reply whose
                    // envelope holds any code other than 200 still posts Failed.
                    if (body.statusCode == 200) {
                        liveData.postValue(NetworkStatus.Success(body.message ?: "", null, body.data))
                    } else {
                        liveData.postValue(NetworkStatus.Failed(body.message ?: ""))
                    }
                }
                result.code() == 401 -> {
                    val intent = Intent(application, CompleteSignUp::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    // Started from the Application context, which requires NEW_TASK. CLEAR_TASK
                    // drops the existing screens, so back cannot return to the signed-out session.
                    application.startActivity(intent)
                    SharedPrefsHelper.setUserDetails(null)
                    SharedPrefsHelper.setAuthToken("")
                    SharedPrefsHelper.setIntToPref("'isSubscribe", 0)
                }
                else -> liveData.postValue(NetworkStatus.Failed(getErrorMessage(result.errorBody())))
            }
        } catch (e: Exception) {
            checkConnectionError(e, liveData)
        }
    }
}
