/*
 * Holds one error message as an immutable value with no further behaviour.
 */
package com.selsalix.motionvibe.api

class GlobalErrorEvent(val message:String)
