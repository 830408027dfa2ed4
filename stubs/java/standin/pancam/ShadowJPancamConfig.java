// Stand-in for the configuration natives of the pancam library (JPancamConfig): the process-wide
// settings, kept in memory.
package standin.pancam;

import com.evsalor.pancam.core.jni.JPancamConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JPancamConfig.class)
public class ShadowJPancamConfig {
    private static boolean extHeadCheck;
    private static int previewCacheTime;

    @Implementation
    protected static String disableDumpTransportStream(boolean disable) {
        return PancamNative.ok(true);
    }

    @Implementation
    protected static String enableDumpTransportStream(boolean enable, String savePath) {
        boolean valid = !enable || (savePath != null && !savePath.isEmpty());
        return valid ? PancamNative.ok(true) : PancamNative.err(PancamNative.INVALID_ARGUMENT);
    }

    @Implementation
    protected static String getExtHeadCheck() {
        return PancamNative.ok(extHeadCheck);
    }

    @Implementation
    protected static void setExtHeadCheck(boolean enabled) {
        extHeadCheck = enabled;
    }

    @Implementation
    protected static String getPreviewCacheTime() {
        return PancamNative.ok(previewCacheTime);
    }

    @Implementation
    protected static String setPreviewCacheParam(int size, int time) {
        if (size < 0 || time < 0) {
            return PancamNative.err(PancamNative.INVALID_ARGUMENT);
        }
        previewCacheTime = time;
        return PancamNative.ok(true);
    }

    @Implementation
    protected static String setOutputCodec(int videoCodec, int audioCodec) {
        return PancamNative.ok(true);
    }

    @Implementation
    protected static String setSoftwareDecoder(boolean enable) {
        return PancamNative.ok(true);
    }
}
