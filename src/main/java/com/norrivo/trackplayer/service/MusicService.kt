/*
 * Plays a queue of Track entries with one MediaPlayer at a time and publishes the current entry
 * and playback state on its own MediaSessionCompat. Commands arrive through the session callback
 * and go through playAt, releasePlayer and publish, which share index, player, prepared and state.
 * playAt swaps in a fresh player that prepares asynchronously, and the prepared flag holds back
 * pause, seek and the position readout until that finishes. Bound clients reach the service
 * through MusicBinder, append entries with add and build controllers from mediaSessionToken, which
 * exists from onCreate until onDestroy.
 */
package com.norrivo.trackplayer.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.norrivo.trackplayer.model.Track

/**
 * 播放服务：用 MediaPlayer 播放队列，并在自己的 MediaSessionCompat 上发布当前曲目和播放状态。
 */
class MusicService : Service() {
    companion object {
        private const val SESSION_TAG = "MusicService"
        /**
         * Sent with every published playback state, so clients see which transport commands the
         * callback accepts.
         */
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SEEK_TO or
            PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM
    }

    inner class MusicBinder : Binder() {
        fun getService(): MusicService = this@MusicService
    }

    private val binder = MusicBinder()
    private lateinit var mediaSession: MediaSessionCompat
    private val queue = mutableListOf<Track>()
    /**
     * Queue position of the current entry; -1 until something is played, so publish then finds no
     * track and only records the state.
     */
    private var index = -1
    private var player: MediaPlayer? = null
    /**
     * Set only by the prepared listener and cleared by releasePlayer, so it is true only while the
     * current player can report duration and position.
     */
    private var prepared = false
    private var state = PlaybackStateCompat.STATE_NONE

    /**
     * Null until onCreate has built the session.
     */
    var mediaSessionToken: MediaSessionCompat.Token? = null
        private set

    private val callback = object : MediaSessionCompat.Callback() {
        // Resumes a prepared player; otherwise restarts the current entry, or entry 0 when nothing
        // was played (index -1 gives maxOf(-1, 0) = 0).
        override fun onPlay() {
            if (prepared) {
                player?.start()
                publish(PlaybackStateCompat.STATE_PLAYING)
            } else {
                playAt(maxOf(index, 0))
            }
        }

        override fun onPause() {
            if (!prepared) return
            player?.pause()
            publish(PlaybackStateCompat.STATE_PAUSED)
        }

        // Keeps index, so a later play restarts the same entry from the beginning through playAt.
        override fun onStop() {
            releasePlayer()
            publish(PlaybackStateCompat.STATE_STOPPED)
        }

        // Out-of-range targets are ignored by playAt, so skipping past either end keeps the
        // current entry playing.
        override fun onSkipToNext() { playAt(index + 1) }
        override fun onSkipToPrevious() { playAt(index - 1) }
        // The id is read as a queue position, not a Track.queueId: id 1 plays the second entry.
        override fun onSkipToQueueItem(id: Long) { playAt(id.toInt()) }

        override fun onSeekTo(pos: Long) {
            if (!prepared) return
            player?.seekTo(pos.toInt())
            // Republishing the unchanged state refreshes the position that the session reports.
            publish(state)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Built here, so mediaSessionToken is set before any client binds.
        mediaSession = MediaSessionCompat(this, SESSION_TAG)
        mediaSession.setCallback(callback)
        mediaSession.isActive = true
        mediaSessionToken = mediaSession.sessionToken
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        releasePlayer()
        mediaSession.isActive = false
        mediaSession.release()
        super.onDestroy()
    }

    /**
     * A copy, so callers cannot change the queue through it.
     */
    fun getQueueSnapshot(): List<Track> = queue.toList()

    /**
     * Only appends; playback and the published session state are untouched.
     */
    fun add(tracks: List<Track>) {
        queue.addAll(tracks)
    }

    private fun playAt(i: Int) {
        // An invalid position returns before the old player is released, so current playback
        // carries on.
        val track = queue.getOrNull(i) ?: return
        releasePlayer()
        index = i
        // index is updated first, so the BUFFERING publish already describes the new entry; the
        // listener is attached before prepareAsync so it cannot miss preparation.
        player = MediaPlayer().apply {
            setOnPreparedListener {
                prepared = true
                it.start()
                publish(PlaybackStateCompat.STATE_PLAYING)
            }
            setDataSource(track.url)
            prepareAsync()
        }
        publish(PlaybackStateCompat.STATE_BUFFERING)
    }

    private fun releasePlayer() {
        player?.release()
        player = null
        prepared = false
    }

    private fun publish(newState: Int) {
        state = newState
        // The state is stored even when there is no current entry, so a later seek republishes it.
        val track = queue.getOrNull(index) ?: return
        // Unprepared players give duration -1 and position 0; the rate is 1 only while PLAYING.
        val ready = player?.takeIf { prepared }
        mediaSession.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, track.queueId.toString())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.album)
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, track.artwork)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, ready?.duration?.toLong() ?: -1L)
                .build()
        )
        mediaSession.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(newState, ready?.currentPosition?.toLong() ?: 0L,
                    if (newState == PlaybackStateCompat.STATE_PLAYING) 1f else 0f)
                .build()
        )
    }
}
