package app.camera.data;

/**
 * A snapshot size of a stream, "WxH" in text form.
 */
public class ImageSize {
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null when the text is not of the form "WxH".
     */
    public static ImageSize fromString(String text) {
        // Null gives no parts and so null. Only a lowercase "x" splits: " 1920 x 1080 " reads as
        // 1920 and 1080, but "1920X1080" gives null.
        String[] parts = text == null ? new String[0] : text.split("x");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new ImageSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
