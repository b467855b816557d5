// Stand-in for Google Maps' TileProvider (com.google.android.gms.maps.model), which needs Play services.
package com.google.android.gms.maps.model

/** Where a tile overlay's tiles come from. The stand-in fetches no tiles, so getTile is left out. */
interface TileProvider
