package com.valdetra.launcher.style.media

import com.valdetra.launcher.R
import syu.base.BaseFragment

/**
 * Last page of the trip pager (StyleInfo).
 */
class StyleContainer : BaseFragment(R.layout.auto_style_host_container)
