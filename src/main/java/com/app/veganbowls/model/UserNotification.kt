package com.app.veganbowls.model

/** Notification preferences of a user, each 0 (off) or 1 (on). */
data class UserNotification(
    val new_recipe: Int,
    val new_guide: Int,
    val new_products: Int,
    val general_announcements: Int
)
