package app.camera.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An audio format (codec, sample rate, channels, bits a sample); its text form is a JSON object
 * that fromString reads back.
 */
public class AudioFormat {
    private final int codec;
    private final int frequency;
    private final int nChannels;
    private final int sampleBits;

    public AudioFormat(int codec, int frequency, int nChannels, int sampleBits) {
        this.codec = codec;
        this.frequency = frequency;
        this.nChannels = nChannels;
        this.sampleBits = sampleBits;
    }

    /**
     * Returns null when the text is not an audio format.
     */
    public static AudioFormat fromString(String text) {
        try {
            JSONObject json = new JSONObject(text);
            // All four keys must be present as integers; a missing key or bad text gives null.
            return new AudioFormat(json.getInt("codec"), json.getInt("frequency"), json.getInt("nChannels"), json.getInt("sampleBits"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        // The keys match the ones fromString reads, so fromString(toString()) gives back the same
        // four values.
        try {
            return new JSONObject().put("codec", codec).put("frequency", frequency).put("nChannels", nChannels)
                    .put("sampleBits", sampleBits).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
