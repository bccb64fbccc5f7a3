package app.image;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * Reads the rotation that an image's EXIF orientation asks for, in degrees. An image that cannot
 * be read counts as not rotated, and the error goes to the CrashlyticsHelper when one is passed.
 */
public abstract class ExifHelper {

    public static int readRotationDegrees(InputStream inputStream, CrashlyticsHelper crashlyticsHelper) {
        try {
            return new ExifInterface(inputStream).getRotationDegrees();
        } catch (Exception e) {
            if (crashlyticsHelper != null)
                crashlyticsHelper.recordException(e, "In readRotationDegrees method");
            return 0;
        }
    }

    public static int getExifRotation(String path) {
        try {
            return new ExifInterface(path).getRotationDegrees();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getExifRotation(FileDescriptor fileDescriptor, CrashlyticsHelper crashlyticsHelper) {
        try {
            return new ExifInterface(fileDescriptor).getRotationDegrees();
        } catch (Exception e) {
            if (crashlyticsHelper != null)
                crashlyticsHelper.recordException(e, "In getExifRotation method");
            return 0;
        }
    }
}
