/*
 * Keeps view models at application scope: the Application is its own ViewModelStoreOwner, so each
 * view model class fetched through these helpers resolves to one instance for the process. The
 * provider and the AndroidViewModelFactory are built lazily, and every helper ends in
 * ViewModelProvider.get on the same store.
 */
package syu.base

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class BaseApp :
    Application(), ViewModelStoreOwner {
    override val viewModelStore: ViewModelStore = ViewModelStore()

    /**
     * The lazy wrapper delays reading lazyAndroidFactory until first use; read during
     * construction, that later-declared field would still be null.
     */
    @JvmField
    val lazyViewModelProvider = lazy { ViewModelProvider(this, lazyAndroidFactory.value) }
    @JvmField
    val lazyAndroidFactory = lazy { ViewModelProvider.AndroidViewModelFactory.getInstance(this) }

    inline val viewModelProvider get() = lazyViewModelProvider.value
    inline fun androidViewModelFactory(): ViewModelProvider.Factory = lazyAndroidFactory.value
    inline fun getViewModelProvider(factory: ViewModelProvider.Factory? = lazyAndroidFactory.value) =
        ViewModelProvider(this, factory!!)

    inline fun <reified VM : ViewModel> viewModel() = getViewModelProvider().get(VM::class.java)
    inline fun <reified VM : ViewModel> viewModel(factory: ViewModelProvider.Factory? = null) =
        getViewModelProvider(factory).get(VM::class.java)
    inline fun <reified VM : ViewModel> viewModels() = viewModelProvider.get(VM::class.java)

}
