/*
 * Holds one audio format and one video format for a stream and converts them to and from JSON text
 * with "audio" and "video" keys. Each key's value is that format's own string form. getMineType
 * maps a numeric codec to a MIME string for the codecs it lists and returns null for any other.
 */
package com.evsalor.pancam.core.feature.type;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera.data.AudioFormat;
import app.camera.data.PropertyItem;

public class VrGLStreamSettings {

    public static final String PAN_MINE_CODE_H264 = "video/avc";
    public static final String PAN_MINE_CODE_HEVC = "video/hevc";
    public static final String PAN_MINE_CODE_JPEG = "video/jpeg";
    public static final String PAN_MINE_CODE_RGBA = "video/raw";
    public static final String PAN_MINE_CODE_I420 = "video/raw";
    public static final String PAN_MINE_CODE_PCM = "audio/raw";

    static public String getMineType(int codec) {
        // For example, codec 41 returns "video/avc" and codec 49 returns "video/hevc". An unlisted
        // codec such as 0 reaches the default, breaks out and returns null, so callers must handle
        // null.
        switch (codec) {
            case 144:
                return PAN_MINE_CODE_PCM;
            case 41:
                return PAN_MINE_CODE_H264;
            case 49:
                return PAN_MINE_CODE_HEVC;
            // both raw video codecs map to "video/raw"
            case 149:
            case 150:
                return PAN_MINE_CODE_I420;
            case 64:
                return PAN_MINE_CODE_JPEG;
            default:
                break;
        }
        return null;
    }



    private AudioFormat audioFormat;
    private PropertyItem videoFormat;

    public VrGLStreamSettings() {
        // The defaults use codec 144, which getMineType maps to "audio/raw", and codec 41, which
        // it maps to "video/avc".
        audioFormat = new AudioFormat(144, 44100, 2, 16);

        videoFormat = new PropertyItem(41, 1920, 1080, 30);
    }

    public VrGLStreamSettings(AudioFormat audioFormat, PropertyItem videoFormat) {
        this.audioFormat = audioFormat;
        this.videoFormat = videoFormat;
    }

    public static VrGLStreamSettings fromString(String jsonStr) {
        // This is the inverse of toString: it reads the two nested strings and parses each with
        // its own fromString. Malformed JSON or a missing "audio" or "video" key raises
        // JSONException, which is printed and turned into a null result.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            PropertyItem videoFormat = PropertyItem.fromString(jsonObject.getString("video"));
            AudioFormat audioFormat = AudioFormat.fromString(jsonObject.getString("audio"));
            return new VrGLStreamSettings(audioFormat, videoFormat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    public PropertyItem getVideoFormat() {
        return videoFormat;
    }

    public void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void setVideoFormat(PropertyItem videoFormat) {
        this.videoFormat = videoFormat;
    }

    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Each format is stored as a string rather than a nested object, matching what
            // fromString reads back. A null format throws NullPointerException here, which the
            // JSONException catch does not handle.
            jsonObject.put("audio", audioFormat.toString());
            jsonObject.put("video", videoFormat.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
