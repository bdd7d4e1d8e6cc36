// Stands in for the servers the app talks to: the content backend m.mediabox.example (members, purchases
// and files from the data file -Dstandin.data), the push registries www.pushapi.example and
// www.sharebox.example, the selnolio ad service ads.example, the Atom reward servers reward-server.example
// and api.reward-service.example, and taproad's reward-ads.example. One JDK HttpServer program on
// 127.0.0.1 ports 80, 443 (https, keystore -Dstandin.keystore, password "standin"), 6703 and 6704; the
// hosts file (-Djdk.net.hosts.file) sends the app's host names here. start() is what tests and the launcher call.
package standin;

import com.jalbevel.crypto.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServers implements HttpHandler {
	static final String BACKEND = "m.mediabox.example";
	static final String[] AD_KEYS = {"c_id", "c_title", "c_desc", "ad_type", "ad_type_nm", "user_point", "os", "package"};
	static JSONObject data;
	static final Map<String, String> pushTokens = new HashMap<>();      // device_key -> token
	static final Set<String> adJoins = new HashSet<>(), adDone = new HashSet<>(), tapJoins = new HashSet<>();
	static final Map<String, JSONObject> rewards = new LinkedHashMap<>(); // aid|rid -> reward item
	private static boolean started;

	/** Starts the servers once per JVM; a port already bound (another class loader's copy) counts as running. */
	public static synchronized void start() {
		if (started) return;
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data"))), StandardCharsets.UTF_8));
			for (int port : new int[] {80, 443, 6703, 6704}) {
				InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
				try {
					HttpServer s = port == 443 ? HttpsServer.create(at, 0) : HttpServer.create(at, 0);
					if (port == 443) ((HttpsServer) s).setHttpsConfigurator(new HttpsConfigurator(tls()));
					s.createContext("/", new StandInServers());
					s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
					s.start();
				} catch (BindException already) {
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stand-in servers did not start", e);
		}
		started = true;
	}

	public static void main(String[] args) {
		start();
		System.out.println("stand-in servers on 127.0.0.1:80,443,6703,6704");
	}

	static SSLContext tls() throws Exception {
		char[] pw = "standin".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File(System.getProperty("standin.keystore")), pw), pw);
		SSLContext ctx = SSLContext.getInstance("TLS"); // the first provider's: Robolectric puts Conscrypt first, and SunJSSE fails beside it
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try {
			if (Boolean.getBoolean("standin.down")) return; // a test's network failure: the connection closes unanswered
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = x.getRequestURI().getPath();
			Map<String, String> p = params(x.getRequestURI().getRawQuery());
			p.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (host.equals(BACKEND) && path.startsWith("/files/")) { file(x, path.split("/")); return; }
			if (host.equals("ads.example") && path.startsWith("/sdk/banner/")) { banner(x, path); return; }
			Object r;
			synchronized (data) {
				switch (host) {
					case BACKEND: r = backend(path, p); break;
					case "www.pushapi.example": case "www.sharebox.example": r = push(path, p); break;
					case "ads.example": r = ads(path, p); break;
					case "reward-server.example": case "api.reward-service.example": r = atom(host + path, p); break;
					case "reward-ads.example": r = taproad(x, path, p); break;
					default: r = null;
				}
			}
			if (r == null) send(x, 404, "text/plain; charset=UTF-8", "not found");
			else if (r instanceof JSONObject) send(x, 200, "application/json; charset=" + (host.equals(BACKEND) ? "EUC-KR" : "UTF-8"), r.toString());
			else send(x, 200, (r.toString().startsWith("<") ? "text/html" : "text/plain") + "; charset=UTF-8", r.toString());
		} catch (IOException gone) {
			// the client went away (a download cancelled mid-file)
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(type.substring(type.indexOf("charset=") + 8));
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
	}

	/** a=1&b=2 (URL-encoded) into a map. */
	static Map<String, String> params(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static int index(JSONArray a, String key, String value) {
		for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString(key).equals(value)) return i;
		return -1;
	}

	static JSONObject find(JSONArray a, String key, String value) {
		int i = a == null ? -1 : index(a, key, value);
		return i < 0 ? null : a.optJSONObject(i);
	}

	// ---- m.mediabox.example: the member's purchase list, delete, remaining count, notice flag ----
	static Object backend(String path, Map<String, String> p) throws Exception {
		JSONObject m = find(data.getJSONArray("members"), "mno", p.get("mno")), r = new JSONObject().put("resCode", "400");
		JSONArray buys = m == null ? null : m.getJSONArray("purchases");
		switch (path) {
			case "/bm/svc/getDownloadList.php": {
				if (m == null || !m.getString("userid").equals(p.get("userid"))) return r;
				JSONArray list = new JSONArray();
				int page = Integer.parseInt(p.getOrDefault("currPage", "1"));
				for (int i = (page - 1) * 20; i < Math.min(page * 20, buys.length()); i++) {
					JSONArray files = buys.getJSONObject(i).getJSONArray("files");
					for (int j = 0; j < files.length(); j++) list.put(item(m, buys.getJSONObject(i), files.getJSONObject(j)));
				}
				return r.put("resCode", "200").put("downFileCnt", buys.length()).put("bannerFlag", 0).put("bannerUrl", "").put("list", list);
			}
			case "/bm/svc/deleteDownloadFile.php": {
				int i = buys == null ? -1 : index(buys, "ContsNo", p.get("co_id"));
				if (i < 0) return r;
				buys.remove(i);
				return r.put("resCode", "200");
			}
			case "/bm/svc/getDownloadListStep2.php": {
				JSONObject b = find(buys, "ContsNo", p.get("ContsNo"));
				if (b == null || find(b.getJSONArray("files"), "FileNo", p.get("FileNo")) == null) return r;
				return r.put("resCode", "200").put("remaincount", String.valueOf(b.getInt("remainCount")));
			}
			case "/bm/myinfo/notice.php": {
				if (m == null || !"Check".equals(p.get("flag"))) return r.put("isNewNotice", "N");
				int last = 0;
				JSONArray n = data.getJSONArray("notices");
				for (int i = 0; i < n.length(); i++) last = Math.max(last, n.getJSONObject(i).getInt("id"));
				return r.put("resCode", "200").put("isNewNotice", last > m.optInt("noticeRead") ? "Y" : "N");
			}
		}
		return null;
	}

	/** One row of the list: one file of a purchase, with its download (D), stream (S) and HD stream (HS) URLs here. */
	static JSONObject item(JSONObject m, JSONObject b, JSONObject f) throws Exception {
		String c = b.getString("ContsNo"), dir = "files/%s/" + m.getString("mno") + "/" + c, name = f.getString("FileNo") + "_" + f.getString("name");
		String days = String.valueOf(b.getInt("remainDay")), count = String.valueOf(b.getInt("remainCount"));
		return new JSONObject().put("ContsNo", c).put("FileNo", f.getString("FileNo")).put("downType", b.getString("downType"))
				.put("title", b.getString("title")).put("localfileNameD", f.getString("name")).put("fileSizeD", f.optString("size"))
				.put("hostD", BACKEND).put("fileDirD", String.format(dir, "D")).put("serverfileNameD", name)
				.put("hostS", BACKEND).put("fileDirS", String.format(dir, "S")).put("serverfileNameS", name)
				.put("hostHS", BACKEND).put("fileDirHS", String.format(dir, "HS")).put("serverfileNameHS", f.optBoolean("hd") ? name : "")
				.put("remainDayD", days).put("remainDayS", days).put("remainCountD", count).put("remainCountS", count)
				.put("sendGift", b.optString("sendGift", "N")).put("popscoreyn", b.optString("popscoreyn", "N"))
				.put("contentUrl", "http://" + BACKEND + "/bm/contents/view.php?co_id=" + c);
	}

	/** /files/{D|S|HS}/{mno}/{ContsNo}/{FileNo}_{name}: the file's bytes (byte i is i % 251), honouring Range (unless -Dstandin.norange). A download from byte 0 uses one of the purchase's remaining downloads (-1: unlimited). */
	static void file(HttpExchange x, String[] s) throws Exception {
		long size, from = 0, to;
		String range = Boolean.getBoolean("standin.norange") ? null : x.getRequestHeaders().getFirst("Range"); // a test's server that ignores Range
		synchronized (data) {
			JSONObject m = s.length == 6 ? find(data.getJSONArray("members"), "mno", s[3]) : null;
			JSONObject b = m == null ? null : find(m.getJSONArray("purchases"), "ContsNo", s[4]), f = null;
			for (int i = 0; b != null && i < b.getJSONArray("files").length(); i++) {
				JSONObject g = b.getJSONArray("files").getJSONObject(i);
				if ((g.getString("FileNo") + "_" + g.getString("name")).equals(s[5])) f = g;
			}
			if (f == null) { send(x, 404, "text/plain; charset=UTF-8", "no such file"); return; }
			size = f.getLong("size");
			to = size - 1;
			Matcher r = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(range));
			if (r.matches()) {
				from = Long.parseLong(r.group(1));
				if (!r.group(2).isEmpty()) to = Math.min(to, Long.parseLong(r.group(2)));
			}
			if (from > to) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + size);
				send(x, 416, "text/plain; charset=UTF-8", "range not satisfiable");
				return;
			}
			int left = b.getInt("remainCount");
			if (s[2].equals("D") && from == 0 && left == 0) { send(x, 403, "text/plain; charset=UTF-8", "no downloads left"); return; }
			if (s[2].equals("D") && from == 0 && left > 0) b.put("remainCount", left - 1);
		}
		x.getResponseHeaders().set("Content-Type", Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(s[5]), "application/octet-stream"));
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null) x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		x.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
		OutputStream o = x.getResponseBody();
		byte[] buf = new byte[8192];
		for (long i = from; i <= to; ) {
			int n = (int) Math.min(buf.length, to - i + 1);
			for (int k = 0; k < n; k++) buf[k] = (byte) ((i + k) % 251);
			o.write(buf, 0, n);
			i += n;
		}
	}

	// ---- push registries: getDeviceToken.php registers the device's token ----
	static Object push(String path, Map<String, String> p) throws Exception {
		if (!path.equals("/service/push/getDeviceToken.php")) return null;
		JSONObject r = new JSONObject().put("cmd", p.get("cmd"));
		if (!"INS".equals(p.get("cmd")) || p.getOrDefault("token", "").isEmpty()) return r.put("resCode", "400");
		pushTokens.put(p.get("device_key"), p.get("token"));
		return r.put("resCode", "200").put("userid", p.get("userid"));
	}

	// ---- ads.example: publish state, list, join, complete, inquiry; "ev" is AES/ECB with the media's key ----
	static Object ads(String path, Map<String, String> p) throws Exception {
		JSONObject ads = data.getJSONObject("ads"), media = ads.getJSONObject("media").optJSONObject(String.valueOf(p.get("media_id")));
		JSONArray all = ads.getJSONArray("campaigns");
		JSONObject r = new JSONObject().put("result", 1);
		if (path.equals("/sdk/service/adpublishstate.php")) {
			if (media == null) return r.put("state", "H").put("total_count", "0");
			return r.put("result", 0).put("state", media.getString("state")).put("total_count", String.valueOf(all.length())).put("reward_yn", media.getString("reward_yn"));
		}
		if (!path.matches("/sdk/service/(adlist|adjoin|adcpicomplete|userqna)\\.php")) return null;
		if (media == null) return r;
		if (path.endsWith("adlist.php")) {
			List<JSONObject> list = new ArrayList<>();
			for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("os").equals(p.get("os"))) list.add(all.getJSONObject(i));
			int sort = Integer.parseInt(p.getOrDefault("sort", "0")), n = Integer.parseInt(p.getOrDefault("page_count", "20"));
			if (sort == 1) list.sort(Comparator.comparingInt(c -> -c.optInt("joins")));
			if (sort == 2) list.sort(Comparator.comparing((JSONObject c) -> c.optString("registered")).reversed());
			if (sort == 3) list.sort(Comparator.comparingInt(c -> -c.optInt("user_point")));
			int start = Math.min(list.size(), (Integer.parseInt(p.getOrDefault("start", "1")) - 1) * n);
			JSONArray items = new JSONArray();
			for (JSONObject c : list.subList(start, Math.min(list.size(), start + n)))
				items.put(new JSONObject(c, AD_KEYS).put("banner", "https://ads.example/sdk/banner/" + c.getString("c_id") + ".png"));
			return r.put("result", 0).put("total_count", list.size()).put("unit_nm", media.getString("unit_nm")).put("unit", media.getString("unit")).put("items", items);
		}
		Map<String, String> q;
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(media.getString("key").getBytes(StandardCharsets.UTF_8), "AES"));
			q = params(new String(aes.doFinal(Base64.getDecoder().decode(p.get("ev"))), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return r.put("result", 100);
		}
		if (path.endsWith("userqna.php"))
			return q.getOrDefault("qna_content", "").isEmpty() || index(all, "c_id", q.get("c_id")) < 0 ? r : r.put("result", 0);
		JSONObject c = find(all, "c_id", q.get("c_id"));
		String key = q.get("c_id") + "|" + q.get("adid");
		if (c == null || c.optBoolean("ended")) return r.put("result", 201);
		if (adDone.contains(key)) return r.put("result", 202);
		if (path.endsWith("adjoin.php")) {
			boolean clicked = !adJoins.add(key);
			if (!clicked) c.put("joins", c.optInt("joins") + 1);
			return r.put("result", 0).put("clicked_yn", clicked ? 1 : 0).put("market_url", "market://details?id=" + c.getString("package")).put("action_desc", c.getString("action_desc"));
		}
		if (!adJoins.contains(key)) return r.put("result", 203);
		adDone.add(key);
		return r.put("result", 0);
	}

	/** A campaign's banner: a solid PNG whose colour comes from its name. */
	static void banner(HttpExchange x, String path) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[96 * 96];
		Arrays.fill(px, path.hashCode() | 0x404040);
		img.setRGB(0, 0, 96, 96, px, 0, 96);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		x.getResponseHeaders().set("Content-Type", "image/png");
		x.sendResponseHeaders(200, o.size());
		x.getResponseBody().write(o.toByteArray());
	}

	// ---- Atom reward servers: offers, completions (AJC), reward polling and acks; data is AesCipher text under the app's data key; answers are a=1&b=2 ----
	static Object atom(String where, Map<String, String> p) throws Exception {
		JSONObject atom = data.getJSONObject("atom"), app = atom.getJSONObject("apps").optJSONObject(String.valueOf(p.get("aid")));
		String fail = "response_code=9999&response_msg=", ok = "response_code=200&response_msg=OK", aid = p.get("aid");
		if (!where.matches("(reward-server\\.example/imapp/cmplRewardInfo|api\\.reward-service\\.example/imapp/(getAdList|getRewardClient|registRewardInfo))\\.rap")) return null;
		if (app == null) return fail + "unknown app";
		String key = app.getString("key");
		Map<String, String> q;
		try {
			q = params(AesCipher.decrypt(p.get("data").replace(' ', '+'), key));
		} catch (Exception e) {
			return fail + "bad data";
		}
		if (where.endsWith("cmplRewardInfo.rap")) {
			JSONObject offer = atom.getJSONObject("offers").optJSONObject(String.valueOf(q.get("rid")));
			if (offer == null) return fail + "unknown rid";
			JSONObject old = rewards.get(aid + "|" + q.get("rid"));
			rewards.put(aid + "|" + q.get("rid"), new JSONObject(offer, new String[] {"item_key", "item_qty", "ad_name"})
					.put("rid", q.get("rid")).put("rwd_seq", old == null ? 1 : old.getInt("rwd_seq") + 1));
			return ok;
		}
		if (where.endsWith("registRewardInfo.rap")) {
			JSONObject paid = rewards.get(aid + "|" + q.get("rid"));
			if (paid == null) return fail + "unknown rid";
			paid.put("acked", true);
			return ok;
		}
		if (where.endsWith("getAdList.rap")) {
			if (q.getOrDefault("uid", "").isEmpty()) return fail + "no uid";
			JSONArray list = new JSONArray();
			for (Iterator<String> i = atom.getJSONObject("offers").keys(); i.hasNext(); ) {
				String rid = i.next();
				list.put(new JSONObject(atom.getJSONObject("offers").getJSONObject(rid), new String[] {"ad_name", "package_name", "ad_join_type"}).put("rid", rid));
			}
			return ok + "&data=" + AesCipher.encrypt(list.toString(), key);
		}
		if (!key.equals(q.get("user_key"))) return fail + "bad user key";
		JSONArray due = new JSONArray();
		for (Map.Entry<String, JSONObject> e : rewards.entrySet())
			if (e.getKey().startsWith(aid + "|") && !e.getValue().has("acked")) due.put(e.getValue());
		String r = ok + "&rwd_size=" + due.length() + "&join_yn=" + (due.length() > 0 ? "Y" : "N") + "&alarm_interval=" + app.getInt("alarm_interval");
		return due.length() == 0 ? r : r + "&data=" + AesCipher.encrypt(due.toString(), key);
	}

	// ---- reward-ads.example (taproad): inbound checks and the reward page ----
	static Object taproad(HttpExchange x, String path, Map<String, String> p) throws Exception {
		JSONObject t = data.getJSONObject("taproad");
		JSONArray all = t.getJSONArray("campaigns");
		// a campaign's key is its app's package name
		String pkg = p.getOrDefault("campaign_key", "").matches("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+") ? p.get("campaign_key") : null;
		switch (path) {
			case "/inbound/ip.php": return x.getRemoteAddress().getAddress().getHostAddress();
			case "/inbound/apppackage.php": return pkg == null ? "incorrect ad" : pkg;
			case "/inbound/appinstalled.php": {
				if (pkg == null) return "incorrect ad";
				if (!t.getString("affiliate").equals(p.get("affiliate"))) return "incorrect affiliate";
				if (p.getOrDefault("supplier", "").isEmpty()) return "supplier refused||참여할 수 없는 광고입니다.";
				String adid = p.getOrDefault("adid", ""), k = p.get("supplier") + "/" + pkg;
				if (adid.isEmpty() || adid.equals("null")) return "no advertise id";
				if (tapJoins.contains(k + " usn " + p.get("usn"))) return "already_user||" + pkg;
				if (tapJoins.contains(k + " adid " + adid)) return "already_phone||" + pkg;
				tapJoins.add(k + " usn " + p.get("usn"));
				tapJoins.add(k + " adid " + adid);
				return "success||" + pkg;
			}
			case "/inbound/sns_share.php": {
				JSONObject s = find(all, "idx", p.get("idx"));
				return s == null ? null : "<html><body><h3>" + s.getString("title") + "</h3><p>" + p.get("type").replaceAll("\\W", "") + " : " + s.getInt("point") + "P</p></body></html>";
			}
			case "/": {
				if (!t.getString("affiliate").equals(p.get("affiliate"))) return null;
				String id = p.getOrDefault("id", "").replaceAll("[^\\w.@-]", ""), a = "'" + t.getString("affiliate") + "','" + id + "')\">";
				StringBuilder h = new StringBuilder("<html><body><button onclick=\"taproad.copy_url(location.href)\">URL</button><ul>");
				for (int i = 0; i < all.length(); i++) {
					JSONObject o = all.getJSONObject(i);
					String args = "('" + o.getString("supplier") + "','" + o.getString("campaign_key") + "'," + a;
					h.append("<li>").append(o.getString("title")).append(" ").append(o.getInt("point")).append("P <button onclick=\"taproad.go_app").append(args)
							.append("참여</button><button onclick=\"taproad.run_app").append(args).append("확인</button><button onclick=\"taproad.sns_share('kakao','")
							.append(o.getString("idx")).append("')\">공유</button></li>");
				}
				return h.append("</ul></body></html>").toString();
			}
		}
		return null;
	}
}
