/*
 * Immutable snapshot of available and selected images, premium status, daily limit and an optional
 * upgrade reason.
 */
package com.ZenneZo.addwatermark.main

data class ImageSelectionState(
    val allImages: List<ImageItem> = emptyList(),
    val selectedImages: List<ImageItem> = emptyList(),
    val isNonPremiumUser: Boolean = true,
    val dailyLimit: Int = 0,
    val showDialog: UpgradeReason? = null
)
