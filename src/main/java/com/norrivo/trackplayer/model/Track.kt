package com.norrivo.trackplayer.model

/** One entry of the player's queue; [queueId] is unique per entry, [artwork] an image URI. */
data class Track(
    val queueId: Long,
    val url: String,
    val title: String? = null,
    val artist: String? = null,
    val album: String? = null,
    val artwork: String? = null
)
