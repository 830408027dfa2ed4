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
	// The kind of transport (BLE or USB) each alternative object was built from.
	private Class<?> assistTransportAltType = null;
	private Class<?> configTransportAltType = null;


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

		// BLE and USB share one alternative slot. The object is reused while the same kind of
		// transport asks again, and built anew when the other kind asks.
		if (t instanceof BleTransport || t instanceof UsbTransport) {
			// Alternative setting
			if (assistTransportAlt == null || assistTransportAltType != t.getClass()) {
				assistTransportAlt = new AssistTransport(t);
				assistTransportAltType = t.getClass();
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

		// This uses the same grouping and caching as getAssistTransport, in separate fields.
		if (t instanceof BleTransport || t instanceof UsbTransport) {
			// Alternative setting
			if (configTransportAlt == null || configTransportAltType != t.getClass()) {
				configTransportAlt = new ConfigTransport(t);
				configTransportAltType = t.getClass();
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
