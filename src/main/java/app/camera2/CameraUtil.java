/*
 * Converts names into native integer codes through JCameraUtil, either singly or for a list.
 */
package app.camera2;

import com.evsalor.control.core.jni.JCameraUtil;

import java.util.LinkedList;
import java.util.List;

public class CameraUtil {
    public static int toNativeCode(String name) {
        return JCameraUtil.a(name);
    }

    /**
     * Codes keep the order of the input names; a null list throws in the loop.
     */
    public static List<Integer> toNativeCodes(List<String> names) {
        List<Integer> codes = new LinkedList<>();

        for (String name : names) {
            codes.add(toNativeCode(name));
        }

        return codes;
    }
}
