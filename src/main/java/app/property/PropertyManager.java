/*
 * Builds one fixed set of value and list properties plus a cache helper and a storage helper for
 * an AppContext, and hands them out through getters. The constructor first initializes the shared
 * ConfigManager, then creates every object once in initProperty. Each property receives the
 * context, a numeric code and the host from the ImageCacheManager singleton; most also get a
 * ConfigManager key.
 */
package app.property;

import app.logging.FileLogger;
import config.ConfigManager;
import values.ListProperty;
import values.ValueProperty;
import helpers.CacheHelper;
import helpers.StorageHelper;
import imagecache.ImageCacheManager;
import core.AppContext;

public class PropertyManager {
    private AppContext context;
    private CacheHelper cacheHelper;
    private StorageHelper storageHelper;
    private ValueProperty batteryProperty, volumeProperty, modeProperty, stateProperty, nameProperty, levelProperty, statusProperty, resetProperty;
    private ListProperty sessionProperty, infoProperty;
    /**
     * Used as the source name for the start and end log messages in initProperty.
     */
    private String tag = PropertyManager.class.getSimpleName();

    public PropertyManager(AppContext context) {
        this.context = context;
        // ConfigManager.init runs on the shared instance before initProperty, so configuration is
        // initialized before any property is created.
        ConfigManager configManager = ConfigManager.getInstance();
        configManager.init();

        initProperty();
    }

    private void initProperty() {
        FileLogger.logInfo(tag, "Start initProperty");
        // ImageCacheManager.getInstance().getHost() is looked up again for each property rather
        // than stored once.
        statusProperty = new ValueProperty(context, ConfigManager.STATUS_KEY, 20485, ImageCacheManager.getInstance().getHost());
        nameProperty = new ValueProperty(context, ConfigManager.NAME_KEY, 20504, ImageCacheManager.getInstance().getHost());
        volumeProperty = new ValueProperty(context, ConfigManager.VOLUME_KEY, 54791, ImageCacheManager.getInstance().getHost());
        stateProperty = new ValueProperty(context, ConfigManager.STATE_KEY, 54805, ImageCacheManager.getInstance().getHost());
        levelProperty = new ValueProperty(context, ConfigManager.LEVEL_KEY, 54804, ImageCacheManager.getInstance().getHost());
        modeProperty = new ValueProperty(context, ConfigManager.MODE_KEY, 54790, ImageCacheManager.getInstance().getHost());
        // The battery property and the two list properties below use the constructor form that
        // takes no ConfigManager key.
        batteryProperty = new ValueProperty(context, 20498, ImageCacheManager.getInstance().getHost());
        sessionProperty = new ListProperty(context, 54789, ImageCacheManager.getInstance().getHost());
        infoProperty = new ListProperty(context, 20483, ImageCacheManager.getInstance().getHost());
        // Both helpers are built with the same context as the properties.
        cacheHelper = new CacheHelper(context);
        storageHelper = new StorageHelper(context);
        resetProperty = new ValueProperty(context, ConfigManager.RESET_KEY, 60928, ImageCacheManager.getInstance().getHost());
        // Logged only if none of the constructors above throws.
        FileLogger.logInfo(tag, "End initProperty");
    }

    /**
     * These getters return the objects created once in initProperty, so repeated calls give the
     * same instance.
     */
    public ValueProperty getNameProperty() {
        return nameProperty;
    }

    public ValueProperty getBatteryProperty() {
        return batteryProperty;
    }

    public ValueProperty getVolumeProperty() {
        return volumeProperty;
    }

    public ValueProperty getModeProperty() {
        return modeProperty;
    }

    public ListProperty getInfoProperty() {
        return infoProperty;
    }

    public ValueProperty getStateProperty() {
        return stateProperty;
    }

    public CacheHelper getCacheHelper() {
        return cacheHelper;
    }

    public ValueProperty getResetProperty() {
        return resetProperty;
    }

    public ValueProperty getLevelProperty() {
        return levelProperty;
    }

    public ListProperty getSessionProperty() {
        return sessionProperty;
    }

    public ValueProperty getStatusProperty() {
        return statusProperty;
    }

    public StorageHelper getStorageHelper() {
        return storageHelper;
    }

}
