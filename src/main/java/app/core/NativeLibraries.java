/*
 * Loads the native libraries "reliant" and "control" in that order, then starts native event
 * handling and the listener registry. A static flag turns any call to initialize after a
 * successful first one into a no-op.
 */
package app.core;

import app.listener.ListenerRegistry;

import com.evsalor.control.core.jni.JNativeEventsUtil;

public class NativeLibraries {
    /**
     * The ARM ABI names that matchesArmAbi checks against.
     */
    private final static String [] supportedAbis = new String [] { "armv7a", "armeabi-v7a"};
    private static boolean loaded = false;

    private static boolean matchesArmAbi(String systemAbi) {
        for (String abi : supportedAbis) {
            // The test asks whether a listed name contains the system ABI, not the reverse. So
            // "armeabi" and "v7a" also match "armeabi-v7a".
            if (abi.contains(systemAbi)) {
                return true;
            }
        }
        return false;
    }

    public static void initialize() {
        if (loaded) {
            return;
        }
        loadReliantLibrary();
        loadControlLibrary();
        // The flag is set only after both loads return. If loadLibrary throws, it stays false and
        // a later call tries again. A failure in the two calls below is not retried.
        loaded = true;
        JNativeEventsUtil.a();
        ListenerRegistry.init();
    }

    // every ABI branch loads the same library name
    private static void loadReliantLibrary() {
        // The device's primary ABI string, which drives the branch choice below.
        String abi = android.os.Build.CPU_ABI;

        if(abi.contains("x86"))
        {
            System.loadLibrary("reliant");
        }
        else if(abi.contains("arm"))
        {
            if(matchesArmAbi(abi))
            {
                System.loadLibrary("reliant");
            }
            else
            {
                System.loadLibrary("reliant");
            }

        }
        else
        {
            System.loadLibrary("reliant");
        }
    }

    private static void loadControlLibrary() {
        String abi = android.os.Build.CPU_ABI;

        if(abi.contains("x86"))
        {
            System.loadLibrary("control");
        }
        else if(abi.contains("arm"))
        {
            if(matchesArmAbi(abi))
            {
                System.loadLibrary("control");
            }
            else
            {
                System.loadLibrary("control");
            }

        }
        else
        {
            System.loadLibrary("control");
        }
    }
}
