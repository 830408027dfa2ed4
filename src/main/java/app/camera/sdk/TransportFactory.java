package app.camera.sdk;

import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;

import app.camera.api.AssistApi;
import app.camera.api.ConfigApi;
import app.camera.transport.BleTransport;
import app.camera.transport.IpTransport;
import app.camera.transport.Transport;
import app.camera.transport.UsbTransport;

/**
 * A process-wide singleton holding at most one assist and one config object per transport group.
 * Both getters are synchronized, so the lazy creation happens once.
 */
public class TransportFactory {
	// -------------------------------------------------------------------------
	// ATTRIBUTES
	// -------------------------------------------------------------------------
	// Singleton.
	private static TransportFactory instance = new TransportFactory();

	private AssistApi assistTransport = null;
	private ConfigApi configTransport = null;
	// Alternative
	private AssistApi assistTransportAlt = null;
	private ConfigApi configTransportAlt = null;


	// -------------------------------------------------------------------------
	// CONSTRUCTORS
	// -------------------------------------------------------------------------
	private TransportFactory() {
	}


	// -------------------------------------------------------------------------
	// COMMANDS
	// -------------------------------------------------------------------------
	public static TransportFactory getInstance() {
		return instance;
	}


	// -------------------------------------------------------------------------
	// QUERIES
	// -------------------------------------------------------------------------
	public synchronized AssistApi getAssistTransport(Transport t)
		throws IchInvalidArgumentException
	{
		if (t == null) {
			throw new IchInvalidArgumentException("Transport should not be null.");
		}

		// BLE and USB share one alternative slot. The first transport seen is cached and reused,
		// so later calls with a different BLE or USB transport get the object built from the first
		// one.
		if (t instanceof BleTransport || t instanceof UsbTransport) {
			// Alternative setting
			if (assistTransportAlt == null) {
				assistTransportAlt = new AssistTransport(t);
			}
			return assistTransportAlt;
		}

		if (t instanceof IpTransport) {
			// The IP slot likewise keeps the first IP transport's address; later IP transports do
			// not replace it.
			if (assistTransport == null) {
				assistTransport = new AssistTransport(t);
			}
			return assistTransport;
		}

		// Reached for a non-null transport of none of the three known types.
		throw new IchInvalidArgumentException("Transport Not supported.");
	}

	public synchronized ConfigApi getConfigTransport(Transport t)
			throws IchInvalidArgumentException
	{
		if (t == null) {
			throw new IchInvalidArgumentException("Transport should not be null.");
		}

		// This uses the same grouping and first-wins caching as getAssistTransport, in separate
		// fields.
		if (t instanceof BleTransport || t instanceof UsbTransport) {
			// Alternative setting
			if (configTransportAlt == null) {
				configTransportAlt = new ConfigTransport(t);
			}
			return configTransportAlt;
		}

		if (t instanceof IpTransport) {
			if (configTransport == null) {
				configTransport = new ConfigTransport(t);
			}
			return configTransport;
		}
		throw new IchInvalidArgumentException("Transport Not supported.");
	}
}
