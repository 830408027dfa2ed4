package com.evsalor.pancam.customer;

import com.evsalor.pancam.core.util.event.SDKEventHandleAPI;
import com.evsalor.pancam.customer.exception.IchGLInvalidSessionException;
import com.evsalor.pancam.customer.exception.IchGLListenerExistsException;
import com.evsalor.pancam.customer.exception.IchGLListenerNotExistsException;

/**
 * 事件监听器类 Event listener
 *
 */
public class ICatchPancamControl implements ICatchIPancamControl {
    /**
     * Fixed at construction; every listener call is scoped to this session, so the same listener
     * can be registered separately per session.
     */
    private int sessionID;

    protected ICatchPancamControl(int sessionID) {
        this.sessionID = sessionID;
    }

    // ===================================

    /**
     * 添加事件监听器 Adds an event listener
     *
     * @param eventId
     *            事件ID
     * @param listener
     *            事件监听器
     * @throws IchGLInvalidSessionException
     * @throws IchGLListenerExistsException
     *
     */
    public void addEventListener(int eventId, ICatchIPancamListener listener)
            throws IchGLInvalidSessionException, IchGLListenerExistsException {
        // Registration goes through a shared singleton; adding the same listener twice for one
        // event throws IchGLListenerExistsException.
        SDKEventHandleAPI.getInstance().addStandardEventListener(eventId,
                sessionID, listener);
    }

    // ===================================

    /**
     * 删除事件监听器 Removes an event listener
     *
     * @param eventId
     *            事件ID
     * @param listener
     *            事件监听器
     * @throws IchGLInvalidSessionException
     * @throws IchGLListenerNotExistsException
     * @see com.evsalor.pancam.customer.ICatchPancamControl#addEventListener(int,
     *      ICatchIPancamListener)
     *
     */
    public void removeEventListener(int eventId, ICatchIPancamListener listener)
            throws IchGLInvalidSessionException, IchGLListenerNotExistsException {
        // Removal must match an earlier add for the same event ID and listener, otherwise
        // IchGLListenerNotExistsException is thrown.
        SDKEventHandleAPI.getInstance().removeStandardEventListener(eventId,
                sessionID, listener);
    }
}
