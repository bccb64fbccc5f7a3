/*
 * Creates one object per call and lets reflective construction errors reach the caller.
 */
package image.decoding;

import java.lang.reflect.InvocationTargetException;

public interface ObjectFactory {
    Object create() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
