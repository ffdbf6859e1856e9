package com.app.veganbowls.model

/** The video feed (Atom XML) after XmlToJson: {"feed": {"entry": [...]}}. */
class VideoListModel {
    var feed: Feed = Feed()
}

class Feed {
    var entry: ArrayList<Entry> = ArrayList()
}
