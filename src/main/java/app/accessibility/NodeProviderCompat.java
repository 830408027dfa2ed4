package app.accessibility;

import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides node information for a virtual view hierarchy, backed by the platform's
 * {@link android.view.accessibility.AccessibilityNodeProvider} where available.
 */
public class NodeProviderCompat {
    
    /**
     * Null below API 16. Callers of getProvider must cast the result and handle null.
     */
    private final Object provider;
    
    /**
     * Picks the wrapper for the running API level. API 19 and up also forwards findFocus. API 16
     * to 18 forwards node creation, text search and actions. Older levels get no provider.
     */
    public NodeProviderCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            provider = new NodeProviderApi19(this);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            provider = new NodeProviderApi16(this);
        }
        else {
            provider = null;
        }
    }
    
    /**
     * Wraps the given object as is, with no API level check.
     */
    public NodeProviderCompat(Object provider) {
        this.provider = provider;
    }
    
    /**
     * Creates a new {@link NodeCompat} for a virtual descendant.
     *
     * @param virtualId The id of the virtual descendant.
     * @return A populated {@link NodeCompat} or <code>null</code>.
     */
    public NodeCompat getVirtualNode(int virtualId) {
        // Returns null by default, so the platform sees no virtual node unless this is overridden.
        return null;
    }
    
    /**
     * Finds the {@link NodeCompat}s (virtual descendants) with the specified text.
     *
     * @param text The searched text.
     * @param virtualDescendantId The id of the virtual descendant to search from.
     * @return A list of matching {@link NodeCompat}s or <code>null</code> if not applicable.
     */
    public List<NodeCompat> findNodesByText(String text, int virtualDescendantId) {
        return null;
    }
    
    /**
     * Locates the {@link NodeCompat} (virtual descendant) currently focused.
     *
     * @param focusType The type of focus to find.
     * @return {@link NodeCompat} for the currently focused node or <code>null</code>.
     */
    public NodeCompat getFocusedNode(int focusType) {
        return null;
    }
    
    /**
     * Performs an action on a virtual descendant (node).
     *
     * @param virtualId The id of the virtual descendant.
     * @param action The action to perform.
     * @param arguments Optional action arguments.
     * @return Whether the action was performed.
     */
    public boolean performAction2(int virtualId, int action, Bundle arguments) {
        // Reports the action as not performed by default.
        return false;
    }
    
    public Object getProvider() {
        return provider;
    }
    
    /**
     * Forwards platform callbacks to the owning compat object and unwraps NodeCompat results into
     * platform node infos.
     */
    static class NodeProviderApi16 extends AccessibilityNodeProvider {
        
        final NodeProviderCompat owner;
        
        NodeProviderApi16(NodeProviderCompat provider) {
            owner = provider;
        }
        
        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualId) {
            NodeCompat info = owner.getVirtualNode(virtualId);
            return info == null ? null : info.unwrap();
        }
        
        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text,
                                                                            int currentVirtualId) {
            List<NodeCompat> unwrapped = owner.findNodesByText(text, currentVirtualId);
            // A null list from the owner is passed on as null, not as an empty list.
            if (unwrapped == null)
                return null;
            List<AccessibilityNodeInfo> wrapped = new ArrayList<>();
            // Each element is unwrapped directly, so the owner's list must hold no null elements.
            for (int i = 0, count = unwrapped.size(); i < count; i++) {
                wrapped.add(unwrapped.get(i).unwrap());
            }
            return wrapped;
        }
        
        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return owner.performAction2(virtualViewId, action, arguments);
        }
    }
    
    /**
     * Only this variant overrides findFocus, matching the API 19 check in the constructor.
     */
    static class NodeProviderApi19 extends NodeProviderApi16 {
        NodeProviderApi19(NodeProviderCompat provider) {
            super(provider);
        }
        
        @Override
        public AccessibilityNodeInfo findFocus(int focus) {
            NodeCompat info = owner.getFocusedNode(focus);
            return info == null ? null : info.unwrap();
        }
    }
}
