package com.app.veganbowls.api

/**
 * State of one request, posted to the LiveData the screens observe: Running first, then Success or Failed.
 * SuccessRaw carries a raw (non-envelope) text reply, the video feed XML.
 */
abstract class NetworkStatus {
    class Success(val msg: String, val extra: Any?, val data: Any?) : NetworkStatus()
    class SuccessRaw(val data: String) : NetworkStatus()
    class Failed(val msg: String) : NetworkStatus()
    object Running : NetworkStatus() {
        operator fun invoke() = this
    }

    object Loading : NetworkStatus()
}
