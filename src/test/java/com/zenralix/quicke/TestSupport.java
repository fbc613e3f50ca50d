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

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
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

	/** Starts the backend anew on the given data, with every match of the pattern replaced. */
	protected void restartBackend(String regex, String replacement) throws Exception {
		File data = File.createTempFile("data", ".json");
		data.deleteOnExit();
		String json = new String(Files.readAllBytes(new File("stubs/service1/data.json").toPath()), "UTF-8");
		Files.write(data.toPath(), json.replaceAll(regex, replacement).getBytes("UTF-8"));
		server.stop();
		server = Service1Server.start(0, data);
		System.setProperty("quicke.serviceURL", server.getServiceUrl());
	}

	/** The threads that run now. */
	protected static Set<Thread> threads() {
		return new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	/** The thread, not among those given, that runs code of the class, or fails. */
	protected static Thread newThreadIn(Set<Thread> before, Class<?> c) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : t.getValue()) {
					if (!before.contains(t.getKey()) && frame.getClassName().startsWith(c.getName())) {
						return t.getKey();
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no thread in " + c.getName());
	}

	/** Cuts the thread's sleep short and checks that it ends then. */
	protected static void assertEnds(Thread t) throws InterruptedException {
		t.interrupt();
		t.join(2000);
		if (t.isAlive()) {
			throw new AssertionError(t + " still runs");
		}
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
