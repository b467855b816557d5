// Stand-in for Google Maps' TileOverlayOptions (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

class TileOverlayOptions {
    var tileProvider: TileProvider? = null
        private set

    fun tileProvider(tileProvider: TileProvider): TileOverlayOptions {
        this.tileProvider = tileProvider
        return this
    }
}
