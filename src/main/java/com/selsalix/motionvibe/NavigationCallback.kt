package com.selsalix.motionvibe

/**
 * Marks an activity that hosts BaseFragment screens.
 */
interface NavigationCallback
