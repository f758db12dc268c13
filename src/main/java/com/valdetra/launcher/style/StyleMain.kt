/*
 * Hosts a launcher page with a media card and a pip card: it keeps the right widget fragment in
 * media_widget and animates the two cards' widths. A Bluetooth connection puts a
 * StyleBtPhoneWidget in media_widget. Otherwise fixFragment picks a card widget from the app id,
 * after a 500 ms delay that restarts on each change. StyleModel.pipWindowShowing drives mObserver,
 * which resizes the media card and then notifies the pip fragment or expands or closes the visible
 * child fragments. resizeMediaCard and togglePipCard share one animatorSet, so starting either
 * cancels the other.
 */
package com.valdetra.launcher.style

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.valdetra.launcher.LauncherApplication
import com.valdetra.launcher.R
import com.valdetra.launcher.style.media.StyleBtMusicWidget
import com.valdetra.launcher.style.media.StyleMusicWidget
import com.valdetra.launcher.style.media.StyleOnlineWidget
import com.valdetra.launcher.style.media.StyleRadioWidget
import com.valdetra.manger.module.bt.BluetoothModel
import com.valdetra.manger.module.main.MainModel
import syu.base.BaseFragment
import syu.base.PipWindow
import com.valdetra.launcher.base.CardModel
import com.valdetra.launcher.base.ExpandModel

class StyleMain : BaseFragment(R.layout.auto_style_host_main_01) {
    val mainModel by lazy { LauncherApplication.me.getViewModelProvider()[MainModel::class.java] }
    private val bluetoothModel by lazy { LauncherApplication.me.getViewModelProvider()[BluetoothModel::class.java] }

    /**
     * Picks the media card fragment from appId. A null or unmatched id falls through to
     * musicWidget, and every branch returns one of the instances held in the fields below.
     */
    private fun checkCardFragment(): CardFragment = when {
        mainModel.appId.value == 7 -> onlineWidget
        mainModel.appId.value == 1 -> radioWidget
        mainModel.appId.value == 3 -> btavWidget
        else -> musicWidget
    }

    private fun fixFragment() {
        // fixFragment is only called from checkRunner and the Bluetooth observer, so a check
        // skipped during a call waits for the next of those events.
        if (bluetoothModel.isCalling().value == true) return

        val currentFrag = currentShowFragment(null, childFragmentManager, R.id.media_widget)
        val fixFrag = checkCardFragment()
        // Only empty content or a CardFragment is replaced; any other fragment type in
        // media_widget is kept.
        if (currentFrag == null || currentFrag is CardFragment) {
            replayContent(R.id.media_widget, fixFrag, R.anim.fade_enter, R.anim.fade_exit)
        }
    }

    // Re-checks the media widget shortly after the app id changes
    private val checkRunner = object : Runnable {
        // Uses a main-looper handler, so fixFragment and its fragment transaction run on the UI
        // thread.
        private val handler = Handler(Looper.getMainLooper())

        fun postDelayed(delayMillis: Long) {
            // Removing first restarts the delay: three appId changes within 500 ms give a single
            // fixFragment run, 500 ms after the last change.
            handler.removeCallbacks(this)
            handler.postDelayed(this, delayMillis)
        }

        override fun run() {
            fixFragment()
        }
    }

    var pipCard: CardView? = null
    private var mediaCard: CardView? = null
    private var animatorSet: AnimatorSet? = null
    private val mObserver = object : Observer<Boolean> {
        var last = false
        override fun onChanged(showing: Boolean) {
            Log.d("pip", "  00  onChanged ")
            // A true value (pip window showing) animates toward VISIBLE and a false value toward
            // GONE. The callback's second argument says whether a resize actually ran.
            resizeMediaCard(if (showing) View.VISIBLE else View.GONE) { visibility, isUpdate ->
                if (isUpdate) {
                    Log.d("pip", "  11  onChanged ")
                    // Only a PipWindow in pip_content is notified, and its visibility matches what
                    // the animation end already applied to pipCard.
                    val fragment = currentShowFragment(null, childFragmentManager, R.id.pip_content)
                    if (fragment is PipWindow) {
                        if (visibility == View.GONE) {
                            Log.d("pip", "  22  onChanged onHideWindow ")
                            fragment.onHideWindow()
                        } else {
                            Log.d("pip", "  33  onChanged onShowWindow ")
                            fragment.onShowWindow()
                        }
                    }
                } else {
                    // No resize ran because the media card already had its target width. Each
                    // child fragment is scanned instead: any PipWindow is stored on the launcher
                    // model, and visible ones are expanded when the pip is hidden or closed when
                    // it shows.
                    Log.d("pip", "  44  onChanged ")
                    childFragmentManager.fragments.forEach {
                        if (it is PipWindow) LauncherApplication.me.mLauncherModel.pipWindow = it
                        if (!it.isHidden) {
                            if (!showing && it is CardModel) {
                                Log.d("pip", "  55  onChanged expand ")
                                it.expand()
                            } else if (showing && it is ExpandModel) {
                                Log.d("pip", "  66  onChanged close")
                                it.close()
                            }
                        }
                    }
                }
            }
            last = showing
        }
    }
    private fun resizeMediaCard(visibility: Int, callback: (Int, Boolean) -> Unit) {
        // Before onViewCreated sets the card, the callback is not called at all.
        if (mediaCard == null) return
        // Cancelling runs the old set's onAnimationEnd, so its pending visibility change and
        // callback still happen before this set replaces it.
        animatorSet?.cancel()
        animatorSet = null
        animatorSet = AnimatorSet()
        val mediaWidth = resources.getDimension(R.dimen.auto_style_host_widget_width)
        val pipWidth = resources.getDimension(R.dimen.auto_style_host_pip_width)
        // The media card's width covers both cards while GONE and its own width while VISIBLE.
        // With media 600 and pip 300, GONE animates 600 -> 900 and VISIBLE animates 900 -> 600.
        var from = mediaWidth + pipWidth
        var to = mediaWidth // VISIBLE
        if (visibility == View.GONE) {
            // This idiom swaps from and to.
            from = to.also { to = from }
        }
        // When the card is already at the target width nothing animates. The callback gets
        // pipCard's current visibility and false, which sends mObserver to its fragment-scan
        // branch.
        if (mediaCard!!.width == to.toInt()) {
            callback(pipCard!!.visibility, false)
            return
        }
        val animator = ValueAnimator.ofFloat(from, to).apply {
            addUpdateListener {
                val layoutParams = mediaCard!!.layoutParams
                // Each frame truncates the animated width, writes it into the layout params and
                // has the parent relayout the card.
                layoutParams.width = (it.animatedValue as Float).toInt()
                (mediaCard?.parent as? ViewGroup)?.updateViewLayout(mediaCard!!, layoutParams)
            }
        }
        animatorSet?.play(animator)
        animatorSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The pip card shows or hides only after the media card has finished resizing.
                pipCard?.visibility = visibility
                callback(visibility, true)
            }
        })
        // from is a start width and is positive for non-zero dimensions, so this normally takes
        // the factor-2 curve.
        animatorSet?.interpolator = if (from > 0) DecelerateInterpolator(2f) else DecelerateInterpolator()
        animatorSet?.duration = 500
        animatorSet?.start()
    }

    /**
     * Each widget instance is created once with this fragment and reused by every replace that
     * checkCardFragment drives.
     */
    private val musicWidget = StyleMusicWidget()
    private val radioWidget = StyleRadioWidget()
    private val btavWidget = StyleBtMusicWidget()
    private val onlineWidget = StyleOnlineWidget()
    /**
     * Animates pipCard between full pip width and zero, then flips its visibility and reports the
     * new value. With pip 300 and the card visible it runs 300 -> 0 and ends GONE; otherwise it
     * runs 0 -> 300 and ends VISIBLE.
     */
    fun togglePipCard(callback: (Int) -> Unit) {
        if (pipCard == null) return
        animatorSet?.cancel()
        animatorSet = AnimatorSet()
        val pipWidth = resources.getDimension(R.dimen.auto_style_host_pip_width)
        // The starting visibility is captured, so the end listener flips that state rather than a
        // later one.
        val v = pipCard!!.visibility
        val (from, to) = when (v) {
            View.VISIBLE -> pipWidth to 0f
            else -> 0f to pipWidth
        }
        val animator = ValueAnimator.ofFloat(from, to).apply {
            addUpdateListener {
                val layoutParams = pipCard!!.layoutParams
                layoutParams.width = (it.animatedValue as Float).toInt()
                (pipCard?.parent as? ViewGroup)?.updateViewLayout(pipCard!!, layoutParams)
            }
        }
        animatorSet?.play(animator)
        animatorSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val newVisibility = if (v == View.VISIBLE) View.GONE else View.VISIBLE
                pipCard?.visibility = newVisibility
                callback(newVisibility)
            }
        })
        // Hiding starts from a positive width and uses the stronger factor-2 deceleration; showing
        // starts at 0 and uses the default.
        animatorSet?.interpolator =
            if (from > 0) DecelerateInterpolator(2f) else DecelerateInterpolator()
        animatorSet?.duration = 500
        animatorSet?.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pipCard = view.findViewById(R.id.pip_app_card)
        mediaCard = view.findViewById(R.id.media_card)
        // Both observers are registered the first time the view reaches RESUMED. LiveData then
        // delivers the current values, which chooses the initial widget.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            mainModel.appId.observe(viewLifecycleOwner) {
                checkRunner.postDelayed(500)
            }
            bluetoothModel.isConnected().observe(viewLifecycleOwner) {
                // Every true delivered puts in a new StyleBtPhoneWidget; false restores the app's
                // card through fixFragment.
                if (it) replayContent(R.id.media_widget, StyleBtPhoneWidget(), R.anim.fade_enter, R.anim.fade_exit)
                else fixFragment()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // removeObservers drops every pipWindowShowing observer tied to this view owner. Showing
        // again re-observes only when resumed; otherwise onResume does it.
        if (hidden) StyleModel.pipWindowShowing.removeObservers(viewLifecycleOwner)
        else if (isResumed) StyleModel.pipWindowShowing.observe(viewLifecycleOwner, mObserver)
    }

    override fun onResume() {
        super.onResume()
        // Observing again delivers the current value at once, so the card widths are re-applied on
        // every resume while shown; a hidden page observes once it shows.
        if (!isHidden) StyleModel.pipWindowShowing.observe(viewLifecycleOwner, mObserver)
    }

    override fun onPause() {
        // Paired with onResume, so the pip observer is only attached between resume and pause.
        StyleModel.pipWindowShowing.removeObservers(viewLifecycleOwner)
        super.onPause()
    }
}
