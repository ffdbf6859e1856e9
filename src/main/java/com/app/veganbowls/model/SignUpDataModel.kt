package com.app.veganbowls.model

/**
 * The signed-in (or guest) user, as the user endpoints return it and as SharedPrefsHelper stores it.
 * user_login_type: 1 email/password, 2 Google, 0 guest.
 */
data class SignUpDataModel(
    val user_id: String,
    val email: String,
    val unit_preference: Int,
    val user_role: Int,
    val device_model: String?,
    val os_version: String?,
    val build_version: String?,
    val device_token: String?,
    val platform_type: Int,
    val access_token: String,
    val google_client_id: String?,
    val apple_client_id: String?,
    val is_guest: Int,
    val userNotificationPreference: UserNotification,
    val user_login_type: Int
) {
    // Some screens read is_guest as a property, others call is_guest().
    @JvmName("isGuestFn")
    fun is_guest(): Int = is_guest
}
