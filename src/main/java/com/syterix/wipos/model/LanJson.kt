package com.syterix.wipos.model

import kotlinx.serialization.json.Json

/**
 * The one Json setup both LAN ends (hub and satellite) encode and decode their messages with.
 * Unknown keys are ignored so an older terminal can read a newer hub's messages.
 */
val lanJson: Json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
