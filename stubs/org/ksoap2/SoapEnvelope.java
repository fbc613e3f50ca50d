// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2 is not available here): only what the app uses.
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP 1.1. */
	public static final int VER11 = 110;

	/** The SOAP version this envelope was made for. */
	public final int version;
	/** What the transport read back: the text of the reply's result element, or null if it had none. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
