/*
 * Builds a distance-ordered list of mosques around a coordinate by merging three sources: live
 * results already stored in an in-memory cache under a rounded-coordinate key, a fixed built-in
 * list filtered to 35 km, and, when fewer than five entries result, five generated entries placed
 * at small offsets from the caller. Every candidate's distance is recomputed with the haversine
 * helper, then entries past 35 km are dropped, duplicate ids removed and the rest ordered with
 * MosqueDistanceComparator. getNearbyMosques only reads the cache and never writes it, while a
 * lazily built shared HTTP client and a suspend function that runs LiveOsmMosquesFetch on the IO
 * dispatcher sit alongside it.
 */
package com.dorromex.npbywpm.data.repository

import com.dorromex.npbywpm.data.model.Mosque
import java.util.concurrent.TimeUnit
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * As a singleton object, the cache map and the HTTP client exist once per process and are shared
 * by every caller.
 */
object MosqueRepository {

    private const val TAG = "MosqueRepository"

    /**
     * Static fallback dataset covering Bharat and global mosques.
     */
    private val baseMosques = listOf(
        // BHARAT: Dhubri (Assam)
        Mosque("dhubri_adabari", "Adabari Chagolchara Chariali Jama Masjid", "Adabari Pt. I / Chagolchara, Dhubri 783324", 26.0382, 89.9365, allowsJumuah = true),
        Mosque("dhubri_bidyapara", "Bidyapara Jama Masjid & Markaz", "Bidyapara, Dhubri 783324", 26.0295, 89.9482, allowsJumuah = true),
        Mosque("dhubri_tumni", "Tumni Chariali Jama Masjid", "Tumni, Dhubri District", 26.0420, 89.9150, allowsJumuah = false),
        Mosque("dhubri_botertal", "Botertal Jama Masjid", "Botertal, Dhubri District", 26.0510, 89.9120, allowsJumuah = false),
        Mosque("dhubri_tilapara", "Tilapara Jama Masjid", "Tilapara, Dhubri District", 26.0620, 89.9510, allowsJumuah = false),
        Mosque("dhubri_fokirpara", "Fokirpara Jama Masjid", "C.R. Das Road, Ward No. 7, Boro Bazar, Dhubri 783301", 26.0215, 89.9725, allowsJumuah = true),
        Mosque("dhubri_borobazar", "Dhubri Town Boro Bazar Jama Masjid", "Boro Bazar, Dhubri Town 783301", 26.0192, 89.9754, allowsJumuah = false),
        Mosque("dhubri_gauripur", "Gauripur Central Jama Masjid", "Main Road, Gauripur, Dhubri 783331", 26.0825, 89.9732, allowsJumuah = true),
        Mosque("dhubri_alomganj", "Alomganj Bazar Jama Masjid", "Alomganj, Gauripur, Dhubri 783339", 26.1150, 89.9920, allowsJumuah = false),
        Mosque("dhubri_panbari", "Historic Panbari Mosque (Rangamati)", "NH-17, Panbari, Dhubri 783334 (Oldest Mosque in Assam)", 26.0025, 90.1785, allowsJumuah = true),
        Mosque("dhubri_bilasipara", "Bilasipara Central Jama Masjid", "Main Road, Bilasipara, Dhubri 783348", 26.2341, 90.2312, allowsJumuah = true),
        Mosque("dhubri_kazipara", "Kazipara Historic Jama Masjid", "Chapar, Bilasipara East, Dhubri 783371", 26.2820, 90.4510, allowsJumuah = false),

        // BHARAT: Guwahati
        Mosque("ghy_burha", "Burha Jame Masjid", "Ambari, Guwahati, Assam 781001", 26.1865, 91.7512, allowsJumuah = true),
        Mosque("ghy_machkhowa", "Machkhowa Idgah & Jama Masjid", "Machkhowa, Guwahati, Assam 781009", 26.1754, 91.7391, allowsJumuah = true),

        // BHARAT: Major Cities
        Mosque("delhi_jama", "Jama Masjid of Delhi", "Chandni Chowk, Old Delhi 110006", 28.6507, 77.2334, allowsJumuah = true),
        Mosque("mumbai_haji_ali", "Haji Ali Dargah & Mosque", "Dargah Rd, Haji Ali, Mumbai 400026", 18.9774, 72.8090, allowsJumuah = true),
        Mosque("kolkata_nakhoda", "Nakhoda Mosque", "Rabindra Sarani, Chitpur, Kolkata 700073", 22.5802, 88.3585, allowsJumuah = true),
        Mosque("hyd_mecca", "Mecca Masjid", "Charminar, Hyderabad 500002", 17.3606, 78.4736, allowsJumuah = true),

        // INTERNATIONAL: Middle East & Global Holy Sites
        Mosque("m1", "Masjid al-Haram (The Sacred Mosque)", "Al Haram, Mecca 24231", 21.4225, 39.8262, allowsJumuah = true),
        Mosque("m2", "Al-Masjid an-Nabawi (Prophet's Mosque)", "Al Haram, Medina 42311", 24.4672, 39.6111, allowsJumuah = true),
        Mosque("m3", "Masjid Quba", "Al Hijrah Rd, Medina 42399", 24.4392, 39.6173, allowsJumuah = true),
        Mosque("m4", "Masjid al-Qiblatayn", "Al Qiblatayn, Medina 42351", 24.4842, 39.5786, allowsJumuah = true),
        Mosque("m_aqsa", "Al-Aqsa Mosque", "Old City, Jerusalem", 31.7761, 35.2358, allowsJumuah = true),
        Mosque("m5", "Sultanahmet Mosque (Blue Mosque)", "Sultan Ahmet, Fatih, Istanbul", 41.0054, 28.9768, allowsJumuah = true),
        Mosque("m6", "Hagia Sophia Grand Mosque", "Sultan Ahmet, Fatih, Istanbul", 41.0086, 28.9802, allowsJumuah = true),
        Mosque("m8", "Al-Azhar Mosque", "El-Darb El-Ahmar, Cairo Governorate", 30.0457, 31.2627, allowsJumuah = true),

        // INTERNATIONAL: Europe, America & East Asia
        Mosque("m10", "London Central Mosque & Islamic Cultural Centre", "146 Park Rd, London NW8 7RG", 51.5292, -0.1652, allowsJumuah = true),
        Mosque("m11", "East London Mosque & London Muslim Centre", "82-92 Whitechapel Rd, London E1 1JQ", 51.5186, -0.0654, allowsJumuah = true),
        Mosque("m12", "Islamic Cultural Center of New York", "1711 3rd Ave, New York, NY 10029", 40.7850, -73.9525, allowsJumuah = true),
        Mosque("m14", "National Mosque of Malaysia (Masjid Negara)", "Jalan Perdana, Tasik Perdana, Kuala Lumpur", 3.1418, 101.6917, allowsJumuah = true),
        Mosque("m_istiqlal", "Istiqlal Mosque", "Jl. Taman Wijaya Kusuma, Jakarta", -6.1702, 106.8314, allowsJumuah = true),
        Mosque("m16", "Sheikh Zayed Grand Mosque", "Al Rawdah, Abu Dhabi, UAE", 24.4128, 54.4750, allowsJumuah = true),
        Mosque("m17", "Grand Jumeirah Mosque", "Jumeirah Beach Road, Jumeirah 1, Dubai", 25.2338, 55.2656, allowsJumuah = true)
    )

    // In-memory cache of live OpenStreetMap results keyed by rounded coordinates
    internal val liveOsmCache = mutableMapOf<String, List<Mosque>>()

    // Shared OkHttpClient
    internal val httpClient by lazy {
        // Built on first access of httpClient and reused after that; a connection attempt gives up
        // after 6 seconds and a stalled read after 8.
        OkHttpClient.Builder()
            .connectTimeout(6, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Returns cached live matches, nearby static mosques and, when there are too few,
     * generated regional markers, sorted by distance.
     */
    fun getNearbyMosques(
        latitude: Double,
        longitude: Double,
        cityName: String = "",
        countryName: String = ""
    ): List<Mosque> {
        // Candidates are added in the order cached, static, generated, and that order matters
        // because distinctBy later keeps the first entry seen for each id.
        val finalMosques = mutableListOf<Mosque>()

        // 1. Pull predefined base mosques with their distance to the user
        val baseWithDist = baseMosques.map { m ->
            val dist = calculateDistance(latitude, longitude, m.latitude, m.longitude)
            // Copies each built-in entry with its distance from the caller so the 35 km filter
            // below can use it, leaving baseMosques itself unchanged.
            m.copy(distanceMeters = dist)
        }

        // 2. Check if we have a cached live OpenStreetMap search from the precise region
        val cacheKey = "${String.format(java.util.Locale.US, "%.2f", latitude)},${String.format(java.util.Locale.US, "%.2f", longitude)}"
        // Locale.US forces a dot decimal separator, so the key always holds exactly one comma
        // between its two parts whatever the device locale. Example: 26.0382, 89.9365 gives
        // "26.04,89.94", and any point that rounds to the same two decimals (about 1.1 km of
        // latitude) shares that entry; a missing key yields an empty list.
        val cached = liveOsmCache[cacheKey] ?: emptyList()

        // 3. Combine (Cached live results take priority, followed by nearby static suggestions)
        if (cached.isNotEmpty()) {
            finalMosques.addAll(cached)
        }

        // Add static ones within 35 km
        val nearbyStatic = baseWithDist.filter { it.distanceMeters <= 35000f }
        // 35000f is 35 km in meters, the same unit calculateDistance returns.
        finalMosques.addAll(nearbyStatic)

        // 4. Supplement with customized dynamic regional mosques if we have fewer than 5 results
        if (finalMosques.size < 5) {
            // A blank city or the literal "Current Location" falls back to "Local", so the names
            // read like "Local Markaz Masjid".
            val label = if (cityName.isNotBlank() && cityName != "Current Location") cityName else "Local"
            // Offsets are in degrees from the caller's own position, so these entries always lie
            // close by: near latitude 26 the first is about 450 m away and the last about 2.1 km,
            // well inside the 35 km limit applied later.
            val dynamicSuggestions = listOf(
                Mosque("dyn_1", "$label Central Jama Masjid", "Main Market Area, $label", latitude + 0.0032, longitude + 0.0028, allowsJumuah = true),
                Mosque("dyn_2", "$label Markaz Masjid", "Station Road, $label", latitude - 0.0055, longitude + 0.0041, allowsJumuah = true),
                Mosque("dyn_3", "$label Baitul Mukarram Mosque", "East Sector, $label", latitude + 0.0081, longitude - 0.0062, allowsJumuah = true),
                Mosque("dyn_4", "$label Madina Jama Masjid", "Civil Lines, $label", latitude - 0.0112, longitude - 0.0078, allowsJumuah = true),
                Mosque("dyn_5", "$label Al-Noor Islamic Center", "Ring Road, $label", latitude + 0.0152, longitude + 0.0121, allowsJumuah = true)
            )
            for (ds in dynamicSuggestions) {
                // This block only runs when at most four entries are already present, so all five
                // suggestions are appended and the size peaks at nine, below the cap of 10.
                if (finalMosques.size < 10) {
                    finalMosques.add(ds)
                } else break
            }
        }

        // 5. Final sort by lowest distance to user and filter duplicate ids
        val sortedFinal = finalMosques.map { m ->
            val dist = calculateDistance(latitude, longitude, m.latitude, m.longitude)
            // Distances are recomputed for every entry, including cached ones whose stored
            // distance may belong to another point in the same rounded cell, and the 35 km filter
            // now applies to cached entries too. Deduplication happens before sorting, so which
            // duplicate survives depends on insertion order, not on distance.
            m.copy(distanceMeters = dist)
        }.filter { it.distanceMeters <= 35000f }
            .distinctBy { it.id }
            .sortedWith(MosqueDistanceComparator())

        return sortedFinal
    }

    /**
     * Looks up live mosques near the given coordinates on the IO dispatcher.
     */
    suspend fun fetchLiveOsmMosques(latitude: Double, longitude: Double): List<Mosque> =
        withContext(Dispatchers.IO, LiveOsmMosquesFetch(latitude, longitude))

    /**
     * Haversine distance in meters.
     */
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
        // Mean earth radius in meters, which makes the returned Float a distance in meters.
        val earthRadius = 6371000.0 // meters
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        // a is the squared half-chord between the two points, running from 0 for identical points
        // to 1 for antipodal ones.
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLon / 2) * sin(dLon / 2)
        // c is the central angle in radians; the atan2 form stays accurate for very small and very
        // large separations. Example: a 1 degree latitude difference gives c ≈ 0.017453 and a
        // distance of about 111,195 m.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return (earthRadius * c).toFloat()
    }
}
