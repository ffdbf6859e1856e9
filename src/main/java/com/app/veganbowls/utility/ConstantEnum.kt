package com.app.veganbowls.utility

object ConstantEnum {
    /** The unit_preference values the server and the "Unit" preference hold. */
    enum class UnitPreference(val id: Int) { Imperial(1), Metric(2) }

    /** How the shopping list is grouped. */
    enum class SortedBy(val id: Int) { Aisle(1), Recipe(2) }
}
