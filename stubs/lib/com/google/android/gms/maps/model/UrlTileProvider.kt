// Stand-in for Google Maps' UrlTileProvider (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

import java.net.URL

/** Tiles of width x height pixels found at the URL getTileUrl gives; the stand-in loads none of them. */
abstract class UrlTileProvider(width: Int, height: Int) : TileProvider {
    abstract fun getTileUrl(x: Int, y: Int, zoom: Int): URL?
}
