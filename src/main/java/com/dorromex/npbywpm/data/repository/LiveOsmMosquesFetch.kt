/*
 * Finds mosques near a point by querying OpenStreetMap's Overpass API and turning the returned
 * JSON elements into Mosque objects sorted by distance. MosqueRepository supplies the shared HTTP
 * client, the distance function and a cache, liveOsmCache, keyed by the rounded coordinates. A
 * cache hit returns without any network call. Otherwise each endpoint is queried in turn, and
 * errors are logged before moving on. Only a non-empty result is cached and returned; if every
 * endpoint fails or yields nothing, the result is an empty list.
 */
package com.dorromex.npbywpm.data.repository

import android.util.Log
import com.dorromex.npbywpm.data.model.Mosque
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder
import java.util.Locale

/**
 * Implements a suspend function type, so an instance is called directly with a CoroutineScope to
 * run the lookup.
 */
internal class LiveOsmMosquesFetch(
    private val latitude: Double,
    private val longitude: Double
) : suspend (CoroutineScope) -> List<Mosque> {

    override suspend fun invoke(scope: CoroutineScope): List<Mosque> {
        // Asks for nodes and ways tagged as Muslim places of worship within 15000 metres of the
        // point, with a 10-second server timeout and at most 30 results; "out center" gives ways a
        // center point.
        val overpassQuery =
            "[out:json][timeout:10];(node[\"amenity\"=\"place_of_worship\"][\"religion\"=\"muslim\"](around:15000,$latitude,$longitude);way[\"amenity\"=\"place_of_worship\"][\"religion\"=\"muslim\"](around:15000,$latitude,$longitude););out center 30;"

        // Rounds both coordinates to two decimals, so 24.8607, 67.0011 gives the key
        // "24.86,67.00". Locale.US keeps a dot as the decimal separator whatever the device
        // locale.
        val coordStr = String.format(Locale.US, "%.2f", latitude) + "," + String.format(
            Locale.US,
            "%.2f",
            longitude
        )
        // Nearby points that round to the same key share one cached list.
        MosqueRepository.liveOsmCache[coordStr]?.let {
            return it
        }

        // Each mirror is tried in turn until one yields at least one mosque
        val mirrors = System.getProperty("npbywpm.overpass.url")?.let { listOf(it) } ?: listOf(
            "https://overpass-api.de/api/interpreter",
            "https://lz4.overpass-api.de/api/interpreter",
            "https://overpass.kumi.systems/api/interpreter"
        )

        for (mirror in mirrors) {
            try {
                // The whole query travels URL-encoded in the data parameter of a GET request.
                val encodedQuery = URLEncoder.encode(overpassQuery, "UTF-8")
                val url = "$mirror?data=$encodedQuery"

                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", "NamazPro/1.0 (Android; contact@developer.example)")
                    .build()

                // execute() blocks the calling thread until the endpoint answers.
                val response = MosqueRepository.httpClient.newCall(request).execute()
                if (
                    response.isSuccessful
                    ) {
                    // A missing body or a missing elements array moves on to the next endpoint.
                    val responseBody = response.body?.string() ?: continue
                    val json = JSONObject(responseBody)
                    val elements = json.optJSONArray("elements") ?: continue

                    val mosques = mutableListOf<Mosque>()
                    for (i in 0 until elements.length()) {
                        val element = elements.getJSONObject(i)
                        val osmId = element.optString("id", "osm_$i")
                        val tags = element.optJSONObject("tags") ?: JSONObject()

                        val name = tags.optString("name")
                            .ifBlank { tags.optString("name:en").ifBlank { "Masjid / Mosque" } }
                        // Nodes carry lat and lon directly, while ways report them inside the
                        // center object; an element with neither falls through to 0.0.
                        val elemLat = when {
                            element.has("lat") -> element.getDouble("lat")
                            element.optJSONObject("center") != null -> element.getJSONObject("center")
                                .optDouble("lat")
                            else -> 0.0
                        }
                        val elemLon = when {
                            element.has("lon") -> element.getDouble("lon")
                            element.optJSONObject("center") != null -> element.getJSONObject("center")
                                .optDouble("lon")
                            else -> 0.0
                        }

                        // Elements without usable coordinates are skipped
                        if (elemLat == 0.0 || elemLon == 0.0) continue

                        val street = tags.optString("addr:street")
                        val suburb = tags.optString("addr:suburb")
                        val city = tags.optString("addr:city")

                        // Joins only the non-blank parts, for example "Main St, Old Town". If all
                        // three are blank, it shows the coordinates to four decimals.
                        val address = listOf(street, suburb, city)
                            .filter { it.isNotBlank() }
                            .joinToString(", ")
                            .ifBlank { "Coordinates: ${"%.4f".format(Locale.US, elemLat)}, ${"%.4f".format(Locale.US, elemLon)}" }

                        val distance = MosqueRepository.calculateDistance(latitude, longitude, elemLat, elemLon)
                        val isFemaleFriendly = tags.optString("female").equals("yes", ignoreCase = true)
                        // Any non-blank parking tag but "no" counts as parking.
                        val hasParking = tags.optString("parking").let { it.isNotBlank() && !it.equals("no", ignoreCase = true) }

                        mosques.add(
                            Mosque(
                                id = "osm_$osmId",
                                name = name,
                                address = address,
                                latitude = elemLat,
                                longitude = elemLon,
                                distanceMeters = distance,
                                hasWomenSection = isFemaleFriendly,
                                hasParking = hasParking,
                                phone = tags.optString("phone").ifBlank { null },
                            )
                        )
                    }
                    // An empty list is neither cached nor returned, so the loop tries the next
                    // endpoint.
                    if (mosques.isNotEmpty()) {
                        val sortedMosques = mosques.sortedWith(
                            MosqueDistanceComparator()
                        )
                        MosqueRepository.liveOsmCache[coordStr] = sortedMosques
                        return sortedMosques
                    }
                } else {
                    response.close()
                }
            } catch (e: Exception) {
                Log.w("MosqueRepository", "Overpass query failed on $mirror: ${e.message}")
            }
        }
        // Nothing is cached on this path, so a later call with the same coordinates queries the
        // network again.
        return emptyList()
    }
}
