// Stand-in for Google Maps' TileOverlay (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

/** A tile layer kept by its map; remove() takes it off the map. */
class TileOverlay internal constructor(private val owner: Owner, options: TileOverlayOptions) {

    internal interface Owner {
        fun onRemoved(tileOverlay: TileOverlay)
    }

    val tileProvider: TileProvider? = options.tileProvider

    fun remove() = owner.onRemoved(this)
}
