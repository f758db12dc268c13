/*
 * Lets fragments change which child is visible in a container, using either their own child
 * FragmentManager or the parent manager of a given fragment. Each switch helper asks
 * currentShowFragment for the first non-hidden fragment in the container and returns early when
 * that is already the target. Otherwise it builds one transaction that replaces or hides it, then
 * pushes the transaction onto the back stack so Back reverses the switch. A pair of methods passes
 * string signals through the fragment result API under one key, and the transition helpers set
 * shared-element and fade transitions on both fragments before switching.
 */
package syu.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.ChangeBounds
import android.transition.ChangeTransform
import android.transition.Fade
import android.transition.TransitionSet
import android.util.Log
import android.view.View
import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes
import androidx.annotation.LayoutRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

open class BaseFragment : Fragment {
    constructor() : super()

    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Created on the first access and bound to the main looper, so posted work runs on the UI
     * thread.
     */
    open val mH: Handler by lazy { Handler(Looper.getMainLooper()) }

    open fun onBackPressed() = false

    /**
     * The defaults take the manager and container id from the given fragment, so
     * currentShowFragment(from) searches from's own container; first throws when nothing matches,
     * and the catch turns that into null.
     */
    fun currentShowFragment(
        fragment: Fragment? = null, fragmentManager: FragmentManager? = fragment?.parentFragmentManager,
        id: Int? = fragment?.id
    ): Fragment? = try {
        fragmentManager?.fragments?.first { it.id == id && !it.isHidden }
    } catch (e: Exception) {
        null
    }

    /**
     * Replace removes whatever sits in the container, so the old fragment's view is destroyed,
     * unlike the hide/show helpers below.
     */
    fun replaceContent(
        id: Int, fragment: Fragment, @AnimatorRes @AnimRes enterAn: Int = 0,
        @AnimatorRes @AnimRes exitAnim: Int = 0
    ) {
        val curr = currentShowFragment(null, childFragmentManager, id)
        Log.e("Home", " =====>>   $fragment  $curr ")
        if (curr == fragment) return
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(enterAn, exitAnim)
            .replace(id, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun replayContent(
        id: Int, fragment: Fragment, @AnimatorRes @AnimRes enterAn: Int = 0,
        @AnimatorRes @AnimRes exitAnim: Int = 0
    ) {
        val curr = currentShowFragment(null, childFragmentManager, id)
        Log.e("Home", " =====>>   $fragment  $curr ")
        if (curr == fragment) return
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(enterAn, exitAnim)
            .apply {
                // Hiding instead of removing keeps the previous fragment and its view state alive
                // for a later show.
                curr?.run { hide(this) }

                // A fragment that is already added is only shown; adding it again would fail.
                if (!fragment.isAdded) add(id, fragment)
                else show(fragment)
            }
            .setReorderingAllowed(true)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Only shows the target, so the target must already be added to this child manager.
     */
    fun replayContentAdded(
        id: Int, fragment: Fragment, @AnimatorRes @AnimRes enterAn: Int = 0,
        @AnimatorRes @AnimRes exitAnim: Int = 0
    ) {
        val curr = currentShowFragment(null, childFragmentManager, id)
        Log.e(
            "Home", " =====>>   \n" +
                    "to: $fragment  \n" +
                    "curr:$curr  \n" +
                    "fragment isHidden: ${fragment.isHidden}"
        )
        if (curr == fragment&& curr?.isHidden == false) return
        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(enterAn, exitAnim)
            .apply {
                // When the target is also the current fragment, it is not hidden before being
                // shown in the same transaction.
                if (curr != fragment) curr?.run { hide(this) }

                show(fragment)
            }
            .setReorderingAllowed(true)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    fun sendMessage(
        fragmentManager: FragmentManager, msg: String
    ) {
        // The message travels as a bundle key with an empty value, so "refresh" yields the bundle
        // {"refresh": ""}.
        fragmentManager.setFragmentResult("Intent", bundleOf(msg to ""))
    }

    fun setFragmentManagerObserver(manager: FragmentManager, msg: String, callback: () -> Unit) {
        // Registered with this fragment as lifecycle owner, so results arrive only while it is at
        // least started; a later call on the same manager replaces this listener because the key
        // is always "Intent".
        manager.setFragmentResultListener("Intent", this) { _, bundle ->
            if (bundle.containsKey(msg)) callback()
        }
    }

    fun startFragmentWithAnimator(
        from: Fragment, to: Fragment, @AnimatorRes @AnimRes enterAn: Int = 0,
        @AnimatorRes @AnimRes exitAnim: Int = 0
    ) {
        val curr = currentShowFragment(from)
        Log.e("Home", " =====>>   from: ${from}  to: $to -- ${to.isAdded} curr: $curr")
        if (curr == to) return
        from
            .parentFragmentManager
            .beginTransaction()
            .setCustomAnimations(enterAn, exitAnim)
            .apply {
                curr?.run { hide(this) }
                if (!to.isAdded) try {
                    // from.id is from's container id, so the target joins the container that from
                    // occupies in the parent manager.
                    add(from.id, to)
                } catch (e: Exception) {
                }
                show(to)
            }
            .setReorderingAllowed(true)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Like startFragmentWithAnimator but never adds, so the target must already be in from's
     * parent manager.
     */
    fun startFragmentWithAnimatorAdded(
        from: Fragment, to: Fragment, @AnimatorRes @AnimRes enterAn: Int = 0,
        @AnimatorRes @AnimRes exitAnim: Int = 0
    ) {
        val curr = currentShowFragment(from)
        Log.e(
            "Home", " =====>>   \n" +
                    "from: $from  \n" +
                    "to: $to -- \n" +
                    "to isHidden: ${to.isHidden} \n" +
                    "curr: $curr"
        )
        // Returns only when the target is the visible fragment and not hidden; otherwise the
        // transaction still runs.
        if (curr == to && !to.isHidden) return
        from
            .parentFragmentManager
            .beginTransaction()
            .setCustomAnimations(enterAn, exitAnim)
            .apply {
                if (curr != to) curr?.run { hide(this) }
                show(to)
            }
            .setReorderingAllowed(true)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    fun startFragmentWithChangeTransform(
        from: Fragment, to: Fragment,
        exitViews: Map<String, View>? = null
    ) {

        // Shared elements move and resize with ChangeTransform plus ChangeBounds in both
        // directions, while the remaining views fade.
        startFragmentWithImageTransform(
            from,
            to,
            TransitionSet().addTransition(ChangeTransform()).addTransition(ChangeBounds()),
            Fade(),
            TransitionSet().addTransition(ChangeTransform()).addTransition(ChangeBounds()),
            Fade(), exitViews
        )
    }

    /**
     * Transitions are stored on both fragments before the transaction, because the fragment
     * manager reads them when it runs the transaction.
     */
    fun startFragmentWithImageTransform(
        from: Fragment, to: Fragment, sharedElementReturnTransition: Any? = null,
        exitTransition: Any? = null, sharedElementEnterTransition: Any? = null,
        enterTransition: Any? = null, exitViews: Map<String, View>? = null
    ) {
        val curr = currentShowFragment(from)
        if (curr == to) return
        with(from) {
            this.sharedElementReturnTransition = sharedElementReturnTransition
            this.exitTransition = exitTransition
        }
        to.sharedElementEnterTransition = sharedElementEnterTransition
        to.enterTransition = enterTransition
        exitViews?.run {
            // Keeps the shared element names so the target can match its views by the same
            // transition names; arguments already set stay beside them.
            to.arguments = (to.arguments ?: Bundle()).apply { putStringArrayList("transNames", ArrayList(keys)) }
        }
        from
            .parentFragmentManager
            .beginTransaction()
            .apply {
                // Each entry pairs a view in from with the transition name to match in to; for
                // {"avatar": imageView}, imageView is linked to "avatar", and the target's
                // arguments get transNames ["avatar"].
                exitViews?.forEach { item ->
                    addSharedElement(item.value, item.key)
                }
                curr?.run { hide(this) }

                if (!to.isAdded) add(from.id, to)
                show(to)
            }
            .setReorderingAllowed(true)
            .addToBackStack(null)
            .commit()
    }
}
