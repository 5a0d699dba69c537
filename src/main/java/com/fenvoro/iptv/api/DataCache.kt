package com.fenvoro.iptv.api

/**
 * The catalogue of the logged-in account for the whole process; each list pair has its flag,
 * set once that pair loaded.
 */
object DataCache {
    var liveLoaded = false
    var liveCategories: List<XtreamApi.Category> = emptyList()
    var liveStreams: List<XtreamApi.LiveStream> = emptyList()

    var vodLoaded = false
    var vodCategories: List<XtreamApi.Category> = emptyList()
    var vodStreams: List<XtreamApi.VodStream> = emptyList()

    var seriesLoaded = false
    var seriesCategories: List<XtreamApi.Category> = emptyList()
    var seriesList: List<XtreamApi.SeriesInfo> = emptyList()

    fun allLoaded(): Boolean = liveLoaded && vodLoaded && seriesLoaded

    fun invalidateAll() {
        liveLoaded = false; liveCategories = emptyList(); liveStreams = emptyList()
        vodLoaded = false; vodCategories = emptyList(); vodStreams = emptyList()
        seriesLoaded = false; seriesCategories = emptyList(); seriesList = emptyList()
    }

    /**
     * Loads every pair not loaded yet. A pair that fails keeps its flag false and the others go
     * on; nothing is thrown. onStatus may be called off the main thread.
     */
    suspend fun preloadAll(username: String, password: String, onStatus: (String) -> Unit) {
        if (!liveLoaded) load("canali", onStatus) {
            liveCategories = XtreamApi.getLiveCategories(username, password)
            liveStreams = XtreamApi.getLiveStreams(username, password)
            liveLoaded = true
        }
        if (!vodLoaded) load("film", onStatus) {
            vodCategories = XtreamApi.getVodCategories(username, password)
            vodStreams = XtreamApi.getVodStreams(username, password)
            vodLoaded = true
        }
        if (!seriesLoaded) load("serie", onStatus) {
            seriesCategories = XtreamApi.getSeriesCategories(username, password)
            seriesList = XtreamApi.getSeries(username, password)
            seriesLoaded = true
        }
    }

    private suspend fun load(what: String, onStatus: (String) -> Unit, block: suspend () -> Unit) {
        onStatus("Caricamento $what...")
        try {
            block()
        } catch (e: Exception) {
            onStatus("Errore $what: ${e.message}")
        }
    }
}
