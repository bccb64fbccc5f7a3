/*
 * Resource ids, not text: each label must be resolved through a Context before display. Printing a
 * field directly shows its number.
 */
package app.image;

import com.ZenneZo.addwatermark.R;

/**
 * Labels of the device report that DeviceUtils.deviceInfo writes.
 */
public abstract class StringResources {
    /**
     * Being ints, these go straight to Context.getString or TextView.setText(int), which look up
     * the label in the current locale.
     */
    public static final int brandLabel = R.string.device_brand;
    public static final int deviceLabel = R.string.device_device;
    public static final int displayLabel = R.string.device_display;
    public static final int hardwareLabel = R.string.device_hardware;
    public static final int hostLabel = R.string.device_host;
    public static final int idLabel = R.string.device_id;
    public static final int manufacturerLabel = R.string.device_manufacturer;
    public static final int modelLabel = R.string.device_model;
    public static final int productLabel = R.string.device_product;
    public static final int tagsLabel = R.string.device_tags;
    public static final int typeLabel = R.string.device_type;
    public static final int userLabel = R.string.device_user;
    public static final int cpuAbiLabel = R.string.device_cpu_abi;
    public static final int sdkLabel = R.string.device_sdk;
    public static final int releaseLabel = R.string.device_release;
}
