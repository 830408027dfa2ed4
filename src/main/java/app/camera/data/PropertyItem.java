package app.camera.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video format (codec, width, height, frame rate); its text form is a JSON object that
 * fromString reads back.
 */
public class PropertyItem {
    private final int codec;
    private final int width;
    private final int height;
    private final int frameRate;

    public PropertyItem(int codec, int width, int height, int frameRate) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /**
     * Returns null when the text is not a video format.
     */
    public static PropertyItem fromString(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // All four keys must be present as integers; a missing key or bad text gives null.
            return new PropertyItem(json.getInt("codec"), json.getInt("width"), json.getInt("height"), json.getInt("frameRate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // The keys match the ones fromString reads, so the text form reads back to the same four
        // values.
        try {
            return new JSONObject().put("codec", codec).put("width", width).put("height", height)
                    .put("frameRate", frameRate).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
