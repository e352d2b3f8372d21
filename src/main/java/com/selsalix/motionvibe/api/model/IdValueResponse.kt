package com.selsalix.motionvibe.api.model

/**
 * ID arrives as a string like Value, so convert it before numeric comparison.
 */
class IdValueResponse (
        val ID: String,
        val Value: String
)
