/*
 * Lets a Compose DisposableEffect remove a global layout listener from the given view's
 * ViewTreeObserver when the effect leaves composition.
 */
package com.ZenneZo.addwatermark.main

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.DisposableEffectResult

class LayoutListenerDisposable(
    private val view: View,
    private val listener: ViewTreeObserver.OnGlobalLayoutListener
) : DisposableEffectResult {
    override fun dispose() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
