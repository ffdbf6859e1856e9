/*
 * Serializable so that GuideFragment can carry a list of guides in a Bundle. is_premium 1 locks
 * the guide for non-subscribers.
 */
package com.app.veganbowls.model

import java.io.Serializable

class GuideData : Serializable {
    var guides_id: String = ""
    var guides_title: String = ""
    var guides_subtitle: String = ""
    var guides_photo: String = ""
    /** HTML text. */
    var guides_text: String = ""
    var is_premium: Int = 0
}
