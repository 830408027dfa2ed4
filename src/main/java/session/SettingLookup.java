package session;

import com.dravivia.icam.sportdv.app.camera.CameraApi;
import com.dravivia.icam.sportdv.app.session.AppSession;

import java.util.List;

import model.UiInfo;

/**
 * Maps the connected camera's setting values to the texts the settings lists show, and back.
 * Setting types: 1 white balance, 2 light frequency (int values), 4 image size, 5 video size
 * (size strings). The texts are AppSession's, so the lists and the lookups agree.
 */
public class SettingLookup {
    private final CameraApi camera = new CameraApi();

    public UiInfo lookupByValue(int type, int value) {
        return new UiInfo(intLabel(type, value));
    }

    public UiInfo lookupByString(int type, String value) {
        return new UiInfo(stringLabel(type, value));
    }

    /** The camera value (Integer for types 1 and 2, String for 4 and 5) shown as uiString; null if none. */
    public Object getValue(int type, String uiString) {
        // Labels are compared, so when two values share a label the first in the camera's list
        // wins. Types other than 1, 2, 4 and 5 always give null.
        if (type == 1 || type == 2) {
            List<Integer> values = camera.getSupportedValues(type == 1 ? CameraApi.PROP_WHITE_BALANCE : CameraApi.PROP_LIGHT_FREQUENCY);
            for (Integer v : values) {
                if (intLabel(type, v).equals(uiString)) {
                    return v;
                }
            }
        } else if (type == 4 || type == 5) {
            List<String> values = camera.getSupportedSizes(type == 4 ? CameraApi.PROP_IMAGE_SIZE : CameraApi.PROP_VIDEO_SIZE);
            for (String v : values) {
                if (stringLabel(type, v).equals(uiString)) {
                    return v;
                }
            }
        }
        return null;
    }

    private static String intLabel(int type, int value) {
        if (type == 1) {
            return AppSession.whiteBalanceLabel(value);
        }
        // Type 2: value 1 is "50Hz", every other value "60Hz".
        return value == 1 ? "50Hz" : "60Hz";
    }

    private static String stringLabel(int type, String value) {
        // Any type but 4 uses the video size label.
        return type == 4 ? AppSession.imageSizeLabel(value) : AppSession.videoSizeLabel(value);
    }
}
