package ir.talrolor.gotracker.DataModel

/**
 * One row of the main screen's tracer list. isActive tells whether the tracer's marker is shown.
 */
data class HomeTracerListModel(
    val id: Int?,
    val name: String,
    var isActive: Boolean
)
