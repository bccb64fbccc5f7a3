/*
 * Keeps the image selection in one StateFlow and a loading flag in a second flow. Incoming URIs
 * replace the candidate list and clear the selection. Each candidate then goes through the same
 * limit check that manual toggling uses, which either appends it or records which dialog to show.
 * If loading is true when URIs arrive, nothing is added until onLoadingChanged(false) adds every
 * candidate. Call setCanSelect, setSelectedIndex and setDialogBlocked before that point so the
 * checks use the intended values.
 */
package com.ZenneZo.addwatermark.main

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SelectionViewModel : ViewModel() {
    /**
     * All writes go through update, so each change is an atomic read-modify-write; outside code
     * sees only the read-only view.
     */
    private val _uiState = MutableStateFlow(ImageSelectionState())
    val uiStateFlow = _uiState.asStateFlow()
    private val _loadingFlow = MutableStateFlow(false)
    val loadingFlow: StateFlow<Boolean> = _loadingFlow.asStateFlow()
    // When set, new images are not added and a message dialog is shown instead.
    private var _dialogBlocked = false

    // Adds the image unless a selection limit is reached, in which case the matching dialog is shown.
    private fun ImageSelectionState.applyAddition(img: ImageItem): ImageSelectionState = when {
        // The branch order decides the dialog; for a non-premium user with dailyLimit 3, size 3
        // gives DAILY_LIMIT but size 5 gives PREMIUM_LIMIT, and 200 caps every user.
        selectedImages.size    >= 200              -> copy(showDialog = UpgradeReason.MAX_IMAGES_LIMIT)
        isNonPremiumUser && selectedImages.size    >= 5 -> copy(showDialog = UpgradeReason.PREMIUM_LIMIT)
        isNonPremiumUser && selectedImages.size    >= dailyLimit -> copy(showDialog = UpgradeReason.DAILY_LIMIT)
        else -> {
            // Accepting an image also clears any earlier dialog; a rejection leaves the selection
            // unchanged.
            copy(
                selectedImages = selectedImages + img,
                showDialog = null
            )
        }
    }

    private fun addImage(img: ImageItem) {
        // Each call re-checks the size; for example, a non-premium user with dailyLimit 10 and 8
        // URIs gets the first 5 added and showDialog set to PREMIUM_LIMIT.
        _uiState.update { it.applyAddition(img) }
    }

    fun removeImage(img: ImageItem) {
        // Removes every entry equal to img and leaves showDialog as it was, unlike toggleImage.
        _uiState.update { it.copy(selectedImages = it.selectedImages.filterNot { image -> image == img }) }
    }
    fun clearImages() {
        // Dismisses the dialog and empties the selection.
        _uiState.update { it.copy(selectedImages = emptyList(), showDialog = null) }
    }

    fun collectUris( onComplete: (List<Uri>) -> Unit) {
        // Takes a snapshot of the current selection and calls back synchronously, before this
        // method returns.
        onComplete(_uiState.value.selectedImages.map { it.uri })
    }

    fun addUris(uris: List<Uri>) {
        viewModelScope.launch {
            val images = uris.map { ImageItem(it) }
            _uiState.update { it.copy(allImages = images, selectedImages = emptyList()) }
            // While loading, this shows NONIMAGE_DIALOG and adds nothing; the candidates stay in
            // allImages for onLoadingChanged.
            if (_loadingFlow.value) {
                _uiState.update { it.copy(showDialog = UpgradeReason.NONIMAGE_DIALOG) }
            } else {
                if (!_dialogBlocked) {
                    for (img in images) {
                        addImage(img)
                    }
                } else {
                    _uiState.update { it.copy(showDialog = UpgradeReason.MESSAGE_DIALOG) }
                }
            }
        }
    }

    fun toggleImage(img: ImageItem) {
        _uiState.update { state ->
            val isSelected = state.selectedImages.any { it == img }
            if (isSelected) {
                // Deselecting clears the dialog; selecting goes through the same limit path as
                // automatic adds.
                state.copy(selectedImages = state.selectedImages.filterNot {image -> image == img}, showDialog = null)
            } else {
                state.applyAddition(img)
            }
        }
    }

    fun setSelectedIndex(index: Int) {
        // The index is stored directly as the daily count, so index 3 lets a non-premium user
        // select at most 3.
        _uiState.update { it.copy(dailyLimit = index) }
    }

    fun onLoadingChanged(loading: Boolean) {
        _loadingFlow.value = loading
        if (!loading) {
            if (!_dialogBlocked) {
                // Runs on the caller's thread and appends every candidate on top of the current
                // selection, each through the limit check.
                for (img in _uiState.value.allImages) addImage(img)
            } else {
                _uiState.update { it.copy(showDialog = UpgradeReason.MESSAGE_DIALOG) }
            }
        }
    }

    fun setCanSelect(isSelected: Boolean) {
        // The flag is inverted, so true lifts the non-premium caps.
        _uiState.update { it.copy(isNonPremiumUser = !isSelected) }
    }

    fun setDialogBlocked(dialogBlocked: Boolean) {
        _dialogBlocked = dialogBlocked
    }
}
