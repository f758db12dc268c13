package com.valdetra.launcher.style

import androidx.annotation.LayoutRes

import syu.base.BaseFragment

/**
 * Common base of the style media cards and pages.
 */
open class StyleFragment : BaseFragment {
    /**
     * Both constructors only pass through; subclasses pick whichever base constructor they need.
     */
    constructor() : super()
    constructor(@LayoutRes contentLayoutId: Int) : super(contentLayoutId)
}
