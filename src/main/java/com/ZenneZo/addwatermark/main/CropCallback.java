package com.ZenneZo.addwatermark.main;

/** Told by CropActivityTwo that the sticker it cropped (CropActivityTwo.croppedImage) is ready. */
public interface CropCallback {
    void applyStickerDefaults();
}
