/*
 * Draws a driving dashboard screen made of speed digits, two round speed meters, a looping dial
 * animation that turns faster at higher speed, trip figures, a compass line, a speed-history
 * chart, a volume swatch, a Bluetooth icon, a spectrum bar and a media card picked by the current
 * app id. The view models are observed with viewLifecycleOwner, and trip data reaches the screen
 * through mListener. onResume registers that listener only after a 1500 ms meter sweep, and
 * onPause removes it. mHandler runs the sweep and the dial on the main looper, while mH schedules
 * the swaps of the media card. onViewCreated must bind the views before onResume loads the
 * animation or posts anything that touches them.
 */
package com.valdetra.launcher.style

import android.content.Context
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.MainActivity
import com.valdetra.launcher.R
import com.valdetra.launcher.style.negative.NegativeBtMusic
import com.valdetra.launcher.style.negative.NegativeMedia
import com.valdetra.launcher.style.negative.NegativeMusic
import com.valdetra.launcher.style.negative.NegativeOnline
import com.valdetra.launcher.style.negative.NegativeRadio
import com.valdetra.launcher.views.CompassView
import com.valdetra.launcher.views.GravityBarRenderer
import com.valdetra.launcher.views.VisualzerView
import com.valdetra.manger.AutoManager
import com.valdetra.manger.TripManager
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import com.valdetra.manger.module.sound.SoundModel
import com.valdetra.utils.BitmapUtils
import com.valdetra.utils.Utils

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import qin.skin.SkinCore
import qin.widgets.NumberView
import qin.widgets.meter.Meter
import qin.widgets.meter.adapter.RoundLevelAdapter

import syu.base.BaseFragment
import syu.utils.SystemUiHider

class NegativeScreen : BaseFragment(R.layout.auto_style_host_negative) {
    /**
     * Built once and shared as the chart fill by initLineChart and by every onSpeedListChanged
     * call.
     */
    val drawable: BitmapDrawable by lazy {
        createDrawable()
    }
    private var systemUiHider: SystemUiHider? = null

    /**
     * These view models come from the application's provider rather than from the fragment's own,
     * so the same instances outlive this view.
     */
    val mainModel: MainModel by lazy {
        LauncherApplication.me.getViewModelProvider()[MainModel::class.java]
    }

    val bluetoothModel: BluetoothModel by lazy {
        LauncherApplication.me.getViewModelProvider()[BluetoothModel::class.java]
    }

    val soundModel: SoundModel by lazy {
        LauncherApplication.me.getViewModelProvider()[SoundModel::class.java]
    }
    /**
     * Stays null until loadAnimation finishes, and onResume checks it so that the frames are
     * loaded only once.
     */
    private var animDrawable: LevelListDrawable? = null
    /**
     * Indexed by the compass sector worked out in onBearingChanged, with its size used as the wrap
     * modulus.
     */
    private val mBearingName: Array<String> by lazy {
        resources.getStringArray(R.array.direction)
    }
    /**
     * Digit views for the hundreds, tens and ones of the speed.
     */
    private var mSpeedH: NumberView? = null
    private var mSpeedM: NumberView? = null
    private var mSpeedL: NumberView? = null
    /**
     * mLevel is the dial frame currently shown, and mSpeed is the last speed accepted by
     * onSpeedChanged.
     */
    var mLevel = 0
    var mSpeed = 0
    var mAnim: ImageView? = null
    private var mVisualzerView: VisualzerView? = null
    /**
     * False during the opening sweep, which blocks onSpeedChanged and keeps updateSpeed from
     * changing space.
     */
    var isReady = false
    val mHandler: Handler by lazy { createHandler() }
    var testSpeed = 0

    var mLineChart: LineChart? = null

    var xAxis: XAxis? = null

    var yAxis: YAxis? = null

    /**
     * loadAnimation adds the levels 0 through LEVEL_CNT, and fixLevel wraps mLevel modulo this
     * value.
     */
    val LEVEL_CNT = 113
    private var speedLevel: Meter? = null
    private var speedPointer: Meter? = null

    /**
     * Splits the speed into its digits and hides leading zeros: 87 gives 0, 8, 7, so the hundreds
     * view is gone, while 5 hides both upper views. With notify false the digits stay as they are
     * but the meters still move, at speed times 1000 ticks. Once ready, a positive speed also sets
     * the dial step: 60 gives 1 + 5.5 = 6.5, truncated to 6, and 120 gives 12. A speed of 0 leaves
     * space unchanged.
     */
    fun updateSpeed(speed: Int, notify: Boolean = true) {
        val value1 = speed / 100
        val value2 = speed / 10 % 10
        val value3 = speed % 10

        if (notify) {
            mSpeedH?.let {
                it.setNumberDrawable(value1, mGetDrawable)
                it.visibility = if (value1 == 0) View.GONE else View.VISIBLE
            }
            mSpeedM?.let {
                it.setNumberDrawable(value2, mGetDrawable)
                it.visibility = if (value2 == 0 && value1 == 0) View.GONE else View.VISIBLE
            }
            mSpeedL?.setNumberDrawable(value3, mGetDrawable)
        }
        speedLevel?.updateTick(speed * 1000)
        speedPointer?.updateTick((speed * 1000));
        if (isReady && speed > 0) {
            space = (1 + speed * 0.09166667f).toInt()
        }
    }

    /**
     * Uses requireView, so a call made while the fragment has no view throws
     * IllegalStateException.
     */
    private fun findViewById(id: Int) = requireView().findViewById<View>(id)

    /**
     * The interval between dial frames, 40 ms, which is about 25 frames per second.
     */
    val delay = 40L
    /**
     * NumberView passes a name prefix and a digit, and the drawable is looked up by that joined
     * name in the skin; the !! throws if the skin lacks it.
     */
    private val mGetDrawable: (Int, String) -> Drawable = { value: Int, prefixName: String ->
        mSkinCore.skinDelegate.getDrawable(prefixName + value, "drawable")!!
    }

    /**
     * Binds the views, the meter adapters, the chart and the observers. Every observer is tied to
     * viewLifecycleOwner, so they all stop when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("Home", "------------>>> Negative  this: $this")
        systemUiHider = SystemUiHider(view)
        mSpeedH = findViewById(R.id.speed_value_h) as NumberView?
        mSpeedM = findViewById(R.id.speed_value_m) as NumberView?
        mSpeedL = findViewById(R.id.speed_value_l) as NumberView?
        speedLevel = findViewById(R.id.style_speed_level) as Meter?
        speedPointer = findViewById(R.id.style_speed_pointer) as Meter?
        mAnim = findViewById(R.id.style_speed_dial) as ImageView?
        speedLevel?.setAdapter(
            RoundLevelAdapter(
                true,
                BitmapUtils.drawable2Bitmap(
                    resources.getDrawable(
                        R.drawable.style_negative_speed_level,
                        null
                    )
                )
            )
        )
        speedPointer?.setAdapter(
            RoundLevelAdapter(
                false,
                BitmapUtils.drawable2Bitmap(
                    resources.getDrawable(
                        R.drawable.style_negative_speed_pointer,
                        null
                    )
                )
            )
        )

        // Opens the system volume bar, and does nothing if soundController is null.
        findViewById(R.id.style_negative_vol_layout).setOnClickListener {
            AutoManager.requestInstance().soundController?.volBarUi(true)
        }
        mLineChart = findViewById(R.id.style_speed_linechat) as LineChart?
        initLineChart()

        mVisualzerView = findViewById(R.id.style_test) as VisualzerView?
        mVisualzerView?.setRenderer(
            GravityBarRenderer(
                4,
                2,
                64,
                true,
                true,
                false,
                true
            )
        )

        mainModel.appId.observe(viewLifecycleOwner) {
            checkCardFragment()
        }

        // The colour depends on both the level and the mute flag, so a change to either one reruns
        // fixVolume.
        soundModel.mCurrentVol.observe(viewLifecycleOwner) {
            fixVolume.run()
        }

        soundModel.isMute.observe(viewLifecycleOwner) {
            fixVolume.run()
        }

        // Only the first spectrum value is used, scaled from 0..255 down to 0..1, and only while
        // the fragment is resumed.
        soundModel.spectrumData.observe(viewLifecycleOwner) { spectrum ->
            if (isResumed && spectrum?.isNotEmpty() == true) {
                val data = spectrum[0]
                mVisualzerView?.update(data.toFloat() / 255)
            }
        }

        bluetoothModel.bluetoothState.observe(viewLifecycleOwner) {
            // states 0, 1 and 6 show the disconnected icon
            val isIn = it != 0 && it != 1 && it != 6
            findViewById(R.id.style_negative_bt_status).run {
                (this as? ImageView)?.setImageResource(
                    if (isIn) R.drawable.style_negative_bt_p else R.drawable.style_negative_bt_n
                )
            }
        }

        // A debounce: every change to the app id drops any pending swap and posts a fresh one 500
        // ms later, so a burst of changes swaps the card once.
        mainModel.appId.observe(viewLifecycleOwner) {
            mH.removeCallbacks(fixFragment)
            mH.postDelayed(fixFragment, 500)
        }

        // Opens the wallpaper screen only when the host is MainActivity; returning true consumes
        // the long press.
        view.setOnLongClickListener {
            val activity = requireActivity()
            if (activity is MainActivity)
                activity.startWallpaperActivity()
            true
        }
    }

    /**
     * Replaces any pending card swap with one 200 ms away, loads the dial frames if needed, then
     * sweeps the meters to 240 without touching the digits. After 1500 ms it shows the real speed,
     * marks the screen ready, restarts the dial and listens for trip data.
     */
    override fun onResume() {
        mH.removeCallbacks(fixFragment)
        systemUiHider?.setup()
        mH.postDelayed(fixFragment, 200)
        super.onResume()
        if (animDrawable == null) {
            // Loading 114 drawables runs off the main thread in the view's scope, so leaving the
            // screen cancels it; the result is applied on the UI thread, and loadAnimation returns
            // early if another call has already filled animDrawable.
            val context = requireContext()
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                loadAnimation(context)
                withContext(Dispatchers.Main) {
                    mAnim?.setImageDrawable(animDrawable)
                    mAnim?.setImageLevel(mLevel)
                }
            }
        }
        // Cleared before the sweep so that updateSpeed(240) leaves space untouched and
        // onSpeedChanged is ignored until the delayed block runs.
        isReady = false
        updateSpeed(240, false)
        mHandler.postDelayed({
            updateSpeed(mSpeed)
            isReady = true
            // The dial turns again if the car was already moving.
            if (mSpeed > 0) mHandler.post(fixLevel)
            LauncherApplication.me.mTripManager.addOnTripListener(mListener)
        }, 1500)
    }

    override fun onPause() {
        // Drops any card swap still pending from onResume or from an app id change.
        mH.removeCallbacks(fixFragment)
        // Removes the trip listener on pause, and drops the sweep's end and the dial's turning that
        // mHandler holds; onResume adds the listener again only after the 1500 ms sweep, so no
        // speed or trip updates reach the views while paused.
        mHandler.removeCallbacksAndMessages(null)
        LauncherApplication.me.mTripManager.removeOnTripListener(mListener)
        systemUiHider?.clear()
        super.onPause()
    }

    /**
     * Frame names carry a zero-padded three-digit index, so i = 7 looks up
     * style_negative_animation_007. Locale.US keeps the digits ASCII. If a name is missing,
     * getIdentifier returns 0 and getDrawable then throws Resources.NotFoundException.
     */
    fun loadAnimation(context: Context) {
        if (animDrawable != null) return
        val anim = LevelListDrawable()
        for (i in 0..LEVEL_CNT) {
            val resId = context.resources.getIdentifier(
                "style_negative_animation_%03d".format(Locale.US, i),
                "drawable",
                context.packageName
            )
            val drawable = context.resources.getDrawable(resId, null)
            anim.addLevel(i, i, drawable)
        }
        // Set only once filled, so no load ever hands out a half-filled drawable.
        animDrawable = anim
    }

    /**
     * Each card is created on first use and reused on later swaps, while the Bluetooth card takes
     * the shared NegativeBtMusic.me instance.
     */
    private val negativeMusic: NegativeMusic by lazy {
        createNegativeMusic()
    }
    private val negativeMedia: NegativeMedia by lazy {
        createNegativeMedia()
    }
    private val negativeBtMusic: NegativeBtMusic by lazy {
        createNegativeBtMusic()
    }
    private val negativeRadio: NegativeRadio by lazy {
        createNegativeRadio()
    }
    private val negativeOnline: NegativeOnline by lazy {
        createNegativeOnline()
    }

    val mSkinCore: SkinCore by lazy {
        createSkinCore()
    }

    /**
     * Maps the app id to a card: 1 gives radio, 3 Bluetooth music, 7 online, 10 media, and any
     * other value or null gives music.
     */
    private fun checkCardFragment(): BaseFragment {
        return when (mainModel.appId.value) {
            1 -> {
                negativeRadio
            }

            3 -> {
                negativeBtMusic
            }

            7 -> {
                negativeOnline
            }

            10 -> {
                negativeMedia
            }

            else -> {
                negativeMusic
            }
        }
    }

    /**
     * from is only logged; the card for the current app id always replaces the content of
     * media_widget with a fade.
     */
    fun fixFragment() {
        val from = currentShowFragment(fragmentManager = childFragmentManager, id = R.id.media_widget)
        val to = checkCardFragment()
        Log.e("Home", "fixFragment  from: $from  to: $to")
        replaceContent(
            R.id.media_widget,
            to,
            R.anim.fade_enter,
            R.anim.fade_exit,
        )
    }

    /**
     * space is the number of frames fixLevel advances per tick. mSpace moves one step toward space
     * on each tick.
     */
    var space = 1
    var mSpace = 1
    /**
     * Registered in onResume after the sweep and removed in onPause. Each callback looks its views
     * up again through requireView.
     */
    val mListener: TripManager.SimpleTripListener = object : TripManager.SimpleTripListener() {
        override fun onUnitChanged(unit: Int) {
            // A unit of 1 selects miles, and any other value selects kilometres.
            val unitText = getText(if (unit == 1) R.string.speed_unit_mi_h else R.string.speed_unit_km_h)
            findViewById(R.id.style_negative_average_unit).run {
                (this as? TextView)?.text = unitText
            }
            findViewById(R.id.style_negative_speed_unit).run {
                (this as? TextView)?.text = unitText
            }
            findViewById(R.id.style_negative_mileage_unit).run {
                (this as? TextView)?.text = getText(if (unit == 1) R.string.trip_unit_mi else R.string.trip_unit_km)
            }
        }

        // Wraps the bearing once into 0..359 and takes the 45° sector with a half-sector offset:
        // 370 becomes 10, giving sector 0, and -30 becomes 330, giving (330 + 22.5) / 45 = 7.8, so
        // 7. The modulo folds the top sector back, so with eight names 350° gives 8 and then index
        // 0.
        override fun onBearingChanged(bearing: Int) {
            findViewById(R.id.style_compass).run {
                (this as CompassView).bearing = bearing.toFloat()
            }
            var degree = bearing
            if (degree >= 360) {
                degree -= 360
            } else if (degree < 0) {
                degree += 360
            }
            val i = ((degree + 22.5) / 45.0f).toInt()
            findViewById(R.id.compass_bearing_title).run {
                (this as TextView).text = mBearingName[i % mBearingName.size] + "    " + degree + "°"
            }
        }

        // Shows the mileage with two decimals, such as 12.50.
        override fun onMileageChanged(mileage: Float) {
            super.onMileageChanged(mileage)
            findViewById(R.id.style_negative_mileage).run {
                (this as? TextView)?.text = "%.2f".format(Locale.US, mileage)
            }
        }

        // Converts milliseconds to whole minutes and shows hours and minutes: 5,400,000 ms is 90
        // minutes, shown as 01 and 30.
        override fun onDurationChanged(duration: Long) {
            super.onDurationChanged(duration)
            val min = (duration / 60000)
            findViewById(R.id.style_negative_mileage_duration).run {
                (this as? TextView)?.text = "%02d".format(Locale.US, min / 60)
            }
            findViewById(R.id.style_negative_mileage_duration_min).run {
                (this as? TextView)?.text = "%02d".format(Locale.US, min % 60)
            }
        }

        override fun onAverageSpeedChanged(averageSpeed: Int) {
            super.onAverageSpeedChanged(averageSpeed)
            findViewById(R.id.style_negative_average).run {
                (this as? TextView)?.text = averageSpeed.toString()
            }
        }

        // A speed equal to the last one, a call during the sweep or a call while paused is dropped
        // and leaves mSpeed unchanged.
        override fun onSpeedChanged(speed: Int) {
            // mSpeed keeps the latest speed; fixLevel starts on the stopped-to-moving edge and
            // stops on the moving-to-stopped edge.
            if (isReady && mSpeed != speed && isResumed) {
                updateSpeed(speed)
                if (mSpeed <= 0 && speed > 0) {
                    mHandler.removeCallbacks(fixLevel)
                    mHandler.postDelayed(fixLevel, 20)
                } else if (mSpeed > 0 && speed <= 0) {
                    mHandler.removeCallbacks(fixLevel)
                }
                mSpeed = speed
            }
        }

        // Tracks a running value that takes each new maximum plus 10: [10, 50, 30] gives 20, then
        // 60, and stays at 60. The y maximum only ever grows, from the 80 set in initLineChart, so
        // here it stays at 80. The list is reversed, so its last element is plotted at x = 0, and
        // the chart data is rebuilt on every call.
        override fun onSpeedListChanged(speedList: ArrayList<Int>) {
            var maxValue = 0
            speedList.forEach {
                if (maxValue < it) {
                    maxValue = it + 10
                }
            }
            yAxis?.let {
                if (maxValue.toFloat() > it.mAxisMaximum) {
                    it.mAxisMaximum = maxValue.toFloat()
                }
            }
            mLineChart?.let { chart ->
                val yList = speedList.reversed().mapIndexed { index, it -> Entry(index.toFloat(), it.toFloat()) }
                val d0 = LineDataSet(yList, "D0")
                d0.mode = LineDataSet.Mode.LINEAR
                d0.fillDrawable = drawable
                d0.setDrawFilled(true)
                d0.setDrawValues(false)
                d0.setDrawCircleHole(false)
                d0.setDrawCircles(false)
                chart.data = LineData(d0)
                chart.postInvalidate()
            }
        }
    }

    /**
     * Feeds speeds that rise by 3 each second and wrap below 130 into mListener, so they pass the
     * same gating as real updates.
     */
    val test = object : Runnable {
        override fun run() {
            mListener.onSpeedChanged(testSpeed)
            testSpeed = (testSpeed + 3) % 130
            mHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Moves the dial by space frames and wraps: with mLevel at 110 and space at 6, (110 + 6) % 113
     * gives 3. Removing the callback before reposting keeps a single copy queued.
     */
    val fixLevel: Runnable = object : Runnable {
        override fun run() {
            if (mSpace != space) {
                mSpace = if (mSpace > space) --mSpace else if (mSpace < space) ++mSpace else mSpace
            }
            mLevel = (mLevel + space) % LEVEL_CNT
            mAnim?.setImageLevel(mLevel)
            mHandler.removeCallbacks(this)
            mHandler.postDelayed(this, delay)
        }
    }

    /**
     * A volume from 1 to 18 blends blue into green, and one from 19 to 36 blends green into red
     * after subtracting 18. A volume of 0, or of 37 and above, gives grey. Mute forces 0, which
     * turns the text red.
     */
    private val fixVolume: Runnable = object : Runnable {
        override fun run() {
            var vol = soundModel.mCurrentVol.value ?: 0
            if (soundModel.isMute.value == true) vol = 0
            var bgColor: Int;
            if (1 <= vol && vol < 19) {
                bgColor = Utils.blendColor(Color.BLUE, Color.GREEN, vol, 18);
            } else if (19 <= vol && vol < 37) {
                bgColor = Utils.blendColor(Color.GREEN, Color.RED, vol - 18, 18);
            } else {
                bgColor = Color.argb(1f, 0.5f, 0.5f, 0.5f);
            }
            findViewById(R.id.style_negative_vol_color).background = ColorDrawable(bgColor);
            findViewById(R.id.style_negative_vol).let {
                (it as? TextView)?.run {
                    text = "%02d".format(vol)
                    setTextColor(if (vol != 0) Color.WHITE else Color.RED)
                }
            }

        }
    }

    /**
     * Posted through mH; launchWhenResumed holds the swap until the view lifecycle is resumed.
     */
    private val fixFragment = object : Runnable {
        override fun run() {
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                fixFragment()
            }
        }
    }

    /**
     * Turns off touch, scaling, the legend, the right axis and the x labels, and fixes the left
     * axis at 0 to 80 with exactly 4 labels. Two zero points spanning x 0..30 give the chart a
     * filled area before the first speed list arrives.
     */
    private fun initLineChart() {
        mLineChart?.setBackgroundColor(Color.TRANSPARENT)
        mLineChart?.description?.isEnabled = false
        mLineChart?.setScaleEnabled(false)
        mLineChart?.setTouchEnabled(false)
        xAxis = mLineChart?.xAxis
        xAxis?.setDrawGridLines(false)
        xAxis?.setDrawAxisLine(false)
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        xAxis?.axisLineColor = Color.parseColor("#66989494")
        xAxis?.textColor = Color.TRANSPARENT

        val yRight = mLineChart?.axisRight
        yRight?.setEnabled(false)

        yAxis = mLineChart?.axisLeft
        yAxis?.axisMinimum = 0f
        yAxis?.mAxisMaximum = 80f
        yAxis?.axisLineColor = Color.parseColor("#66989494")
        yAxis?.textColor = Color.parseColor("#C4C0C0")
        yAxis?.textSize = resources.getDimension(
            R.dimen.style_host_trip_textsize_min
        ) * 2/3f
        yAxis?.setLabelCount(4, true)

        var list = mutableListOf(Entry(0f, 0f), Entry(30f, 0f))
        val d0 = LineDataSet(list, "D0")
        d0.setDrawHighlightIndicators(false)
        d0.setMode(LineDataSet.Mode.LINEAR)
        d0.setDrawValues(false)
        d0.setDrawCircleHole(false)
        d0.setDrawCircles(false)
        d0.color = Color.TRANSPARENT
        d0.fillDrawable = drawable
        d0.setDrawFilled(true)

        val legend = mLineChart?.legend
        legend?.isEnabled = false

        var data = LineData(d0)
        mLineChart?.data = data

        mLineChart?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Layout can report a zero size at first, so the gradient waits until the chart has a
            // size, is stretched across the content width, and the listener then removes itself.
            override fun onGlobalLayout() {
                val lineChart = mLineChart ?: return
                if (lineChart.width > 0 && lineChart.height > 0) {
                    val render = lineChart.renderer
                    val paintRender = render?.paintRender
                    val shader = LinearGradient(

                        0.0f,
                        0.0f,
                        lineChart.contentRect.width(),
                        0.0f,

                        Color.parseColor("#9C27B0"),
                        Color.parseColor("#4CAF50"),
                        Shader.TileMode.CLAMP
                    )
                    paintRender?.shader = shader
                    val data = lineChart.data
                    data.dataSets?.forEach {
                        (it as? LineDataSet)?.color = ColorTemplate.getHoloBlue()
                    }
                    lineChart.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    /**
     * Factories behind the lazy properties; the Bluetooth one returns the shared instance instead
     * of a new fragment.
     */
    private fun createNegativeMusic() = NegativeMusic()
    private fun createNegativeMedia() = NegativeMedia()
    private fun createNegativeBtMusic() = NegativeBtMusic.me
    private fun createNegativeRadio() = NegativeRadio()
    private fun createNegativeOnline() = NegativeOnline()
    private fun createSkinCore(): SkinCore = SkinCore.skinCore()
    private fun createHandler() = Handler(Looper.getMainLooper())

    /**
     * Chart fill, as StyleHistoryTrip's: a purple-to-green gradient multiplied by a white fade
     * to transparent, in a 100x100 bitmap.
     */
    private fun createDrawable(): BitmapDrawable {
        val across = LinearGradient(0f, 0f, 100f, 0f, Color.parseColor("#9C27B0"), Color.parseColor("#4CAF50"), Shader.TileMode.CLAMP)
        val down = LinearGradient(0f, 0f, 0f, 100f, Color.parseColor("#9FFFFFFF"), Color.parseColor("#00FFFFFF"), Shader.TileMode.CLAMP)
        return BitmapDrawable(BitmapUtils.createBitmap(100f, 100f, ComposeShader(across, down, PorterDuff.Mode.MULTIPLY)))
    }
}
