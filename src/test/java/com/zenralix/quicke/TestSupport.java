package com.zenralix.quicke;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenralix.quicke.http.HttpResult;

import org.junit.After;
import org.junit.Before;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import service1.Service1Server;

/**
 * Each test gets a fresh backend stand-in on 127.0.0.1, the app pointed at it, and the app's
 * static state as a new start has it.
 */
public abstract class TestSupport {

	protected Service1Server server;

	@Before
	public void startBackend() throws Exception {
		server = Service1Server.start(0);
		System.setProperty("quicke.serviceURL", server.getServiceUrl());
		HttpResult.status = true;
		HttpResult.TYPE = "";
		LoginAcvtivity.type = 0;
		LoginAcvtivity.tel = "";
		LoginAcvtivity.apikey = "";
		LoginAcvtivity.userBean = null;
		LoginAcvtivity.versionBean = null;
		MainTabActivity.tab = "";
		MainTabActivity.firstTime = 0;
		MainTabActivity.versionBean = null;
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (a reply came and was handled), or fails. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Runs the main looper until the request in flight has been answered and handled. */
	protected static void idleUntilReplied() throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return HttpResult.status;
			}
		});
	}

	/** Calls the backend directly, as the app's HttpResult does, and returns its JSON reply. */
	protected JSONObject call(String method, String... namesAndValues) throws Exception {
		SoapObject request = new SoapObject("http://tempuri.org/", method);
		for (int i = 0; i < namesAndValues.length; i += 2) {
			request.addProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		new HttpTransportSE(server.getServiceUrl()).call("http://tempuri.org/" + method, envelope);
		return new JSONObject(envelope.getResponse().toString());
	}

	/** The 6-digit code (or password) in the last SMS the backend sent to the mobile. */
	protected String sentCode(String mobile) {
		return server.lastSms(mobile).replaceAll("\\D*(\\d{6}).*", "$1");
	}

	/** Logs the mobile in at the backend by code and gives the app its number and key. */
	protected String logIn(String mobile) throws Exception {
		call("GetVCode", "mobile", mobile, "privateKey", "YOUR_PRIVATE_KEY");
		String code = sentCode(mobile);
		String apikey = call("Login", "mobile", mobile, "vcode", code, "mac", "test-device", "os", "1",
				"registrationID", "r1").getString("apikey");
		LoginAcvtivity.tel = mobile;
		LoginAcvtivity.apikey = apikey;
		return apikey;
	}
}
