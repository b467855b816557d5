package ir.talrolor.gotracker.DataModel

/**
 * One row of the main screen's maps list. status is true for the map in use.
 */
data class MapItemModel(
    val title: String,
    val status: Boolean
)
