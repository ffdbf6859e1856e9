package com.app.veganbowls.model

import com.google.gson.annotations.SerializedName

/** One video of the feed. */
class Entry {
    @SerializedName("yt:videoId")
    var videoId: String = ""
    var title: String = ""
}
