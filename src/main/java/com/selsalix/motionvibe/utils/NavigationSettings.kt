/*
 * Holds per-fragment toolbar options, and every field is optional with a default of null.
 */
package com.selsalix.motionvibe.utils

class NavigationSettings(
    val title: Int? = null, val icon: Int? = null,
    val toolbarColor: Int? = null, val isHomeFragment: Boolean? = null)
