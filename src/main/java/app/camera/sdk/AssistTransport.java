/*
 * Records how a camera is reached, taken from a Transport at construction, and hands those details
 * to JCameraAssist.a together with a session id and key. The constructor sets a type code: 1 for
 * IpTransport, 2 for UsbTransport, 3 for BleTransport. Fields that do not belong to that kind keep
 * their Java defaults.
 */
package app.camera.sdk;

import com.evsalor.control.core.jni.JCameraAssist;

import app.camera.api.AssistApi;
import app.camera.api.CameraSession;
import app.camera.transport.BleTransport;
import app.camera.transport.IpTransport;
import app.camera.transport.Transport;
import app.camera.transport.UsbTransport;

public class AssistTransport extends AssistApi {
	// -------------------------------------------------------------------------
	// ATTRIBUTES
	// -------------------------------------------------------------------------
	private int transportType;
	/**
	 * Set only for an IpTransport. It stays null for USB and BLE.
	 */
	private String transportName;
	/**
	 * slot, mode and flags are filled only for a UsbTransport. For other kinds they stay 0.
	 */
	private int slot;
	private int mode;
	private int flags;

	private byte[]	keyBytes = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	private boolean paused = false;
	private boolean enabled = true;
	private boolean busy = false;


	// -------------------------------------------------------------------------
	// CONSTRUCTORS
	// -------------------------------------------------------------------------
	public AssistTransport(Transport transport) {
		// The checks are independent ifs. A null transport, or a kind not listed here, leaves
		// transportType at 0 and every other field at its default.
		if (transport instanceof IpTransport) {
			this.transportType = 1;
			this.transportName = ((IpTransport)transport).getAddress();
		}

		if (transport instanceof UsbTransport) {
			this.transportType = 2;
			UsbTransport t = (UsbTransport)transport;
			this.slot = t.getSlot();
			this.mode = t.getMode();
			this.flags = t.getFlags();
		}

		if (transport instanceof BleTransport) {
			this.transportType = 3;
		}
	}


	// -------------------------------------------------------------------------
	// QUERIES
	// -------------------------------------------------------------------------
	@Override
	public boolean assist(CameraSession session, String key)
	{
		// The session must be non-null, because getSessionId is called on it. The boolean from the
		// call is returned unchanged.
		return JCameraAssist.a(transportType, transportName, slot, mode,
				flags, session.getSessionId(), key);
	}
}
