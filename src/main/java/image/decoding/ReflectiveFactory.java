/*
 * ObjectFactory that builds instances of a given class by reflection. With no config, create calls
 * the public no-argument constructor. With a config, it looks up a public constructor taking a
 * Bitmap.Config and passes the config in, throwing NoSuchMethodException if the class lacks one.
 */
package image.decoding;

import android.graphics.Bitmap;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveFactory implements ObjectFactory {
    private Class implClass;
    private Bitmap.Config preferredConfig;

    public ReflectiveFactory(Class cls) {
        this(cls, null);
    }

    @Override
    public Object create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        if (this.preferredConfig == null) {
            return this.implClass.newInstance();
        }
        return this.implClass.getConstructor(Bitmap.Config.class).newInstance(this.preferredConfig);
    }

    public ReflectiveFactory(Class cls, Bitmap.Config config) {
        this.implClass = cls;
        this.preferredConfig = config;
    }
}
