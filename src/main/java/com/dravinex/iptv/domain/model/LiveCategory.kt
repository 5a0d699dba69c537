package com.dravinex.iptv.domain.model

// ───────────────────────────── Live TV ─────────────────────────────────────

data class LiveCategory(
    val categoryId: String,
    val categoryName: String,
    val parentId: Int?,
)
