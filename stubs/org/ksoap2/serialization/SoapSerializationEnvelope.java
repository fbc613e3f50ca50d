// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: only what the app uses.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** The request to send, normally a SoapObject. */
	public Object bodyOut;
	/** Kept for compatibility; the stand-in always writes .NET style (unqualified, untyped) parameters. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The reply's result value (its toString() is the result element's text), or null if there was none. */
	public Object getResponse() {
		return bodyIn;
	}
}
