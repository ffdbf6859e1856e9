package com.app.veganbowls.model

class SubscriptionModel {
    var is_subscription: Int = 0

    // HomeFragment reads the property, SubscriptionActivity calls is_subscription().
    @JvmName("isSubscriptionFn")
    fun is_subscription(): Int = is_subscription
}
