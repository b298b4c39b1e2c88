/*
 * Exposes the player queue as a flat, read-only media tree and runs a shell media session that
 * mirrors the real player session in MusicService. On create it binds to MusicService; once
 * connected, it builds a controller on that service's session token, copies its current metadata
 * and playback state, and keeps copying later changes. Transport commands arriving on the shell
 * session are forwarded to that controller. Browse requests read a fresh queue snapshot from the
 * bound service on each load.
 */
package com.norrivo.trackplayer.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat

import com.norrivo.trackplayer.model.Track

/**
 * 媒体浏览服务。
 *
 * 作用：
 * - 提供一个只读的媒体树（根节点 + 当前队列）。
 * - 维护独立的 MediaSessionCompat，并与真正的 `MusicService` 内部 session 同步元数据/状态，
 *   同时在 onPlay/onPause/... 等回调中代理到真正的控制器。
 *
 * 依赖：MusicService 在 `MusicBinder` 中暴露 `getService()`。
 */
class KuwoMediaBrowserService : MediaBrowserServiceCompat() {
    companion object {
        private const val SESSION_TAG = "KuwoMediaBrowser"
        private const val ROOT_ID = "__ROOT__"
    }

    /**
     * Created in onCreate, so onDestroy checks isInitialized before releasing it.
     */
    private lateinit var mediaSession: MediaSessionCompat
    private var realController: MediaControllerCompat? = null
    private var bound = false
    private var musicService: MusicService? = null

    /**
     * Null metadata or state is ignored, so the shell keeps showing the last known values.
     */
    private val realCallback = object : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            if (metadata != null) mediaSession.setMetadata(metadata)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            if (state != null) mediaSession.setPlaybackState(state)
        }

        override fun onSessionDestroyed() {
            realController = null
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // A binder that is not a MusicBinder is ignored, leaving the service reference and
            // controller unset.
            val binder = service as? MusicService.MusicBinder ?: return
            val ms = binder.getService()
            musicService = ms
            bound = true

            // Without a token no controller exists, so every proxied command is silently dropped.
            val token = ms.mediaSessionToken
            if (token != null) {
                realController = MediaControllerCompat(this@KuwoMediaBrowserService, token).also { c ->
                    c.registerCallback(realCallback)
                    // The callback only reports later changes, so the current values are copied
                    // once here.
                    c.metadata?.let { this@KuwoMediaBrowserService.mediaSession.setMetadata(it) }
                    c.playbackState?.let { this@KuwoMediaBrowserService.mediaSession.setPlaybackState(it) }
                }
            }
            // 连接后通知根节点刷新
            notifyChildrenChanged(ROOT_ID)
        }

        // Clearing these turns proxied commands into no-ops and makes the tree load as empty.
        override fun onServiceDisconnected(name: ComponentName?) {
            bound = false
            musicService = null
            realController = null
        }
    }

    /**
     * Each command goes to the real session's transport controls and is dropped while no
     * controller exists.
     */
    private val proxyCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() { realController?.transportControls?.play() }
        override fun onPause() { realController?.transportControls?.pause() }
        override fun onStop() { realController?.transportControls?.stop() }
        override fun onSkipToNext() { realController?.transportControls?.skipToNext() }
        override fun onSkipToPrevious() { realController?.transportControls?.skipToPrevious() }
        override fun onSeekTo(pos: Long) { realController?.transportControls?.seekTo(pos) }

        override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) {
            // 将选择的 queueId 映射为索引，代理到 skipToQueueItem
            val idx = musicService?.getQueueSnapshot()?.indexOfFirst { it.queueId.toString() == mediaId } ?: -1
            // Example: queue ids 7, 9, 12 and mediaId "9" give idx 1, so skipToQueueItem(1); no
            // match or no service gives -1 and nothing happens.
            if (idx >= 0) {
                realController?.transportControls?.skipToQueueItem(idx.toLong())
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSessionCompat(this, SESSION_TAG)
        mediaSession.setCallback(proxyCallback)
        // 外壳的 session 为不活跃（进度/状态由真实 session 同步提供）
        mediaSession.isActive = false
        // Publishing this token makes browser clients connect to the shell session rather than the
        // real one.
        sessionToken = mediaSession.sessionToken

        // 绑定真实服务以同步状态
        val intent = Intent(this, MusicService::class.java)
        // BIND_AUTO_CREATE starts MusicService if it is not running; the connection arrives later,
        // asynchronously.
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        if (bound) {
            try { unbindService(connection) } catch (_: Exception) {}
            bound = false
        }
        // Unregistered before the reference is dropped so the real session stops calling into a
        // destroyed service.
        realController?.unregisterCallback(realCallback)
        realController = null
        musicService = null
        if (::mediaSession.isInitialized) {
            mediaSession.isActive = false
            mediaSession.release()
        }
        super.onDestroy()
    }

    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot {
        // 即使暂时取不到队列，也返回根
        return BrowserRoot(ROOT_ID, null)
    }

    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
    // Only the root has children; any other id gets a null result.
    if (parentId != ROOT_ID) {
            result.sendResult(null)
            return
        }
        // Before the binding completes musicService is null, so this yields an empty queue.
        val queue = musicService?.getQueueSnapshot().orEmpty()
        if (queue.isEmpty()) {
            // 队列为空时返回空列表
            result.sendResult(mutableListOf())
            return
        }
        val items = queue.map { track: Track ->
            val builder = MediaDescriptionCompat.Builder()
                .setMediaId(track.queueId.toString())
                .setTitle(track.title)
                .setSubtitle(track.artist)
                .setDescription(track.album)
            // A URI parse failure leaves the item without an icon instead of failing the whole
            // load.
            track.artwork?.let { art ->
                try {
                    builder.setIconUri(Uri.parse(art.toString()))
                } catch (_: Exception) {}
            }
            // Every item is playable only, never browsable, so the tree is one level deep.
            MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        }
        result.sendResult(items.toMutableList())
    }
}
