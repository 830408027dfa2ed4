/*
 * Maps negative integer error codes to short English descriptions, using a static table that is
 * built on the first call to getErrorDescription. The caller passes a code and always gets a
 * non-null string back: the table entry if one exists, otherwise a fallback text that includes the
 * code. initMessages fills the table when it is still null, and after that the table is only read.
 */
package app.core;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {

    /**
     * Stays null until the first lookup. Keys are error codes and values are their descriptions.
     */
    private static Map<Integer,String> messages;

    public static String getErrorDescription(int errorId) {
        String desc;
        // The table is built lazily on the first lookup rather than in a static initializer.
        if (messages == null) {
            initMessages();
        }
        // If the map is still unset after initialization, this returns a fixed text instead of
        // letting the lookup below throw.
        if (messages == null) {
            desc = "unknown exception description, innerMsgMapping is null";
            return desc;
        }
        // The int is boxed to an Integer key. For example, -26 yields "operation timeout".
        desc = messages.get(errorId);
        // Any code without an entry, for example -15 or 5, becomes "unknown exception information,
        // id: -15".
        if (desc == null) {
            desc = "unknown exception information, id: " + errorId;
        }
        return desc;
    }

    /**
     * Silences the Android lint hint that suggests SparseArray for int keys. A HashMap with boxed
     * keys is used instead.
     */
    @SuppressLint("UseSparseArrays")
    private static void initMessages() {
        // The codes fall in bands with gaps (-1 to -14, -21 to -31, -40 to -45 and so on), so any
        // code that is not listed takes the fallback.
        messages = new HashMap<>();
        messages.put(-1, "device busy");
        messages.put(-2, "device error");
        messages.put(-3, "not supported");
        messages.put(-4, "not implemented");
        messages.put(-5, "permission denied");
        messages.put(-6, "try again");
        messages.put(-7, "buffer too small");
        messages.put(-8, "out of memory");
        messages.put(-9, "file not found");
        messages.put(-10, "path not found");
        messages.put(-11, "invalid session");
        messages.put(-12, "invalid argument");
        messages.put(-13, "socket error");
        messages.put(-14, "connection disconnected(wifi)");

        messages.put(-21, "io failed");
        messages.put(-22, "access denied");
        messages.put(-23, "no such device");
        messages.put(-24, "device not found");
        messages.put(-25, "device or resource busy");
        messages.put(-26, "operation timeout");
        messages.put(-27, "memory or resource overflow");
        messages.put(-28, "pipe error");
        messages.put(-29, "operation interrupted");
        messages.put(-30, "invalid device");
        messages.put(-31, "invalid mode");

        messages.put(-40, "call back exception");
        messages.put(-41, "native (java) operation failed");
        messages.put(-42, "no such usb interface");
        messages.put(-43, "no such usb endpoint");
        messages.put(-44, "usb frame info error");
        messages.put(-45, "usb stream error");

        messages.put(-60, "listener exists");
        messages.put(-61, "listener not exists");


        messages.put(-71, "seek failed");
        messages.put(-72, "pause failed");
        messages.put(-73, "resume failed");

        messages.put(-81, "playback memory full");
        messages.put(-82, "playback caching");
        messages.put(-83, "playback ended");
        messages.put(-84, "playback stream paused");

        messages.put(-90, "video stream closed");
        messages.put(-91, "audio stream closed");

        messages.put(-92, "stream not running");
        messages.put(-93, "stream not supported");
        messages.put(-100, "session's password not correct");
        messages.put(-101, "setup ptp connection failed");

        messages.put(-102, "wait timeout");
        messages.put(-103, "publish already started");
        messages.put(-104, "publish already stopped");

        messages.put(-110, "muxer already started");
        messages.put(-111, "muxer start failed");
        messages.put(-112, "muxer not started");
        messages.put(-113, "muxer waiting key frame");
        messages.put(-120, "open failed");

        messages.put(-202, "resource not ready");
        messages.put(-203, "session exists");
        messages.put(-204, "session not exists");
        messages.put(-205, "stream playing ended");
        messages.put(-206, "stream already started");
        messages.put(-207, "transport error");

        messages.put(-210, "render not init");
        messages.put(-211, "render already init");
        messages.put(-212, "render not started");
        messages.put(-213, "render already started");

        messages.put(-214, "surface not set");
        messages.put(-215, "surface already set");
        messages.put(-216, "format not supported");
        messages.put(-217, "format not specified");
        messages.put(-218, "picture not specified");
        messages.put(-219, "sphere type not supported");
        messages.put(-220, "not init");
        messages.put(-221, "already init");


        // -255 is the generic catch-all entry.
        messages.put(-255, "unknown error");
    }

}
