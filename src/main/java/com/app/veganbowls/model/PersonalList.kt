package com.app.veganbowls.model

/** A personal (custom) item of the shopping list. */
class PersonalList {
    var user_ingredient_id: String = ""
    var ingredient_name: String = ""
    var isChecked: Boolean = false
}
