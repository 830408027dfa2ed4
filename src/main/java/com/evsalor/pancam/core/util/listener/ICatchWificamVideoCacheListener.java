/*
 * Receives events from the wificam SDK, copies them into an ICatchGLEvent and pushes it onto the
 * GL event queue for the session given at construction. Events with ID 69 have all three int and
 * double values copied. ID 70 also switches the paired renderer's pause flag. Any other ID is
 * still pushed, as an event with nothing set.
 */
package com.evsalor.pancam.core.util.listener;

import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.evsalor.pancam.core.util.event.SDKEventHandleAPI;
import com.evsalor.pancam.core.util.streaming.VrMediaRender;
import com.evsalor.pancam.customer.exception.IchGLInvalidSessionException;
import com.evsalor.pancam.customer.type.ICatchGLEvent;

/**
 * Wificam listener that forwards video cache events to the GL event queue.
 */
public class ICatchWificamVideoCacheListener implements ICatchWificamListener {
    /**
     * Renderer whose pause flag is driven by event 70. It is dereferenced only when that event
     * carries value 1 or 2.
     */
    private VrMediaRender render;

    /**
     * Session whose queue receives every converted event.
     */
    private int sessionID;

    public ICatchWificamVideoCacheListener(int sessionID, VrMediaRender render) {
        this.sessionID = sessionID;
        this.render = render;
    }

    @Override
    public void eventNotify(ICatchEvent icatchEvent) {
        ICatchGLEvent event = new ICatchGLEvent();
        // Int values are widened into the long slots, so an int value of 7 is stored as long 7.
        if (icatchEvent.getEventID() == 69) {
            event.setEventID(69);
            event.setLongValue1(icatchEvent.getIntValue1());
            event.setLongValue2(icatchEvent.getIntValue2());
            event.setLongValue3(icatchEvent.getIntValue3());
            event.setDoubleValue1(icatchEvent.getDoubleValue1());
            event.setDoubleValue2(icatchEvent.getDoubleValue2());
            event.setDoubleValue3(icatchEvent.getDoubleValue3());
        } else if (icatchEvent.getEventID() == 70) {
            // Only the first value is carried over. Values other than 1 or 2, such as 3, leave the
            // pause flag unchanged but are still forwarded.
            event.setEventID(70);
            //得到事件值1
            long lngEventValue=icatchEvent.getIntValue1();
            //值为1时暂停渲染
            if(lngEventValue==1){

                render.setFeaturePause(true);
            }
            //值为2时恢复渲染
            else if (lngEventValue==2)
            {
                render.setFeaturePause(false);
            }
            //设置事件值
            event.setLongValue1(lngEventValue);



        }

        // A rejected session is only printed, so the event is dropped and the callback returns
        // normally.
        try {
            SDKEventHandleAPI.getInstance().pushEvent(sessionID, event);
        } catch (IchGLInvalidSessionException e) {
            e.printStackTrace();
        }
    }
}
