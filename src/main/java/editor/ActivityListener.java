package editor;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * What a sticker view asks of the screen hosting it: its images, sizes and storage.
 */
public interface ActivityListener {
    Bitmap loadBitmap(Context context, int resId, String path);

    int[] computeDimensions(Context context, int width, int height, int maxWidth, int maxHeight);

    String saveBitmapToAppStorage(Bitmap bitmap);

    byte[] loadEncryptedResource(Context context, String name);
}
