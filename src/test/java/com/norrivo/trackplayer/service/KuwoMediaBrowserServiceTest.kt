/*
 * Tests under Robolectric a media browser service that lists MusicService's queue to browsing
 * clients, forwards transport commands from its own session to MusicService and mirrors
 * MusicService's state and metadata until it is destroyed. setUp gives every track URL a 60-second
 * media entry, creates MusicService and makes binding to it return its binder; startBrowser does
 * the same for KuwoMediaBrowserService. Private fields are read by reflection through field, and
 * actAsSystem makes commands sent to a session token reach that session's callback. Each step that
 * posts work to the main looper is followed by idle before asserting.
 */
package com.norrivo.trackplayer.service

import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.media.session.ISessionController
import android.media.session.MediaSession
import android.os.Looper
import android.os.Process
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import com.norrivo.trackplayer.model.Track
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class KuwoMediaBrowserServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tracks = listOf(
        Track(11, "http://media.test/1.mp3", "One", "Ann", "First", "http://media.test/1.png"),
        Track(12, "http://media.test/2.mp3", "Two", "Bob", "Second", "http://media.test/2.png")
    )
    private lateinit var music: MusicService

    /** MusicService is created, and bound, as Android would; its session answers controllers. */
    @Before
    fun setUp() {
        // Robolectric's MediaPlayer prepares only registered data sources; each gets a 60 000 ms
        // duration and a 0 ms preparation delay, so one idle finishes preparation.
        tracks.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.url), ShadowMediaPlayer.MediaInfo(60_000, 0)) }
        // Created but not bound here; binding is answered by the registration below.
        music = Robolectric.buildService(MusicService::class.java).create().get()
        actAsSystem(field(music, "mediaSession"))
        val component = ComponentName(app, MusicService::class.java)
        // A bindService with an equal intent is answered with this instance's binder, so the
        // browser service reaches this very MusicService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, MusicService::class.java), component, music.onBind(null))
    }

    @Test
    fun clientBrowsesRootAndQueue() {
        // The browser must be registered for binding before the client connects.
        startBrowser()
        val client = connect()
        assertEquals("__ROOT__", client.root)
        // An empty queue still loads, as an empty list rather than an error; an unknown parent id
        // fails and children gives null.
        assertEquals(emptyList<MediaBrowserCompat.MediaItem>(), children(client, "__ROOT__"))
        assertNull(children(client, "elsewhere"))

        music.add(tracks)
        val items = children(client, "__ROOT__")!!
        // Expected mapping per entry: queueId as media id, title, artist as subtitle, album as
        // description, artwork as icon URI, and playable.
        assertEquals(tracks.map { listOf(it.queueId.toString(), it.title, it.artist, it.album, it.artwork, true) },
            items.map { listOf(it.mediaId, it.description.title, it.description.subtitle, it.description.description,
                it.description.iconUri.toString(), it.isPlayable) })
    }

    @Test
    fun commandsOnBrowserSessionDriveThePlayer() {
        music.add(tracks)
        // Commands go to the browser service's session, not MusicService's, so they must be
        // forwarded to reach the player.
        val controls = MediaControllerCompat(app, startBrowser().get().sessionToken!!).transportControls

        controls.play()
        idle()
        assertPlaying(tracks[0], true)
        controls.skipToNext()
        idle()
        assertPlaying(tracks[1], true)
        // Pause and seek are both sent before one idle; the seek lands on the paused second entry
        // at 5 000 ms.
        controls.pause()
        controls.seekTo(5_000)
        idle()
        assertPlaying(tracks[1], false)
        assertEquals(5_000, player().currentPosition)
        // "11" is the first track's queueId, so the browser is expected to find the entry by
        // queueId and play it.
        controls.playFromMediaId("11", null)
        idle()
        assertPlaying(tracks[0], true)
    }

    @Test
    fun browserSessionMirrorsThePlayerAndLetsGoOnDestroy() {
        music.add(tracks)
        val musicControls = MediaControllerCompat(app, music.mediaSessionToken!!).transportControls
        musicControls.play()
        idle()
        // Started after MusicService is already playing, so the mirror must pick up the existing
        // state when it starts.
        val browserService = startBrowser()
        val mirror = MediaControllerCompat(app, browserService.get().sessionToken!!)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, mirror.playbackState.state)

        musicControls.pause()
        idle()
        assertEquals(PlaybackStateCompat.STATE_PAUSED, mirror.playbackState.state)

        // Robolectric does not pass metadata changes to controller callbacks by itself: the
        // current metadata is read from MusicService's session internals and fired on the
        // browser's controller.
        val real: MediaControllerCompat = field(browserService.get(), "realController")
        val metadata: MediaMetadataCompat = field(field(field(music, "mediaSession"), "mImpl"), "mMetadata")
        shadowOf(real.mediaController as android.media.session.MediaController)
            .executeOnMetadataChanged(metadata.mediaMetadata as android.media.MediaMetadata)
        idle()
        val mirrored: MediaMetadataCompat = field(field(field(browserService.get(), "mediaSession"), "mImpl"), "mMetadata")
        assertEquals("11", mirrored.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))

        // On destroy the browser is expected to unbind once, drop its controller callbacks and
        // deactivate its session.
        browserService.destroy()
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertTrue(shadowOf(real.mediaController as android.media.session.MediaController).callbacks.isEmpty())
        assertFalse(field<MediaSessionCompat>(browserService.get(), "mediaSession").isActive)
    }

    /**
     * Returns the controller so a test can destroy the service later.
     */
    private fun startBrowser(): ServiceController<KuwoMediaBrowserService> {
        val controller = Robolectric.buildService(KuwoMediaBrowserService::class.java).create()
        actAsSystem(field(controller.get(), "mediaSession"))
        val component = ComponentName(app, KuwoMediaBrowserService::class.java)
        // MediaBrowserCompat binds with this action and the component, so the registration must
        // use the same intent.
        val intent = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, controller.get().onBind(intent))
        // Lets work that the service queued during create run before clients use it.
        idle()
        return controller
    }

    private fun connect(): MediaBrowserCompat {
        val client = MediaBrowserCompat(app, ComponentName(app, KuwoMediaBrowserService::class.java),
            MediaBrowserCompat.ConnectionCallback(), null)
        client.connect()
        idle()
        assertTrue(client.isConnected)
        return client
    }

    /** The children that a subscription loads, or null when the load fails. */
    private fun children(client: MediaBrowserCompat, parentId: String): List<MediaBrowserCompat.MediaItem>? {
        var loaded: List<MediaBrowserCompat.MediaItem>? = null
        var failed = false
        client.subscribe(parentId, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) { loaded = children }
            override fun onError(parentId: String) { failed = true }
        })
        idle()
        client.unsubscribe(parentId)
        // Exactly one of load and error must have happened.
        assertTrue(failed != (loaded != null))
        return loaded
    }

    private fun assertPlaying(track: Track, playing: Boolean) {
        // player reads the field anew, so after a skip this checks the newly created player.
        assertEquals(DataSource.toDataSource(track.url), shadowOf(player()).dataSource)
        assertEquals(playing, player().isPlaying)
    }

    private fun player(): MediaPlayer = field(music, "player")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Plays the system's part that Robolectric leaves out: commands sent to the session's token
     * reach the session's own callback.
     */
    private fun actAsSystem(session: MediaSessionCompat) {
        val framework = session.mediaSession as MediaSession
        val callback: Any = field(framework, "mCbStub")
        val token = framework.sessionToken
        val original: ISessionController = field(token, "mBinder")
        val forwarding = Proxy.newProxyInstance(ISessionController::class.java.classLoader,
            arrayOf(ISessionController::class.java)) { _, method, args ->
            val name = if (method.name == "skipToQueueItem") "onSkipToTrack" else "on" + method.name.replaceFirstChar { it.uppercase() }
            // The callback method takes two more parameters than the call: the first argument
            // stays first, then this process's pid and uid, then the rest, so seekTo(a, pos)
            // becomes onSeekTo(a, pid, uid, pos).
            val target = callback.javaClass.methods.firstOrNull { it.name == name && it.parameterCount == (args?.size ?: 0) + 2 }
            // Calls without a matching callback method go to the token's own binder.
            if (target == null) method.invoke(original, *(args ?: emptyArray()))
            else target.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
        }
        MediaSession.Token::class.java.getDeclaredField("mBinder").apply { isAccessible = true }.set(token, forwarding)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T {
        // Walks up the superclasses, so fields declared in a base class such as the session
        // internals are found; a missing name throws NoSuchFieldException.
        var type: Class<*>? = owner.javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let { return it.apply { isAccessible = true }.get(owner) as T }
            type = type.superclass
        }
        throw NoSuchFieldException(name)
    }
}
