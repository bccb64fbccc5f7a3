package com.ZenneZo.addwatermark.main

import android.net.Uri

/** One shared image of the selection screen; equal when the Uris are. */
data class ImageItem(val uri: Uri)
