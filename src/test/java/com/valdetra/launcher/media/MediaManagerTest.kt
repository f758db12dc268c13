/*
 * Makes a player active, connects MediaManager's listener by hand, and checks that it reports that
 * player's package and label. It then posts song and time values and opens the media card on outer
 * page 1 to read its four texts.
 */
package com.valdetra.launcher.media

import com.valdetra.launcher.Home.text
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.Home
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.R
import com.valdetra.launcher.style.StyleContainer1600x720
import com.valdetra.launcher.style.negative.NegativeMedia
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class MediaManagerTest {

    @Test
    fun followsTheActivePlayerAndTheNegativeMediaCardShowsIt() {
        val context = RuntimeEnvironment.getApplication()
        // Installs the package with a label, which is where the expected appTitle "Player" comes
        // from.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.player"
            applicationInfo = ApplicationInfo().apply { packageName = "com.player"; nonLocalizedLabel = "Player" }
        })
        val controller = MediaController(context, MediaSession(context, "player").sessionToken)
        shadowOf(controller).setPackageName("com.player")
        val activity = Home.start()
        // The controller is added before onListenerConnected, so the connection already finds an
        // active player.
        shadowOf(context.getSystemService(MediaSessionManager::class.java)).addController(controller) // a player is active when the listener connects
        // The service is built and connected by hand, since nothing in the test binds it as the
        // system would.
        Robolectric.buildService(MediaManager::class.java).create().get().onListenerConnected()
        Home.idle(600)
        assertEquals("com.player", MediaManager.mMediaApp.value?.packageName)
        assertEquals("Player", MediaManager.mMediaApp.value?.appTitle)
        // Robolectric's MediaController has no transport flags, so RemoteController never reports the
        // player's metadata here: the listener's catcher state is posted as MediaManager posts it.
        MediaManager.mId3.postValue(Id3("Song", "Singer"))
        // PlayTime(65_000, 240_000) in ms becomes "01:05" from the first value and "04:00" from
        // the second.
        MediaManager.mPlayTime.postValue(PlayTime(65_000, 240_000))

        // Module 0, code 0 carries the app id that picks the card under the negative screen. After
        // id 10 the test finds NegativeMedia.
        Home.send(0, 0, 10)
        activity.find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        // Gives the posted LiveData values and the card swap time to run on the main looper.
        Home.idle(1000)
        val card = activity.find<NegativeMedia>().requireView()
        assertEquals(listOf("Song", "Singer", "01:05", "04:00"),
            listOf(R.id.media_title, R.id.media_artist, R.id.media_play_time, R.id.media_play_remine).map { card.text(it) })
    }
}
