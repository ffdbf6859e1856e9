package com.app.veganbowls.model

/** Only held as field types by HomeFragment. */
class VideosModelClass {
    class Item
}
