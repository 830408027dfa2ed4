/*
 * Contract for querying camera properties. It covers device type, counts, current mode, index and
 * size; id lists for modes, formats, options, sizes, values and properties; per-id checks for
 * support, validity, enablement, availability, readability and writability; min and max values;
 * storage remaining, total and used; and level and status. setStringProperty is its only write
 * method and returns a boolean.
 */
package app.camera2;

import java.util.List;

import app.camera.data.PropertyItem;

public interface PropertyApi {
    List<Integer> getCameraInfos();

    int getDeviceType();

    int getCount();

    String getValueName(int valueId);

    List<PropertyItem> getModeIds();

    List<Integer> getSupportedIds();

    boolean isModeEnabled(int modeId);

    List<Integer> getFormatIds();

    int getFormatValue(int formatId);

    List<Integer> getOptionIds();

    List<Integer> getSizeIds();

    boolean isSizeSupported(int sizeId);

    boolean isOptionSupported(int optionId);

    List<Integer> getOptionValues();

    List<Integer> getValuesFor(int key);

    PropertyItem getFileInfo();

    List<Integer> getPropertyIds();

    boolean isValueValid(int propertyId, int value);

    List<String> getNames();

    boolean isEnabled(int propertyId);

    List<String> getSupportedNames();

    boolean isAvailable(int propertyId);

    int getCurrentMode();

    int getIndex();

    int getSize();

    boolean isSet(int propertyId);

    List<Integer> getValueIds();

    boolean isPropertySupported(int propertyId);

    boolean setStringProperty(int propertyId, String     value);

    int getRemaining();

    int getTotal();

    int getUsed();

    boolean isPropertyWritable(int propertyId);
    boolean isPropertyReadable(int propertyId);
    int getMinValue();
    int getMaxValue();

    int getLevel();

    int getStatus();
}
