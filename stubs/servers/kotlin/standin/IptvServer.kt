/*
 * Stand-in for the IPTV server (an Xtream-Codes style server), which can't be had here. It listens
 * on this machine on the port the app names (2805: stream.example, login.example,
 * iptv-server.example) and computes every answer from the catalogue in stubs/servers/data/
 * catalogue.json and the request: player_api.php (the login and the catalogue actions) and the
 * stream paths /live, /movie and /series, which serve the item's media file.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList

object IptvServer {
    const val PORT = 2805
    const val WRONG_CREDENTIALS = "Utente o password errati"

    private var server: HttpServer? = null

    /** The catalogue as read from the data file at start. */
    lateinit var catalogue: JsonObject
        private set

    /** Every request since the start: the player API action ("login" for none) or the stream path. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    @Synchronized
    fun start() {
        if (server == null) server = listen(PORT, ::handle)
        catalogue = readJson("catalogue.json")
        requests.clear()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.path
        if (path == "/player_api.php") {
            val q = ex.params()
            requests.add(q["action"] ?: "login")
            return playerApi(ex, q)
        }
        requests.add(path)
        val parts = path.trim('/').split('/')
        if (parts.size == 4 && parts[0] in setOf("live", "movie", "series")) {
            // The extension in the URL is dropped and the item's whole media file goes out as it
            // is, so a .ts and an .m3u8 request get the same bytes, whereas a real IPTV server
            // streams in the container that was asked for.
            val item = if (account(parts[1], parts[2]) == null) null else mediaOf(parts[0], parts[3].substringBefore('.'))
            return ex.sendFile(item, if (item?.endsWith(".wav") == true) "audio/wav" else "application/octet-stream")
        }
        ex.send(404, "text/plain", "not found".toByteArray())
    }

    /**
     * Only the username and password are matched, so an account's status or expiry never denies it
     * here, unlike a real IPTV server of this kind, which refuses expired or disabled accounts.
     */
    private fun account(username: String?, password: String?): JsonObject? =
        catalogue.getAsJsonArray("accounts").map { it.asJsonObject }
            .find { it.str("username") == username && it.str("password") == password }

    private fun playerApi(ex: HttpExchange, q: Map<String, String>) {
        val acc = account(q["username"], q["password"])
        val action = q["action"]
        if (acc == null) {
            val denied = JsonObject().apply { add("user_info", obj("auth" to 0, "status" to WRONG_CREDENTIALS)) }
            return ex.sendJson(if (action == null) 200 else 401, denied)
        }
        val live = catalogue.getAsJsonObject("live")
        val movies = catalogue.getAsJsonObject("movies")
        val series = catalogue.getAsJsonObject("series")
        val answer: JsonElement? = when (action) {
            null -> login(acc)
            "get_live_categories" -> categories(live)
            "get_live_streams" -> byCategory(live.getAsJsonArray("channels"), q["category_id"]).mapIndexed(::liveStream).toJsonArray()
            "get_short_epg" -> find(live.getAsJsonArray("channels"), "stream_id", q["stream_id"])?.let(::shortEpg)
            "get_vod_categories" -> categories(movies)
            "get_vod_streams" -> byCategory(movies.getAsJsonArray("streams"), q["category_id"]).mapIndexed(::vodStream).toJsonArray()
            "get_vod_info" -> find(movies.getAsJsonArray("streams"), "stream_id", q["vod_id"])?.let(::vodInfo)
            "get_series_categories" -> categories(series)
            "get_series" -> byCategory(series.getAsJsonArray("shows"), q["category_id"]).mapIndexed(::seriesItem).toJsonArray()
            "get_series_info" -> find(series.getAsJsonArray("shows"), "series_id", q["series_id"])?.let(::seriesInfo)
            else -> JsonArray()
        }
        if (answer == null) ex.sendJson(404, JsonObject()) else ex.sendJson(200, answer)
    }

    private fun login(acc: JsonObject): JsonObject {
        val user = acc.deepCopy().apply {
            addProperty("auth", 1)
            add("allowed_output_formats", JsonArray().apply { add("m3u8"); add("ts") })
        }
        val server = catalogue.getAsJsonObject("server").deepCopy().apply {
            addProperty("timestamp_now", System.currentTimeMillis() / 1000)
        }
        return JsonObject().apply { add("user_info", user); add("server_info", server) }
    }

    private fun categories(section: JsonObject): JsonArray = section.getAsJsonArray("categories").map { c ->
        c.asJsonObject.deepCopy().apply { if (!has("parent_id")) addProperty("parent_id", 0) }
    }.toJsonArray()

    private fun byCategory(items: JsonArray, categoryId: String?): List<JsonObject> =
        items.map { it.asJsonObject }.filter { categoryId.isNullOrEmpty() || it.str("category_id") == categoryId }

    private fun find(items: JsonArray, key: String, id: String?): JsonObject? =
        items.map { it.asJsonObject }.find { it.str(key) == id }

    private fun liveStream(i: Int, c: JsonObject) = obj(
        "num" to i + 1, "name" to c.str("name"), "stream_type" to "live", "stream_id" to c.get("stream_id").asInt,
        "stream_icon" to c.str("stream_icon"), "epg_channel_id" to c.str("epg_channel_id"),
        "category_id" to c.str("category_id"), "tv_archive" to (c.get("tv_archive")?.asInt ?: 0),
        "direct_source" to "", "tv_archive_duration" to (c.get("tv_archive_duration")?.asInt ?: 0),
    )

    /**
     * The channel's programmes are laid end to end from the start of the previous hour (UTC), so
     * the guide always covers now; titles and descriptions go out base64-encoded.
     */
    private fun shortEpg(c: JsonObject): JsonObject {
        val fmt = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val now = System.currentTimeMillis() / 1000
        // The times come from the clock at each request, not from guide data as on a real server.
        // For example, at 10:20 UTC the first programme starts at 09:00, and programmes of 60 and
        // 30 minutes end at 10:00 and 10:30, so only the second is marked now_playing.
        var start = now - now % 3600 - 3600
        val b64 = Base64.getEncoder()
        val listings = c.getAsJsonArray("epg").mapIndexed { i, p ->
            val e = p.asJsonObject
            val end = start + e.get("minutes").asLong * 60
            obj(
                "id" to "${c.str("stream_id")}${i + 1}", "epg_id" to c.str("epg_channel_id"),
                "title" to b64.encodeToString(e.str("title")!!.toByteArray()),
                "description" to b64.encodeToString((e.str("description") ?: "").toByteArray()),
                "start" to fmt.format(Date(start * 1000)), "end" to fmt.format(Date(end * 1000)),
                "start_timestamp" to start.toString(), "stop_timestamp" to end.toString(),
                "now_playing" to if (now in start until end) 1 else 0,
            ).also { start = end }
        }
        return JsonObject().apply { add("epg_listings", listings.toJsonArray()) }
    }

    private fun vodStream(i: Int, m: JsonObject) = obj(
        "num" to i + 1, "name" to m.str("name"), "stream_type" to "movie", "stream_id" to m.get("stream_id").asInt,
        "stream_icon" to m.str("stream_icon"), "rating" to m.str("rating"), "category_id" to m.str("category_id"),
        "container_extension" to m.str("container_extension"), "direct_source" to "",
    )

    /** A movie without info in the catalogue gets none: the request fails. */
    private fun vodInfo(m: JsonObject): JsonObject? {
        val info = (m.getAsJsonObject("info") ?: return null).deepCopy().apply {
            addProperty("movie_image", m.str("stream_icon"))
            addProperty("rating", m.str("rating"))
            addProperty("duration", hms(get("duration_secs")?.asInt ?: 0))
        }
        val data = obj(
            "stream_id" to m.get("stream_id").asInt, "name" to m.str("name"),
            "category_id" to m.str("category_id"), "container_extension" to m.str("container_extension"),
        )
        return JsonObject().apply { add("info", info); add("movie_data", data) }
    }

    private val showFields = listOf("name", "cover", "plot", "cast", "director", "genre", "releaseDate", "rating", "category_id")

    private fun seriesItem(i: Int, s: JsonObject) = JsonObject().apply {
        addProperty("num", i + 1)
        addProperty("series_id", s.get("series_id").asInt)
        showFields.forEach { addProperty(it, s.str(it)) }
    }

    private fun seriesInfo(s: JsonObject): JsonObject {
        val seasons = JsonArray()
        val episodes = JsonObject()
        s.getAsJsonArray("seasons").forEach { se ->
            val season = se.asJsonObject
            val number = season.get("season_number").asInt
            val eps = season.getAsJsonArray("episodes").map { it.asJsonObject }
            seasons.add(obj(
                "id" to number, "season_number" to number, "name" to season.str("name"),
                "overview" to season.str("overview"), "air_date" to season.str("air_date"),
                "episode_count" to eps.size, "cover" to s.str("cover"), "cover_big" to s.str("cover"),
            ))
            episodes.add(number.toString(), eps.map { e ->
                obj(
                    "id" to e.str("id"), "episode_num" to e.get("episode_num").asInt, "title" to e.str("title"),
                    "container_extension" to e.str("container_extension"), "season" to number, "direct_source" to "",
                ).apply {
                    add("info", obj(
                        "movie_image" to s.str("cover"), "plot" to e.str("plot"), "releasedate" to e.str("releasedate"),
                        "duration_secs" to (e.get("duration_secs")?.asInt ?: 0), "duration" to hms(e.get("duration_secs")?.asInt ?: 0),
                    ))
                }
            }.toJsonArray())
        }
        val info = JsonObject().apply {
            showFields.forEach { addProperty(it, s.str(it)) }
            add("backdrop_path", JsonArray().apply { s.str("cover")?.let { add(it) } })
        }
        return JsonObject().apply { add("seasons", seasons); add("info", info); add("episodes", episodes) }
    }

    /** The media file of a live channel, movie or episode, by its id. */
    private fun mediaOf(kind: String, id: String): String? = when (kind) {
        "live" -> find(catalogue.getAsJsonObject("live").getAsJsonArray("channels"), "stream_id", id)
        "movie" -> find(catalogue.getAsJsonObject("movies").getAsJsonArray("streams"), "stream_id", id)
        else -> catalogue.getAsJsonObject("series").getAsJsonArray("shows")
            .flatMap { it.asJsonObject.getAsJsonArray("seasons") }
            .flatMap { it.asJsonObject.getAsJsonArray("episodes") }
            .map { it.asJsonObject }.find { it.str("id") == id }
    }?.str("media")

    private fun hms(secs: Int) = String.format(Locale.ROOT, "%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60)
}

internal fun JsonObject.str(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

internal fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
    pairs.forEach { (k, v) ->
        when (v) {
            null -> add(k, com.google.gson.JsonNull.INSTANCE)
            is Number -> addProperty(k, v)
            is Boolean -> addProperty(k, v)
            is JsonElement -> add(k, v)
            else -> addProperty(k, v.toString())
        }
    }
}

internal fun List<JsonElement>.toJsonArray() = JsonArray().also { a -> forEach { a.add(it) } }
