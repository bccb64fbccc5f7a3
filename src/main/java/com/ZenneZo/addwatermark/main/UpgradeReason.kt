package com.ZenneZo.addwatermark.main

/** Which dialog the selection screen shows (ImageSelectionState.showDialog). */
enum class UpgradeReason {
    PREMIUM_LIMIT,
    DAILY_LIMIT,
    MAX_IMAGES_LIMIT,
    NONIMAGE_DIALOG,
    MESSAGE_DIALOG
}
