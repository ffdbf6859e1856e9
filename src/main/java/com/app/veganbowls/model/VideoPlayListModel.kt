package com.app.veganbowls.model

/** Only held as a field type by HomeFragment. */
class VideoPlayListModel
