/*
 * Reads the camera's state through one CameraApi and turns the raw values into shown text and
 * Items. Static label helpers do the conversions, and each group of getters funnels into one
 * method, so changing getVideoSizeItem changes all four video-size getters. One shared instance
 * exists; init and reset replace it, each with a fresh CameraApi, and old references keep the old
 * one. Values are read from the camera on each call; nothing is cached here.
 */
package com.dravivia.icam.sportdv.app.session;

import com.dravivia.icam.sportdv.app.R;
import com.dravivia.icam.sportdv.app.camera.CameraApi;

import java.util.List;
import java.util.Locale;

/**
 * The texts and items the camera screens show for the connected camera's state: what is left on
 * the card, the image and video size, the self-timer and the white balance. Each screen asks under
 * its own names; each group of names gives the same value.
 */
public class AppSession {
    /**
     * Created when the class loads, so getInstance works before init.
     */
    private static AppSession instance = new AppSession();
    private final CameraApi camera = new CameraApi();

    /** One shown setting: its text (name = label = uiString) and icon (iconId = iconRes, 0 = none). */
    public static class Item {
        public final String name;
        public final String label;
        public final String uiString;
        public final int iconId;
        public final int iconRes;

        /**
         * Package-private, so only this package makes Items.
         */
        Item(String text, int icon) {
            name = text;
            label = text;
            uiString = text;
            iconId = icon;
            iconRes = icon;
        }
    }

    public static AppSession getInstance() {
        return instance;
    }

    public static void init() {
        instance = new AppSession();
    }

    public void reset() {
        // Although reset is an instance method, it replaces the shared instance no matter which
        // instance it is called on.
        instance = new AppSession();
    }

    // ---- remaining photos ----
    public String getPhotoModeText() {
        // Negative counts are shown as 0.
        return String.valueOf(Math.max(0, camera.getRemainImageNum()));
    }

    public String getRemainingPhotoText() {
        return getPhotoModeText();
    }

    public String getStillModeText() {
        return getPhotoModeText();
    }

    public String getPhotoStatusText() {
        return getPhotoModeText();
    }

    public String getPhotoInfoText() {
        return getPhotoModeText();
    }

    // ---- remaining recording time ----
    public String getVideoModeText() {
        int s = Math.max(0, camera.getRecordingRemainTime());
        // 3725 seconds gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, so "01:02:05".
        // Hours do not wrap, so 360,000 seconds shows "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public String getRemainingVideoText() {
        return getVideoModeText();
    }

    public String getVideoStatusText() {
        return getVideoModeText();
    }

    public String getVideoInfoText() {
        return getVideoModeText();
    }

    // ---- image size ----
    /** "4000x3000" is shown as "12M". */
    public static String imageSizeLabel(String size) {
        if (size == null) {
            return "";
        }
        // "4000x3000" gives 12,000,000 pixels, shown as "12M"; "1920x1080" gives 2,073,600, shown
        // as "2M". A number that fails to parse, or a size with no "x", returns the input
        // unchanged.
        String[] wh = size.trim().split("x");
        try {
            long pixels = Long.parseLong(wh[0]) * Long.parseLong(wh[1]);
            return Math.round(pixels / 1000000.0) + "M";
        } catch (RuntimeException e) {
            return size;
        }
    }

    public Item getImageSizeItem() {
        return new Item(imageSizeLabel(camera.getImageSize()), 0);
    }

    public Item getImageSizeEntry() {
        return getImageSizeItem();
    }

    public Item getStillSize() {
        return getImageSizeItem();
    }

    public Item getImageSizeInfo() {
        return getImageSizeItem();
    }

    // ---- video size ----
    /** "1920x1080 30" is shown as "1080P 30", "3840x2160 30" as "4K 30", "2704x1524 30" as "2.7K 30". */
    public static String videoSizeLabel(String size) {
        if (size == null) {
            return "";
        }
        // "1920x1080 30" splits into "1920x1080" and "30", then into "1920" and "1080", giving
        // "1080P 30". Only widths 3840 and 2704 get K names; any text not in WxH form is returned
        // as given.
        String[] parts = size.trim().split(" ");
        String[] wh = parts[0].split("x");
        if (wh.length != 2) {
            return size;
        }
        String res;
        if (wh[0].equals("3840")) {
            res = "4K";
        } else if (wh[0].equals("2704")) {
            res = "2.7K";
        } else {
            res = wh[1] + "P";
        }
        return parts.length > 1 ? res + " " + parts[1] : res;
    }

    public Item getVideoSizeItem() {
        return new Item(videoSizeLabel(camera.getVideoSize()), 0);
    }

    public Item getVideoSizeEntry() {
        return getVideoSizeItem();
    }

    public Item getVideoSize() {
        return getVideoSizeItem();
    }

    public Item getVideoSizeInfo() {
        return getVideoSizeItem();
    }

    // ---- camera self-timer ----
    public static String delayLabel(int ms) {
        // Integer division drops the fraction, so 2500 gives "2s"; 0 or a negative value gives
        // "OFF".
        return ms <= 0 ? "OFF" : ms / 1000 + "s";
    }

    public Item getCaptureDelayItem() {
        int ms = camera.getCaptureDelay();
        // The timer icon appears only while the timer is on; otherwise the icon is 0.
        return new Item(delayLabel(ms), ms > 0 ? R.drawable.ic_delay_timer : 0);
    }

    public Item getDelayIconItem() {
        return getCaptureDelayItem();
    }

    public Item getCaptureDelayEntry() {
        return getCaptureDelayItem();
    }

    public Item getDelayCaptureIconEntry() {
        return getCaptureDelayItem();
    }

    public Item getCaptureDelay() {
        return getCaptureDelayItem();
    }

    public Item getCaptureDelayInfo() {
        return getCaptureDelayItem();
    }

    // ---- white balance ----
    public static String whiteBalanceLabel(int value) {
        // Only 2, 4 and 6 have names; any other value shows as Auto.
        switch (value) {
            case 2:
                return "Daylight";
            case 4:
                return "Fluorescent";
            case 6:
                return "Tungsten";
            default:
                return "Auto";
        }
    }

    static int whiteBalanceIcon(int value) {
        switch (value) {
            case 2:
                return R.drawable.ic_wb_daylight;
            case 4:
                return R.drawable.ic_wb_fluorescent;
            case 6:
                return R.drawable.ic_wb_tungsten;
            default:
                return R.drawable.ic_wb_auto;
        }
    }

    /**
     * The white balance Item, which getEvEntry and the other getters below also return.
     */
    public Item getShootingModeItem() {
        int wb = camera.getWhiteBalance();
        return new Item(whiteBalanceLabel(wb), whiteBalanceIcon(wb));
    }

    public Item getEvEntry() {
        return getShootingModeItem();
    }

    public Item getWhiteBalance() {
        return getShootingModeItem();
    }

    public Item getWhiteBalanceEntry() {
        return getShootingModeItem();
    }

    public Item getWhiteBalanceInfo() {
        return getShootingModeItem();
    }

    // ---- the choices, as shown ----
    public String[] getWhiteBalanceStrings() {
        List<Integer> values = camera.getSupportedValues(CameraApi.PROP_WHITE_BALANCE);
        // The labels keep the camera's order; an empty list gives an empty array.
        String[] out = new String[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = whiteBalanceLabel(values.get(i));
        }
        return out;
    }

    public String[] getLightFrequencyStrings() {
        List<Integer> values = camera.getSupportedValues(CameraApi.PROP_LIGHT_FREQUENCY);
        String[] out = new String[values.size()];
        for (int i = 0; i < out.length; i++) {
            // 1 shows as 50Hz and any other value as 60Hz.
            out[i] = values.get(i) == 1 ? "50Hz" : "60Hz";
        }
        return out;
    }

    public String[] getImageSizeStrings() {
        List<String> values = camera.getSupportedSizes(CameraApi.PROP_IMAGE_SIZE);
        String[] out = new String[values.size()];
        for (int i = 0; i < out.length; i++) {
            // Sizes that round to the same megapixels share a label: 4000x3000 and 4032x3024 both
            // show "12M".
            out[i] = imageSizeLabel(values.get(i));
        }
        return out;
    }

    public String[] getVideoSizeStrings() {
        List<String> values = camera.getSupportedSizes(CameraApi.PROP_VIDEO_SIZE);
        String[] out = new String[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = videoSizeLabel(values.get(i));
        }
        return out;
    }
}
