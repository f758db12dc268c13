/*
 * Builds the launcher's home panel: it binds the buttons, the clock and weather toggle, the volume
 * slider and the picture-in-picture controls once the view exists. The PiP state lives in two
 * LiveData values on StyleModel. The button click writes to them, and two observers read them back
 * to set visibility and the skinned icon through mSkinAttr. Volume works in both directions:
 * SoundModel's level drives the slider, and user drags go to AutoManager's sound controller.
 * onResume can also place a StyleHmi fragment into the 3D model container.
 */
package com.valdetra.launcher.style

import android.app.AlarmManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextClock
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.views.TimeView
import com.valdetra.manger.AutoManager
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.sound.SoundModel
import com.valdetra.utils.Utils
import java.util.Calendar
import qin.skin.SkinCore
import qin.skin.item.attr.base.DrawableSkinAttr
import syu.base.BaseFragment

class StyleHome : BaseFragment(R.layout.auto_style_host_home) {
    private var ivAppsBtn: ImageView? = null
    private var pipAppsBtn: ImageView? = null
    private var ivMute: ImageView? = null

    private var carModelArea: View? = null
    private var ivWeather: FragmentContainerView? = null

    private var carSoundValue: TextView? = null
    private var soundSeekbar: SeekBar? = null
    private var ivData0: TimeView? = null
    private var ivData1: TextClock? = null
    private var ivDataWeather: ImageView? = null
    /**
     * True while the time and date are shown. False while the weather fragment is shown in their
     * place.
     */
    var isData = true

    private val soundModel: SoundModel by lazy {
        LauncherApplication.me.viewModelProvider.get(SoundModel::class.java)
    }

    private val styleVehicle: StyleHmi by lazy {
        StyleHmi()
    }

    val mainModel: MainModel by lazy {
        LauncherApplication.me.viewModelProvider.get(MainModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a sidebar, the top padding comes from the status-bar height property, with 60
        // passed as the fallback.
        val hasSidebar = resources.getBoolean(R.bool.host_has_sidebar)
        if (!hasSidebar) {
            view.setPadding(view.paddingLeft, Utils.getPropForInt("sys.lsec.status_bar_height", 60), view.paddingRight, view.paddingBottom)
        }

        pipAppsBtn = view.findViewById<ImageView>(R.id.pip_apps_button)
        // The first tap only opens the PiP window. Later taps flip the overlay flag, and a null
        // overlay value counts as false, so it becomes true. Because the check is `== false`, a
        // null window value goes to the else branch, and the tap toggles the overlay instead of
        // opening the window.
        pipAppsBtn?.setOnClickListener {
            if (StyleModel.pipWindowShowing.value == false)
                StyleModel.pipWindowShowing.postValue(true)
            else {
                StyleModel.pipOverlayShowing.postValue(!(StyleModel.pipOverlayShowing.value == true))
            }
        }

        ivAppsBtn = view.findViewById<ImageView>(R.id.iv_app)
        ivAppsBtn?.setOnClickListener {
            Log.d("ui16", " ivAppsBtn  setOnClickListener")
            val intent = Intent()
            intent.action  = "com.valdetra.home"
            // This is an explicit component with a custom action. If no matching activity is
            // installed, startActivity throws ActivityNotFoundException.
            intent.component  = ComponentName("com.valdetra.launcher16", "com.valdetra.launcher.MainActivity")
            startActivity(intent)
        }

        ivMute = view.findViewById<ImageView>(R.id.iv_mute)
        ivMute?.setOnClickListener {
            Log.d("ui16", " ivMute  setOnClickListener")

        }

        carModelArea = view.findViewById<View>(R.id.style_car_model_info)
        ivWeather = view.findViewById<FragmentContainerView>(R.id.auto_style_weather)
        ivData0 = view.findViewById<TimeView>(R.id.time_text)
        ivData1 = view.findViewById<TextClock>(R.id.date_text)
        ivDataWeather = view.findViewById<ImageView>(R.id.iv_data_weather)
        ivDataWeather?.setOnClickListener {
            Log.d("ui16", " ivDataWeather  setOnClickListener")
            // The flag flips first, so the branch below shows the new state. Starting from true,
            // one tap sets it to false: the weather appears, the clock is hidden, and the icon
            // becomes btn_data_1.
            isData = !isData
            var resId = R.drawable.btn_data_0

            if (isData) {
                ivWeather?.visibility = View.GONE
                ivData0?.visibility = View.VISIBLE
                ivData1?.visibility = View.VISIBLE
            } else {
                ivWeather?.visibility = View.VISIBLE
                ivData0?.visibility = View.GONE
                ivData1?.visibility = View.GONE
                resId = R.drawable.btn_data_1
            }
            ivDataWeather?.setImageResource(resId)
        }

        carSoundValue = view.findViewById<TextView>(R.id.auto_style_host_sound_value)
        soundSeekbar = view.findViewById<SeekBar>(R.id.auto_style_host_sound_seekbar)
        soundSeekbar?.progressDrawable = SkinCore.skinCore().skinDelegate.getDrawable("style_voice_progressbar", "drawable")
        // Setting progress here fires onProgressChanged with fromUser false. That call only
        // refreshes the label, so an external volume change never loops back into a volume
        // request.
        soundModel.mCurrentVol.observe(viewLifecycleOwner) {
            soundSeekbar?.progress = it
            carSoundValue?.text = "" + it

        }
        soundSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                carSoundValue?.text = "" + progress
                // Only drags by the user are forwarded to the sound controller. If requestInstance
                // returns null, the change is dropped and only the label moves.
                if (fromUser)
                    AutoManager.requestInstance()?.soundController?.volume(progress);

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        // A long press anywhere on the page opens the wallpaper screen, but only when the host is
        // MainActivity. It returns true either way, so the press is consumed.
        view.setOnLongClickListener {
            val ac = requireActivity()
            if (ac is MainActivity)
                ac.startWallpaperActivity()

            return@setOnLongClickListener true
        }



        pipAppsBtn?.let {
            // Registers the PiP button with the skin core under mSkinAttr. The observers below
            // change that attribute's name and fallback drawable before re-applying it.
            mSkinCore.addSkinAttr(it, mSkinAttr)
        }
        // When the window opens, the icon is chosen from the overlay state and both the button and
        // the card become visible. When it closes, the current attribute is re-applied and both
        // are hidden.
        StyleModel.pipWindowShowing.observe(viewLifecycleOwner) {
            if (it == true) {
                Log.d("expand", " 00 StyleHome pipWindowShowing.observe")
                if (StyleModel.pipOverlayShowing.value == true) {
                    mSkinAttr.setAttr("icon_style_pip_apps_expanded", R.drawable.icon_style_pip_apps_expanded)
                } else {
                    mSkinAttr.setAttr("icon_style_pip_apps", R.drawable.icon_style_pip_apps)
                }
                pipAppsBtn?.let {
                    mSkinAttr.apply(it, mSkinCore.skinDelegate)
                }

                view.findViewById<ImageView>(R.id.pip_apps_button).visibility = View.VISIBLE
                view.findViewById<CardView>(R.id.pip_app_card).visibility = View.VISIBLE

            } else {
                Log.d("expand", " 11 StyleHome pipWindowShowing.observe")
                pipAppsBtn?.let {
                    mSkinAttr.apply(it, mSkinCore.skinDelegate)
                }

                view.findViewById<ImageView>(R.id.pip_apps_button).visibility = View.GONE
                view.findViewById<CardView>(R.id.pip_app_card).visibility = View.GONE
            }
        }

        // Overlay changes only swap the icon while the window is showing. Otherwise they are
        // ignored until the window observer runs.
        StyleModel.pipOverlayShowing.observe(viewLifecycleOwner) {
            if (StyleModel.pipWindowShowing.value == true) {
                if (it == true) {
                    mSkinAttr.setAttr("icon_style_pip_apps_expanded", R.drawable.icon_style_pip_apps_expanded)
                } else {
                    mSkinAttr.setAttr("icon_style_pip_apps", R.drawable.icon_style_pip_apps)
                }
                pipAppsBtn?.let {
                    mSkinAttr.apply(it, mSkinCore.skinDelegate)
                }
            }
        }


    }

    override fun onResume() {

        if (resources.getBoolean(R.bool.vehicle_in_home)) {
            // launchWhenStarted holds the call until the view lifecycle reaches STARTED. It then
            // hands the lazily created StyleHmi to replayContent for the model_3d_widget
            // container. This only happens when the vehicle_in_home resource flag is true.
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                replayContent(R.id.model_3d_widget, styleVehicle)
            }
        }
        super.onResume()
    }

    /**
     * Created on first use, which is the addSkinAttr call in onViewCreated. It holds the shared
     * SkinCore.skinCore() instance.
     */
    val mSkinCore: SkinCore by lazy {
        createSkinCore()
    }
    private fun createSkinCore(): SkinCore = SkinCore.skinCore()
    /**
     * Starts on the collapsed PiP icon. Its apply override sets the drawable only on ImageView
     * targets and leaves other views untouched.
     */
    val mSkinAttr = object : DrawableSkinAttr("icon_style_pip_apps", R.drawable.icon_style_pip_apps) {
        override fun apply(view: View, newDrawable: Drawable) {
            if (view is ImageView) {
                view.setImageDrawable(newDrawable)
            }
        }
    }
    /**
     * Each run sets the system clock to the current time plus ten minutes. It then removes any
     * pending copy of itself before posting again 10 * 1000 ms later, so only one copy stays
     * queued. requireContext throws if it runs while the fragment is detached.
     */
    var fixTime = object : Runnable {
        override fun run() {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, 10)
            Log.e("Jme3", " =====>>>> set Time !!!")
            (requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager).setTime(calendar.time.time)
            mH.removeCallbacks(this)
            mH.postDelayed(this, 10 * 1000L)
        }
    }
}
