/*
 * Drives the launcher's compass page under Robolectric on a 1600x720 mdpi screen. Position floats
 * sent through Home become degree, minute and second text, and a simulated GPS fix sets the
 * bearing. The page's two buttons start the history app or swap to the settings page. The second
 * test changes two settings, then builds a second application on the same context and checks that
 * it reads them back.
 */
package com.valdetra.launcher.style

import com.valdetra.launcher.Home.text
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.valdetra.launcher.AppViewModel
import com.valdetra.launcher.Home
import com.valdetra.launcher.Home.click
import com.valdetra.launcher.Home.find
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.views.CompassView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1600dp-h720dp-mdpi")
class StyleCompassTest {

    /**
     * Selects page 0 of the container's pager and then idles, so the trip page's fragments exist
     * before a test looks them up with find.
     */
    private fun startOnTheTripPage(): MainActivity = Home.start().also {
        it.find<StyleContainer1600x720>().requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = 0
        Home.idle()
    }

    @Test
    fun compassShowsBearingAndPositionAndOpensSettingsAndHistory() {
        val activity = startOnTheTripPage()
        val compass = activity.find<StyleCompass>()
        val v = compass.requireView()
        Home.send(0, 179, flts = floatArrayOf(113.5f, 22.25f, 0f))
        // The fraction of a degree turns into minutes and seconds: 0.5° is 30′ and 0.25° is 15′.
        assertEquals("Longitude:113°30'0″", v.text(R.id.compass_longitude))
        assertEquals("Latitude:22°15'0″", v.text(R.id.compass_latitude))
        Home.send(0, 179, flts = floatArrayOf(-58.3816f, -34.6037f, 0f)) // west and south
        // Seconds are cut, not rounded, and the sign stays on the degrees. For longitude, 0.3816 ×
        // 60 = 22.896 gives 22′, and 0.896 × 60 = 53.76 gives 53″. For latitude, 0.6037 × 60 =
        // 36.222 gives 36′, and 0.222 × 60 = 13.32 gives 13″.
        assertEquals("Longitude:-58°22'53″", v.text(R.id.compass_longitude))
        assertEquals("Latitude:-34°36'13″", v.text(R.id.compass_latitude))
        shadowOf(activity.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply { bearing = 100f })
        // The idle lets the simulated fix reach the compass before its bearing is read, and a
        // bearing of 100° is labelled E.
        Home.idle(1000)
        assertEquals(100f, v.findViewById<CompassView>(R.id.compass_info).bearing)
        assertEquals("E    100°", v.text(R.id.compass_bearing_title))

        // Queued starts are cleared first, so nextStartedActivity below can only see what the
        // button starts.
        val app = shadowOf(activity.application).apply { clearNextStartedActivities() }
        v.findViewById<View>(R.id.trip_record_btn).click() // the history app is missing: nothing starts
        assertNull(app.nextStartedActivity)
        val history = ComponentName("com.valdetra.vehiclehistory", "com.valdetra.vehiclehistory.Main")
        // The history component can be found only once it has a MAIN intent filter in the LAUNCHER
        // category. The second click then starts exactly that component.
        shadowOf(activity.packageManager).apply {
            addActivityIfNotPresent(history)
            addIntentFilterForActivity(history, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        v.findViewById<View>(R.id.trip_record_btn).click()
        assertEquals(history, app.nextStartedActivity.component)

        v.findViewById<View>(R.id.trip_settings_btn).click()
        // Opening settings hides the compass rather than removing it, and tapping the settings
        // title brings it back.
        assertTrue(activity.find<StyleSettings>().isVisible)
        assertTrue(compass.isHidden)
        activity.find<StyleSettings>().requireView().findViewById<View>(R.id.style_settings_title).click()
        assertTrue(compass.isVisible)
    }

    @Test
    fun settingsAreKeptAcrossRestarts() {
        val activity = startOnTheTripPage()
        activity.find<StyleCompass>().requireView().findViewById<View>(R.id.trip_settings_btn).click()
        val settings = activity.find<StyleSettings>().requireView()
        val auto = settings.findViewById<Switch>(R.id.style_settings_auto)
        // Auto paging is on by default, and one click turns it off.
        assertTrue(auto.isChecked)
        auto.click()
        settings.findViewById<View>(R.id.vehicle_color_tv).click()
        val picker = activity.supportFragmentManager.findFragmentByTag("Confirm") as ColorPicker
        picker.requireView().findViewById<SeekBar>(R.id.color_picker_view).progress = 120 // green
        Home.idle()
        val color = LauncherApplication.me.getViewModelProvider()[AppViewModel::class.java].mVehicleColor.value!!
        assertTrue(Color.green(color) > Color.red(color))

        // a restart: a new application reads what the first one stored
        val restarted = LauncherApplication()
        // attachBaseContext is protected, so it is called through reflection. It has to come
        // before onCreate, which would otherwise run without a base context.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(restarted, RuntimeEnvironment.getApplication())
        restarted.onCreate()
        Home.idle()
        val model = restarted.getViewModelProvider()[AppViewModel::class.java]
        // Both values come from what the first application stored, not from defaults: auto paging
        // stays off and the picked color matches.
        assertFalse(model.mTripAutoPager.value!!)
        assertEquals(color, model.mVehicleColor.value)
    }
}
