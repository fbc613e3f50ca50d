// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: posts a SOAP 1.1 request over
// HttpURLConnection and reads back the text of the reply's result element.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sends the request with HttpURLConnection and parses the reply with a DOM parser, so an
 * unreadable reply surfaces as an IOException from call, where ksoap2 reads replies with a pull
 * parser and throws XmlPullParserException.
 */
public class HttpTransportSE {
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int TIMEOUT_MS = 10000;

	private final String url;
	/** Set by the app; this stand-in keeps no dumps. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		if (!(envelope instanceof SoapSerializationEnvelope)
				|| !(((SoapSerializationEnvelope) envelope).bodyOut instanceof SoapObject)) {
			throw new IOException("envelope.bodyOut must be a SoapObject");
		}
		envelope.bodyIn = null;
		String request = toXml((SoapObject) ((SoapSerializationEnvelope) envelope).bodyOut);
		byte[] out = request.getBytes(UTF8);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(TIMEOUT_MS);
			con.setReadTimeout(TIMEOUT_MS);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			con.setFixedLengthStreamingMode(out.length);
			OutputStream os = con.getOutputStream();
			try {
				os.write(out);
			} finally {
				os.close();
			}
			int code = con.getResponseCode();
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			byte[] reply = in == null ? new byte[0] : readAll(in);
			Element body = null;
			try {
				body = parseBody(reply);
			} catch (Exception e) {
				throw new IOException(code == 200 ? "unparsable SOAP reply: " + e.getMessage()
						: "HTTP " + code + " " + con.getResponseMessage(), e);
			}
			Element first = firstChild(body);
			// A SOAP fault makes call throw an IOException here, whereas ksoap2 stores a SoapFault
			// in bodyIn and getResponse throws it.
			if (first != null && "Fault".equals(first.getLocalName()) && SOAP_ENV.equals(first.getNamespaceURI())) {
				Element fs = child(first, "faultstring");
				throw new IOException("SOAP fault (HTTP " + code + "): " + (fs == null ? first.getTextContent() : fs.getTextContent()));
			}
			if (code != 200) {
				throw new IOException("HTTP " + code + " " + con.getResponseMessage());
			}
			Element result = first == null ? null : firstChild(first);
			// bodyIn receives only the result element's text as a String, not the SoapObject or
			// SoapPrimitive that ksoap2 builds from the reply.
			envelope.bodyIn = result == null ? null : result.getTextContent();
		} finally {
			con.disconnect();
		}
	}

	private static String toXml(SoapObject o) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The envelope namespace is always SOAP 1.1 whatever the envelope's version says, unlike
		// ksoap2, which chooses it by version.
		sb.append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body><").append(o.getName());
		if (o.getNamespace() != null && o.getNamespace().length() > 0) {
			sb.append(" xmlns=\"").append(escape(o.getNamespace())).append('"');
		}
		sb.append('>');
		for (int i = 0; i < o.getPropertyCount(); i++) {
			String name = o.getPropertyName(i);
			Object value = o.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append("/>");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		return sb.append("</").append(o.getName()).append("></soap:Body></soap:Envelope>").toString();
	}

	/** XML-escapes text and drops characters XML 1.0 cannot carry. */
	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default:
				if (c >= 0x20 || c == '\t' || c == '\n') {
					if (c != 0xFFFE && c != 0xFFFF) {
						sb.append(c);
					}
				}
			}
		}
		return sb.toString();
	}

	private static Element parseBody(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = f.newDocumentBuilder();
		db.setErrorHandler(new DefaultHandler()); // errors become exceptions only, nothing printed
		Element env = db.parse(new ByteArrayInputStream(xml)).getDocumentElement();
		if (!"Envelope".equals(env.getLocalName()) || !SOAP_ENV.equals(env.getNamespaceURI())) {
			throw new IOException("not a SOAP 1.1 envelope: " + env.getNodeName());
		}
		for (Element e = firstChild(env); e != null; e = next(e)) {
			if ("Body".equals(e.getLocalName()) && SOAP_ENV.equals(e.getNamespaceURI())) {
				return e;
			}
		}
		throw new IOException("SOAP reply has no Body");
	}

	private static Element child(Element parent, String localName) {
		for (Element e = firstChild(parent); e != null; e = next(e)) {
			String n = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
			if (localName.equals(n)) {
				return e;
			}
		}
		return null;
	}

	private static Element firstChild(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element next(Node node) {
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
