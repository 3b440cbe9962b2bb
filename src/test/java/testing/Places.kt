package testing

import android.location.Address
import android.location.Geocoder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/**
 * The phone's geocoder knowing a few places (Robolectric's own keeps its answers per Geocoder,
 * while the AMap stand-in makes one per lookup, and lets a name search time out): reverse
 * geocoding gives the nearest place, a name search the places whose name holds the words.
 */
@Implements(Geocoder::class)
class Places {
    class Place(val name: String, val latitude: Double, val longitude: Double, val city: String, val province: String, val country: String)

    companion object {
        val known = mutableListOf<Place>()
    }

    private fun address(p: Place) = Address(Locale.ENGLISH).apply {
        featureName = p.name
        locality = p.city
        adminArea = p.province
        countryName = p.country
        latitude = p.latitude
        longitude = p.longitude
    }

    @Implementation
    protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        known.sortedBy { Math.hypot(it.latitude - latitude, it.longitude - longitude) }.take(maxResults).map(::address)

    @Implementation
    protected fun getFromLocationName(locationName: String, maxResults: Int): List<Address> =
        known.filter { it.name.contains(locationName.trim(), ignoreCase = true) }.take(maxResults).map(::address)
}
