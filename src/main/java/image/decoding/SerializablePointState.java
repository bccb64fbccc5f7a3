/*
 * Serializable snapshot of a scale, a centre point and a sample size. The centre is copied into
 * two float fields when the object is built, and toPointF returns a new PointF from them on every
 * call.
 */
package image.decoding;

import android.graphics.PointF;

import java.io.Serializable;

public class SerializablePointState implements Serializable {
    private final int sampleSize;
    private final float scale;
    private final float x;
    private final float y;

    public SerializablePointState(float scale, PointF center, int sampleSize) {
        this.scale = scale;
        this.x = center.x;
        this.y = center.y;
        this.sampleSize = sampleSize;
    }

    public PointF toPointF() {
        return new PointF(this.x, this.y);
    }

    public int getSampleSize() {
        return this.sampleSize;
    }

    public float getScale() {
        return this.scale;
    }
}
