package util;

public class PanoramaUtil {

    /** A 360 panorama frame is twice as wide as it is high. */
    public static boolean isPanorama(int width, int height) {
        // E.g. 3840x1920 is a panorama; a zero height never is.
        return height > 0 && width == height * 2;
    }
}
