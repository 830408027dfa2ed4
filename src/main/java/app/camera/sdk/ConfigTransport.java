/*
 * Captures a Transport's connection details at construction and passes them, as five fields, to
 * the two JCameraConfig queries. The type codes match AssistTransport: 1 for IP, 2 for USB, 3 for
 * BLE.
 */
package app.camera.sdk;

import com.evsalor.control.core.jni.JCameraConfig;

import app.camera.api.ConfigApi;
import app.camera.transport.BleTransport;
import app.camera.transport.IpTransport;
import app.camera.transport.Transport;
import app.camera.transport.UsbTransport;

public class ConfigTransport implements ConfigApi {
	// -------------------------------------------------------------------------
	// ATTRIBUTES
	// -------------------------------------------------------------------------
	private int configType;
	/**
	 * Set only for an IpTransport. It stays null for USB and BLE.
	 */
	private String configName;
	/**
	 * slot, mode and flags are filled only for a UsbTransport. For other kinds they stay 0.
	 */
	private int slot;
	private int mode;
	private int flags;


	// -------------------------------------------------------------------------
	// CONSTRUCTORS
	// -------------------------------------------------------------------------
	public ConfigTransport(Transport transport) {
		// A null or unrecognised transport matches no branch, so configType stays 0.
		if (transport instanceof IpTransport) {
			this.configType = 1;
			this.configName = ((IpTransport)transport).getAddress();
		}

		if (transport instanceof UsbTransport) {
			this.configType = 2;
			UsbTransport t = (UsbTransport)transport;
			this.slot = t.getSlot();
			this.mode = t.getMode();
			this.flags = t.getFlags();
		}

		if (transport instanceof BleTransport) {
			this.configType = 3;
		}
	}


	// -------------------------------------------------------------------------
	// QUERIES
	// -------------------------------------------------------------------------
	@Override
	public boolean isConfigValid() {
		// Both queries send the same five fields, so one instance always describes the same
		// connection.
		return JCameraConfig.a(configType, configName, slot, mode, flags);
	}

	@Override
	public boolean isConfigApplied() {
		return JCameraConfig.b(configType, configName, slot, mode, flags);
	}
}
