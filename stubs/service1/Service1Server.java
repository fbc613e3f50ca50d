// Stand-in for the quicke back end, the .NET SOAP 1.1 web service Service1.asmx (http://tempuri.org/):
// a small in-memory implementation of the methods the app calls, with station/parcel data from data.json.
package service1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs a loopback HTTP server with two contexts: POSTed SOAP 1.1 envelopes at /Service1.asmx,
 * whose first Body element names the method and whose child elements become string arguments, and
 * plain GETs of single file names from the "files" folder beside the data file. Calls are
 * dispatched under the instance lock to in-memory handlers over the loaded JSON data. Each
 * handler's JSON reply is XML-escaped inside a methodResult element. Users are kept by mobile and
 * by apikey. GetVCode must come before Login or BindMobile, since each code is used once, and the
 * apikey they return is then required by the other methods. SMS texts are only printed and
 * recorded for lastSms.
 */
public class Service1Server {
	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String TNS = "http://tempuri.org/";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Set<String> OPEN_METHODS = new HashSet<String>(
			Arrays.asList("GetVCode", "Login", "Login2", "SoftUpdate", "BindMobile"));
	private static final Set<String> USER_METHODS = new HashSet<String>(Arrays.asList("GetExpressList", "CheckPwd",
			"ResetExpressPassword", "GetMyFocusFwzs", "GetCommendFwzs", "GetFwzInfo", "FocusFwz", "NotFocusFwz",
			"GetFwzProducts", "GetFwzServices", "GetFwzsGpsByCityName", "GetImgInfos", "GetBindUsers", "SendMessage",
			"GetMessageAd"));

	// ---- data file model (stubs/service1/data.json) ----
	static class Data {
		List<Station> stations = new ArrayList<Station>();
		List<Parcel> parcels = new ArrayList<Parcel>();
		List<ImageSet> imageSets = new ArrayList<ImageSet>();
		List<String> ads = new ArrayList<String>();
		Version version;
	}

	static class Station {
		String code, name, address, nick, picture, openingTime, tel, gps, city;
		List<Product> products = new ArrayList<Product>();
		List<String> services = new ArrayList<String>();
	}

	static class Product {
		String pid, cid, name, price, picture;
	}

	static class ImageSet {
		String pid, cid, title;
		List<Image> images = new ArrayList<Image>();
	}

	static class Image {
		String picture, text;
	}

	static class Parcel {
		String id, number, company, time, station, mobile, password, delegate;
		int status;
		boolean checked;
	}

	static class Version {
		String version, notes, url;
	}

	// ---- in-memory state ----
	static class User {
		final String mobile;
		String apikey;
		final Set<String> macs = new LinkedHashSet<String>();
		final Set<String> follows = new LinkedHashSet<String>();

		User(String mobile) {
			this.mobile = mobile;
		}
	}

	private final Data data;
	private final File filesDir;
	private final HttpServer server;
	private final ExecutorService pool;
	private final String privateKey = System.getProperty("quicke.privateKey", "YOUR_PRIVATE_KEY");
	private final Map<String, User> users = new LinkedHashMap<String, User>(); // by mobile
	private final Map<String, User> byApikey = new HashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>(); // mobile -> latest unused code
	private final Map<String, Set<String>> devices = new HashMap<String, Set<String>>(); // mac -> mobiles on it
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final List<String[]> messages = new ArrayList<String[]>(); // from, to, content, c, p

	private Service1Server(int port, File dataFile) throws IOException {
		Reader r = new InputStreamReader(new FileInputStream(dataFile), UTF8);
		try {
			Data d = GSON.fromJson(r, Data.class);
			data = d == null ? new Data() : d;
		} finally {
			r.close();
		}
		filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool();
		server.setExecutor(pool);
		server.createContext("/Service1.asmx", ex -> {
			try {
				handleSoap(ex);
			} finally {
				ex.close();
			}
		});
		server.createContext("/files/", ex -> {
			try {
				handleFile(ex);
			} finally {
				ex.close();
			}
		});
		server.start();
	}

	public static Service1Server start(int port) throws IOException {
		return start(port, new File("stubs/service1/data.json"));
	}

	public static Service1Server start(int port, File dataFile) throws IOException {
		return new Service1Server(port, dataFile);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getServiceUrl() {
		return base() + "/Service1.asmx";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The last text "sent" by SMS to that mobile, or null. */
	public synchronized String lastSms(String mobile) {
		return lastSms.get(mobile);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final Service1Server s = args.length > 1 ? start(port, new File(args[1])) : start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("Service1 stand-in running at " + s.getServiceUrl());
		Thread.currentThread().join();
	}

	// ---- HTTP ----
	private void handleSoap(HttpExchange ex) throws IOException {
		if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
			send(ex, 405, "text/plain; charset=utf-8", "POST a SOAP 1.1 request".getBytes(UTF8));
			return;
		}
		String method;
		Map<String, String> args = new HashMap<String, String>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = f.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler()); // errors become exceptions only, nothing printed
			Element env = db.parse(ex.getRequestBody()).getDocumentElement();
			Element body = null;
			for (Element e = firstChild(env); e != null && body == null; e = next(e)) {
				body = "Body".equals(e.getLocalName()) && SOAP_ENV.equals(e.getNamespaceURI()) ? e : null;
			}
			Element call = body == null ? null : firstChild(body);
			if (call == null) {
				throw new IOException("no method element in the SOAP Body");
			}
			method = call.getLocalName();
			for (Element p = firstChild(call); p != null; p = next(p)) {
				args.put(p.getLocalName(), p.getTextContent());
			}
		} catch (Exception e) {
			fault(ex, "soap:Client", "Unreadable SOAP request: " + e.getMessage());
			return;
		}
		JsonObject reply;
		try {
			reply = dispatch(method, args);
		} catch (RuntimeException e) {
			fault(ex, "soap:Server", "Server error: " + e);
			return;
		}
		if (reply == null) {
			fault(ex, "soap:Client", "Server did not recognize the method " + method + ".");
			return;
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<soap:Body><" + method + "Response xmlns=\"" + TNS + "\"><" + method + "Result>" + escape(GSON.toJson(reply))
				+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(UTF8));
	}

	private void fault(HttpExchange ex, String code, String text) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
				+ "<soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text) + "</faultstring>"
				+ "<detail/></soap:Fault></soap:Body></soap:Envelope>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes(UTF8));
	}

	private void handleFile(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		File file = new File(filesDir, name);
		if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
			send(ex, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(UTF8));
			return;
		}
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + name).getBytes(UTF8));
			return;
		}
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
				: ext.equals("gif") ? "image/gif" : ext.equals("apk") ? "application/vnd.android.package-archive"
				: ext.equals("json") ? "application/json; charset=utf-8" : ext.equals("txt") ? "text/plain; charset=utf-8"
				: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	// ---- the web methods ----
	private synchronized JsonObject dispatch(String m, Map<String, String> a) {
		if (OPEN_METHODS.contains(m)) {
			switch (m) {
			case "GetVCode": return getVCode(arg(a, "mobile"), arg(a, "privateKey"));
			case "Login": return login(a, false);
			case "BindMobile": return login(a, true);
			case "Login2": {
				User u = users.get(arg(a, "mobile"));
				String key = arg(a, "apikey");
				if (u == null || key.isEmpty() || !key.equals(u.apikey)) {
					JsonObject r = reply(false, "登录已过期，请获取验证码重新登录");
					r.addProperty("state", -9);
					return r;
				}
				addDevice(u, arg(a, "mac"));
				JsonObject r = reply(true, "登录成功");
				r.addProperty("apikey", u.apikey);
				return r;
			}
			default: { // SoftUpdate
				Version v = data.version;
				if (v == null || compareVersions(v.version, arg(a, "version")) <= 0) {
					return reply(false, "当前已是最新版本");
				}
				JsonObject r = reply(true, "发现新版本" + v.version);
				r.add("file", obj("des", v.notes, "url", url(v.url), "version", v.version));
				return r;
			}
			}
		}
		if (!USER_METHODS.contains(m)) {
			return null;
		}
		User u = byApikey.get(arg(a, "apikey"));
		if (u == null) {
			return reply(false, "无效的apikey");
		}
		Station st = station(arg(a, "fwzcode"));
		JsonObject r = reply(true, "获取成功");
		JsonArray list = new JsonArray();
		switch (m) {
		case "GetExpressList": {
			int status;
			try {
				status = Integer.parseInt(arg(a, "statusid"));
			} catch (NumberFormatException e) {
				return reply(false, "快件状态参数错误");
			}
			for (Parcel p : data.parcels) {
				if (u.mobile.equals(p.mobile) && p.status == status) {
					list.add(parcelJson(p));
				}
			}
			r.add("list", list);
			return r;
		}
		case "CheckPwd":
		case "ResetExpressPassword": {
			Parcel p = parcel(u, arg(a, "expressid"));
			if (p == null) {
				return reply(false, "快件不存在");
			}
			if (p.status == 4) {
				return reply(false, "该快件已提货");
			}
			Station ps = station(p.station);
			String where = ps == null ? "服务站" : ps.name;
			if (m.equals("ResetExpressPassword")) {
				p.password = String.valueOf(100000 + RANDOM.nextInt(900000));
				sms(p.mobile, "【快e点】您在" + where + "的" + p.company + "快件提货密码已重置，新提货密码为" + p.password + "，请妥善保管。");
				return reply(true, "新密码已发送");
			}
			if (p.password == null || !p.password.equals(arg(a, "password").trim())) {
				return reply(false, "提货密码错误");
			}
			String delegate = arg(a, "daitiren").trim();
			p.checked = true;
			p.delegate = delegate.isEmpty() ? null : delegate;
			return reply(true, delegate.isEmpty() ? "验证成功，请到" + where + "提货"
					: "验证成功，已委托" + delegate + "到" + where + "代为提货");
		}
		case "GetMyFocusFwzs":
			for (String code : u.follows) {
				if (station(code) != null) {
					list.add(attention(station(code)));
				}
			}
			r.add("list", list);
			return r;
		case "GetCommendFwzs":
			for (String code : new LinkedHashSet<String>(Arrays.asList(arg(a, "clientFwzCodeList").split(",")))) {
				Station s = station(code.trim());
				if (s != null && !u.follows.contains(s.code)) {
					list.add(attention(s));
				}
			}
			r.add("list", list);
			return r;
		case "GetFwzsGpsByCityName": {
			String city = arg(a, "cityname").trim().replaceAll("市$", "");
			for (Station s : data.stations) {
				if (!city.isEmpty() && s.city != null && s.city.replaceAll("市$", "").equals(city)) {
					list.add(obj("i", s.code, "n", s.name, "a", s.address, "t", s.tel, "o", s.openingTime, "g", s.gps));
				}
			}
			r.add("fwzs", list);
			return r;
		}
		case "GetImgInfos": {
			ImageSet set = null;
			for (ImageSet s : data.imageSets) {
				if (arg(a, "pid").equals(s.pid) && arg(a, "cid").equals(s.cid)) {
					set = s;
				}
			}
			for (Image i : set == null ? new ArrayList<Image>() : set.images) {
				list.add(obj("img", url(i.picture), "text", i.text));
			}
			r.addProperty("info", list.size() == 0 ? "暂无图片" : "获取成功");
			r.addProperty("title", set == null || set.title == null ? "" : set.title);
			r.add("imgs", list);
			return r;
		}
		case "GetBindUsers":
			Set<String> bound = new LinkedHashSet<String>();
			for (String mac : u.macs) {
				bound.addAll(devices.get(mac));
			}
			bound.remove(u.mobile);
			for (String mobile : bound) {
				list.add(obj("name", mobile));
			}
			r.add("names", list);
			return r;
		case "SendMessage": {
			String to = arg(a, "toMobile").trim(), from = arg(a, "fromMobile").trim(), content = arg(a, "content");
			if (!to.matches("1\\d{10}")) {
				return reply(false, "接收人手机号码不正确");
			}
			if (content.trim().isEmpty()) {
				return reply(false, "消息内容不能为空");
			}
			from = from.isEmpty() ? u.mobile : from;
			messages.add(new String[] { from, to, content, arg(a, "c"), arg(a, "p") });
			sms(to, "【快e点】" + from + "给您发来消息：" + content);
			return reply(true, "发送成功");
		}
		case "GetMessageAd":
			for (String src : data.ads) {
				list.add(obj("src", url(src)));
			}
			r.addProperty("count", list.size());
			r.add("ads", list);
			return r;
		default: // the station methods
			if (st == null) {
				r = reply(false, "服务站不存在");
				if (m.equals("GetFwzProducts") || m.equals("GetFwzServices")) {
					r.add(m.equals("GetFwzProducts") ? "products" : "services", list);
				}
				return r;
			}
			switch (m) {
			case "GetFwzInfo": {
				int count = 0;
				for (User other : users.values()) {
					count += other.follows.contains(st.code) ? 1 : 0;
				}
				r.add("intro", obj("fwzcode", st.code, "fwzname", st.name, "fwzaddr", st.address, "nick", st.nick,
						"fwzdp", url(st.picture), "openingtime", st.openingTime, "tel", st.tel, "gps", st.gps,
						"focuscount", String.valueOf(count), "isfocus", u.follows.contains(st.code) ? "1" : "0"));
				return r;
			}
			case "FocusFwz":
				return reply(true, u.follows.add(st.code) ? "关注成功" : "您已关注该服务站");
			case "NotFocusFwz":
				return u.follows.remove(st.code) ? reply(true, "已取消关注") : reply(false, "您尚未关注该服务站");
			case "GetFwzProducts":
				for (Product p : st.products) {
					list.add(obj("img", url(p.picture), "pname", p.name, "price", p.price, "pid", p.pid, "cid", p.cid));
				}
				r.add("products", list);
				return r;
			default: // GetFwzServices
				for (String title : st.services) {
					list.add(obj("title", title));
				}
				r.add("services", list);
				return r;
			}
		}
	}

	private JsonObject getVCode(String mobile, String key) {
		if (!privateKey.equals(key)) {
			return reply(false, "私钥验证失败");
		}
		if (!mobile.matches("1\\d{10}")) {
			return reply(false, "手机号码格式不正确");
		}
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		codes.put(mobile, code);
		sms(mobile, "【快e点】您的验证码是" + code + "，请勿告诉他人。");
		return reply(true, "验证码已发送");
	}

	/** Login, or BindMobile (binds the mobile to the device mac, keeping its current apikey if it has one). */
	private JsonObject login(Map<String, String> a, boolean bind) {
		String mobile = arg(a, "mobile").trim(), code = arg(a, "vcode").trim();
		if (code.isEmpty() || !code.equals(codes.get(mobile))) {
			return reply(false, "验证码错误");
		}
		codes.remove(mobile);
		User u = users.get(mobile);
		if (u == null) {
			users.put(mobile, u = new User(mobile));
		}
		if (!bind || u.apikey == null) {
			byApikey.remove(u.apikey);
			byte[] b = new byte[16];
			RANDOM.nextBytes(b);
			StringBuilder key = new StringBuilder();
			for (byte x : b) {
				key.append(String.format("%02x", x));
			}
			u.apikey = key.toString();
			byApikey.put(u.apikey, u);
		}
		addDevice(u, arg(a, "mac"));
		JsonObject r = reply(true, bind ? "绑定成功" : "登录成功");
		r.addProperty("apikey", u.apikey);
		return r;
	}

	// ---- helpers ----
	private void addDevice(User u, String mac) {
		mac = mac.trim();
		if (!mac.isEmpty()) {
			u.macs.add(mac);
			if (!devices.containsKey(mac)) {
				devices.put(mac, new LinkedHashSet<String>());
			}
			devices.get(mac).add(u.mobile);
		}
	}

	private synchronized void sms(String mobile, String text) {
		lastSms.put(mobile, text);
		System.out.println("SMS to " + mobile + ": " + text);
	}

	private static JsonObject reply(boolean success, String info) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("info", info);
		o.addProperty("state", success ? 1 : 0);
		return o;
	}

	/** A JSON object of string properties, given as name, value, name, value... */
	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JsonObject parcelJson(Parcel p) {
		JsonObject o = obj("expressid", p.id, "expressno", p.number, "comname", p.company, "time", p.time, "fwzcode", p.station);
		o.addProperty("ischeck", p.checked);
		return o;
	}

	private static JsonObject attention(Station s) {
		return obj("fwzcode", s.code, "fwzname", s.name, "fwzaddr", s.address);
	}

	private Station station(String code) {
		for (Station s : data.stations) {
			if (s.code != null && s.code.equals(code)) {
				return s;
			}
		}
		return null;
	}

	private Parcel parcel(User u, String id) {
		for (Parcel p : data.parcels) {
			if (p.id != null && p.id.equals(id.trim()) && u.mobile.equals(p.mobile)) {
				return p;
			}
		}
		return null;
	}

	private String base() {
		return "http://127.0.0.1:" + getPort();
	}

	private String url(String path) {
		return path == null || path.isEmpty() || path.matches("(?i)https?://.*") ? (path == null ? "" : path)
				: base() + (path.startsWith("/") ? "" : "/") + path;
	}

	private static String arg(Map<String, String> a, String name) {
		String v = a.get(name);
		return v == null ? "" : v;
	}

	/** Compares dotted version numbers; an empty or unparsable version counts as older than any other. */
	static int compareVersions(String a, String b) {
		int[] x = parseVersion(a), y = parseVersion(b);
		if (x == null || y == null) {
			return x == y ? 0 : x == null ? -1 : 1;
		}
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? x[i] : 0) - (i < y.length ? y[i] : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int[] parseVersion(String v) {
		if (v == null || !v.trim().matches("\\d{1,9}(\\.\\d{1,9})*")) {
			return null;
		}
		String[] parts = v.trim().split("\\.");
		int[] n = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			n[i] = Integer.parseInt(parts[i]);
		}
		return n;
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray()) {
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '\r') {
				sb.append("&#13;");
			} else if ((c >= 0x20 && c != 0xFFFE && c != 0xFFFF) || c == '\t' || c == '\n') {
				sb.append(c);
			}
		}
		return sb.toString();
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
}
