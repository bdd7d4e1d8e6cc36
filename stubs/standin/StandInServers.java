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
					HttpServer server = port == 443 ? HttpsServer.create(at, 0) : HttpServer.create(at, 0);
					if (port == 443) ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls()));
					server.createContext("/", new StandInServers());
					server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; }));
					server.start();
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
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if (Boolean.getBoolean("standin.down")) return; // a test's network failure: the connection closes unanswered
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> req = params(exchange.getRequestURI().getRawQuery());
			req.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (host.equals(BACKEND) && path.startsWith("/files/")) { file(exchange, path.split("/")); return; }
			if (host.equals("ads.example") && path.startsWith("/sdk/banner/")) { banner(exchange, path); return; }
			Object reply;
			synchronized (data) {
				switch (host) {
					case BACKEND: reply = backend(path, req); break;
					case "www.pushapi.example": case "www.sharebox.example": reply = push(path, req); break;
					case "ads.example": reply = ads(path, req); break;
					case "reward-server.example": case "api.reward-service.example": reply = atom(host + path, req); break;
					case "reward-ads.example": reply = taproad(exchange, path, req); break;
					default: reply = null;
				}
			}
			if (reply == null) send(exchange, 404, "text/plain; charset=UTF-8", "not found");
			else if (reply instanceof JSONObject) send(exchange, 200, "application/json; charset=" + (host.equals(BACKEND) ? "EUC-KR" : "UTF-8"), reply.toString());
			else send(exchange, 200, (reply.toString().startsWith("<") ? "text/html" : "text/plain") + "; charset=UTF-8", reply.toString());
		} catch (IOException gone) {
			// the client went away (a download cancelled mid-file)
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(type.substring(type.indexOf("charset=") + 8));
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** a=1&b=2 (URL-encoded) into a map. */
	static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<>();
		if (query != null && !query.isEmpty()) for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			map.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	static int index(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) if (array.optJSONObject(i).optString(key).equals(value)) return i;
		return -1;
	}

	static JSONObject find(JSONArray array, String key, String value) {
		int i = array == null ? -1 : index(array, key, value);
		return i < 0 ? null : array.optJSONObject(i);
	}

	// ---- m.mediabox.example: the member's purchase list, delete, remaining count, notice flag ----
	static Object backend(String path, Map<String, String> req) throws Exception {
		JSONObject member = find(data.getJSONArray("members"), "mno", req.get("mno")), reply = new JSONObject().put("resCode", "400");
		JSONArray buys = member == null ? null : member.getJSONArray("purchases");
		switch (path) {
			case "/bm/svc/getDownloadList.php": {
				if (member == null || !member.getString("userid").equals(req.get("userid"))) return reply;
				JSONArray list = new JSONArray();
				int page = Integer.parseInt(req.getOrDefault("currPage", "1"));
				for (int i = (page - 1) * 20; i < Math.min(page * 20, buys.length()); i++) {
					JSONArray files = buys.getJSONObject(i).getJSONArray("files");
					for (int j = 0; j < files.length(); j++) list.put(item(member, buys.getJSONObject(i), files.getJSONObject(j)));
				}
				return reply.put("resCode", "200").put("downFileCnt", buys.length()).put("bannerFlag", 0).put("bannerUrl", "").put("list", list);
			}
			case "/bm/svc/deleteDownloadFile.php": {
				int i = buys == null ? -1 : index(buys, "ContsNo", req.get("co_id"));
				if (i < 0) return reply;
				buys.remove(i);
				return reply.put("resCode", "200");
			}
			case "/bm/svc/getDownloadListStep2.php": {
				JSONObject purchase = find(buys, "ContsNo", req.get("ContsNo"));
				if (purchase == null || find(purchase.getJSONArray("files"), "FileNo", req.get("FileNo")) == null) return reply;
				return reply.put("resCode", "200").put("remaincount", String.valueOf(purchase.getInt("remainCount")));
			}
			case "/bm/myinfo/notice.php": {
				if (member == null || !"Check".equals(req.get("flag"))) return reply.put("isNewNotice", "N");
				int last = 0;
				JSONArray notices = data.getJSONArray("notices");
				for (int i = 0; i < notices.length(); i++) last = Math.max(last, notices.getJSONObject(i).getInt("id"));
				return reply.put("resCode", "200").put("isNewNotice", last > member.optInt("noticeRead") ? "Y" : "N");
			}
		}
		return null;
	}

	/** One row of the list: one file of a purchase, with its download (D), stream (S) and HD stream (HS) URLs here. */
	static JSONObject item(JSONObject member, JSONObject purchase, JSONObject file) throws Exception {
		String contsNo = purchase.getString("ContsNo"), dir = "files/%s/" + member.getString("mno") + "/" + contsNo, name = file.getString("FileNo") + "_" + file.getString("name");
		String days = String.valueOf(purchase.getInt("remainDay")), count = String.valueOf(purchase.getInt("remainCount"));
		return new JSONObject().put("ContsNo", contsNo).put("FileNo", file.getString("FileNo")).put("downType", purchase.getString("downType"))
				.put("title", purchase.getString("title")).put("localfileNameD", file.getString("name")).put("fileSizeD", file.optString("size"))
				.put("hostD", BACKEND).put("fileDirD", String.format(dir, "D")).put("serverfileNameD", name)
				.put("hostS", BACKEND).put("fileDirS", String.format(dir, "S")).put("serverfileNameS", name)
				.put("hostHS", BACKEND).put("fileDirHS", String.format(dir, "HS")).put("serverfileNameHS", file.optBoolean("hd") ? name : "")
				.put("remainDayD", days).put("remainDayS", days).put("remainCountD", count).put("remainCountS", count)
				.put("sendGift", purchase.optString("sendGift", "N")).put("popscoreyn", purchase.optString("popscoreyn", "N"))
				.put("contentUrl", "http://" + BACKEND + "/bm/contents/view.php?co_id=" + contsNo);
	}

	/** /files/{D|S|HS}/{mno}/{ContsNo}/{FileNo}_{name}: the file's bytes (byte i is i % 251), honouring Range (unless -Dstandin.norange). A download from byte 0 uses one of the purchase's remaining downloads (-1: unlimited). */
	static void file(HttpExchange exchange, String[] segments) throws Exception {
		long size, from = 0, to;
		String range = Boolean.getBoolean("standin.norange") ? null : exchange.getRequestHeaders().getFirst("Range"); // a test's server that ignores Range
		synchronized (data) {
			JSONObject member = segments.length == 6 ? find(data.getJSONArray("members"), "mno", segments[3]) : null;
			JSONObject purchase = member == null ? null : find(member.getJSONArray("purchases"), "ContsNo", segments[4]), file = null;
			for (int i = 0; purchase != null && i < purchase.getJSONArray("files").length(); i++) {
				JSONObject candidate = purchase.getJSONArray("files").getJSONObject(i);
				if ((candidate.getString("FileNo") + "_" + candidate.getString("name")).equals(segments[5])) file = candidate;
			}
			if (file == null) { send(exchange, 404, "text/plain; charset=UTF-8", "no such file"); return; }
			size = file.getLong("size");
			to = size - 1;
			Matcher rangeMatch = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(range));
			if (rangeMatch.matches()) {
				from = Long.parseLong(rangeMatch.group(1));
				if (!rangeMatch.group(2).isEmpty()) to = Math.min(to, Long.parseLong(rangeMatch.group(2)));
			}
			if (from > to) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
				send(exchange, 416, "text/plain; charset=UTF-8", "range not satisfiable");
				return;
			}
			int left = purchase.getInt("remainCount");
			if (segments[2].equals("D") && from == 0 && left == 0) { send(exchange, 403, "text/plain; charset=UTF-8", "no downloads left"); return; }
			if (segments[2].equals("D") && from == 0 && left > 0) purchase.put("remainCount", left - 1);
		}
		exchange.getResponseHeaders().set("Content-Type", Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(segments[5]), "application/octet-stream"));
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		byte[] buf = new byte[8192];
		for (long i = from; i <= to; ) {
			int n = (int) Math.min(buf.length, to - i + 1);
			for (int k = 0; k < n; k++) buf[k] = (byte) ((i + k) % 251);
			out.write(buf, 0, n);
			i += n;
		}
	}

	// ---- push registries: getDeviceToken.php registers the device's token ----
	static Object push(String path, Map<String, String> req) throws Exception {
		if (!path.equals("/service/push/getDeviceToken.php")) return null;
		JSONObject reply = new JSONObject().put("cmd", req.get("cmd"));
		if (!"INS".equals(req.get("cmd")) || req.getOrDefault("token", "").isEmpty()) return reply.put("resCode", "400");
		pushTokens.put(req.get("device_key"), req.get("token"));
		return reply.put("resCode", "200").put("userid", req.get("userid"));
	}

	// ---- ads.example: publish state, list, join, complete, inquiry; "ev" is AES/ECB with the media's key ----
	static Object ads(String path, Map<String, String> req) throws Exception {
		JSONObject ads = data.getJSONObject("ads"), media = ads.getJSONObject("media").optJSONObject(String.valueOf(req.get("media_id")));
		JSONArray all = ads.getJSONArray("campaigns");
		JSONObject reply = new JSONObject().put("result", 1);
		if (path.equals("/sdk/service/adpublishstate.php")) {
			if (media == null) return reply.put("state", "H").put("total_count", "0");
			return reply.put("result", 0).put("state", media.getString("state")).put("total_count", String.valueOf(all.length())).put("reward_yn", media.getString("reward_yn"));
		}
		if (!path.matches("/sdk/service/(adlist|adjoin|adcpicomplete|userqna)\\.php")) return null;
		if (media == null) return reply;
		if (path.endsWith("adlist.php")) {
			List<JSONObject> list = new ArrayList<>();
			for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("os").equals(req.get("os"))) list.add(all.getJSONObject(i));
			int sort = Integer.parseInt(req.getOrDefault("sort", "0")), pageSize = Integer.parseInt(req.getOrDefault("page_count", "20"));
			if (sort == 1) list.sort(Comparator.comparingInt(campaign -> -campaign.optInt("joins")));
			if (sort == 2) list.sort(Comparator.comparing((JSONObject campaign) -> campaign.optString("registered")).reversed());
			if (sort == 3) list.sort(Comparator.comparingInt(campaign -> -campaign.optInt("user_point")));
			int start = Math.min(list.size(), (Integer.parseInt(req.getOrDefault("start", "1")) - 1) * pageSize);
			JSONArray items = new JSONArray();
			for (JSONObject campaign : list.subList(start, Math.min(list.size(), start + pageSize)))
				items.put(new JSONObject(campaign, AD_KEYS).put("banner", "https://ads.example/sdk/banner/" + campaign.getString("c_id") + ".png"));
			return reply.put("result", 0).put("total_count", list.size()).put("unit_nm", media.getString("unit_nm")).put("unit", media.getString("unit")).put("items", items);
		}
		Map<String, String> decoded;
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(media.getString("key").getBytes(StandardCharsets.UTF_8), "AES"));
			decoded = params(new String(aes.doFinal(Base64.getDecoder().decode(req.get("ev"))), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return reply.put("result", 100);
		}
		if (path.endsWith("userqna.php"))
			return decoded.getOrDefault("qna_content", "").isEmpty() || index(all, "c_id", decoded.get("c_id")) < 0 ? reply : reply.put("result", 0);
		JSONObject campaign = find(all, "c_id", decoded.get("c_id"));
		String key = decoded.get("c_id") + "|" + decoded.get("adid");
		if (campaign == null || campaign.optBoolean("ended")) return reply.put("result", 201);
		if (adDone.contains(key)) return reply.put("result", 202);
		if (path.endsWith("adjoin.php")) {
			boolean clicked = !adJoins.add(key);
			if (!clicked) campaign.put("joins", campaign.optInt("joins") + 1);
			return reply.put("result", 0).put("clicked_yn", clicked ? 1 : 0).put("market_url", "market://details?id=" + campaign.getString("package")).put("action_desc", campaign.getString("action_desc"));
		}
		if (!adJoins.contains(key)) return reply.put("result", 203);
		adDone.add(key);
		return reply.put("result", 0);
	}

	/** A campaign's banner: a solid PNG whose colour comes from its name. */
	static void banner(HttpExchange exchange, String path) throws IOException {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[96 * 96];
		Arrays.fill(px, path.hashCode() | 0x404040);
		img.setRGB(0, 0, 96, 96, px, 0, 96);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		exchange.getResponseBody().write(png.toByteArray());
	}

	// ---- Atom reward servers: offers, completions (AJC), reward polling and acks; data is AesCipher text under the app's data key; answers are a=1&b=2 ----
	static Object atom(String where, Map<String, String> req) throws Exception {
		JSONObject atom = data.getJSONObject("atom"), app = atom.getJSONObject("apps").optJSONObject(String.valueOf(req.get("aid")));
		String fail = "response_code=9999&response_msg=", ok = "response_code=200&response_msg=OK", aid = req.get("aid");
		if (!where.matches("(reward-server\\.example/imapp/cmplRewardInfo|api\\.reward-service\\.example/imapp/(getAdList|getRewardClient|registRewardInfo))\\.rap")) return null;
		if (app == null) return fail + "unknown app";
		String key = app.getString("key");
		Map<String, String> decoded;
		try {
			decoded = params(AesCipher.decrypt(req.get("data").replace(' ', '+'), key));
		} catch (Exception e) {
			return fail + "bad data";
		}
		if (where.endsWith("cmplRewardInfo.rap")) {
			JSONObject offer = atom.getJSONObject("offers").optJSONObject(String.valueOf(decoded.get("rid")));
			if (offer == null) return fail + "unknown rid";
			JSONObject old = rewards.get(aid + "|" + decoded.get("rid"));
			rewards.put(aid + "|" + decoded.get("rid"), new JSONObject(offer, new String[] {"item_key", "item_qty", "ad_name"})
					.put("rid", decoded.get("rid")).put("rwd_seq", old == null ? 1 : old.getInt("rwd_seq") + 1));
			return ok;
		}
		if (where.endsWith("registRewardInfo.rap")) {
			JSONObject paid = rewards.get(aid + "|" + decoded.get("rid"));
			if (paid == null) return fail + "unknown rid";
			paid.put("acked", true);
			return ok;
		}
		if (where.endsWith("getAdList.rap")) {
			if (decoded.getOrDefault("uid", "").isEmpty()) return fail + "no uid";
			JSONArray list = new JSONArray();
			for (Iterator<String> i = atom.getJSONObject("offers").keys(); i.hasNext(); ) {
				String rid = i.next();
				list.put(new JSONObject(atom.getJSONObject("offers").getJSONObject(rid), new String[] {"ad_name", "package_name", "ad_join_type"}).put("rid", rid));
			}
			return ok + "&data=" + AesCipher.encrypt(list.toString(), key);
		}
		if (!key.equals(decoded.get("user_key"))) return fail + "bad user key";
		JSONArray due = new JSONArray();
		for (Map.Entry<String, JSONObject> e : rewards.entrySet())
			if (e.getKey().startsWith(aid + "|") && !e.getValue().has("acked")) due.put(e.getValue());
		String reply = ok + "&rwd_size=" + due.length() + "&join_yn=" + (due.length() > 0 ? "Y" : "N") + "&alarm_interval=" + app.getInt("alarm_interval");
		return due.length() == 0 ? reply : reply + "&data=" + AesCipher.encrypt(due.toString(), key);
	}

	// ---- reward-ads.example (taproad): inbound checks and the reward page ----
	static Object taproad(HttpExchange exchange, String path, Map<String, String> req) throws Exception {
		JSONObject config = data.getJSONObject("taproad");
		JSONArray all = config.getJSONArray("campaigns");
		// a campaign's key is its app's package name
		String pkg = req.getOrDefault("campaign_key", "").matches("[A-Za-z]\\w*(\\.[A-Za-z]\\w*)+") ? req.get("campaign_key") : null;
		switch (path) {
			case "/inbound/ip.php": return exchange.getRemoteAddress().getAddress().getHostAddress();
			case "/inbound/apppackage.php": return pkg == null ? "incorrect ad" : pkg;
			case "/inbound/appinstalled.php": {
				if (pkg == null) return "incorrect ad";
				if (!config.getString("affiliate").equals(req.get("affiliate"))) return "incorrect affiliate";
				if (req.getOrDefault("supplier", "").isEmpty()) return "supplier refused||참여할 수 없는 광고입니다.";
				String adid = req.getOrDefault("adid", ""), joinKey = req.get("supplier") + "/" + pkg;
				if (adid.isEmpty() || adid.equals("null")) return "no advertise id";
				if (tapJoins.contains(joinKey + " usn " + req.get("usn"))) return "already_user||" + pkg;
				if (tapJoins.contains(joinKey + " adid " + adid)) return "already_phone||" + pkg;
				tapJoins.add(joinKey + " usn " + req.get("usn"));
				tapJoins.add(joinKey + " adid " + adid);
				return "success||" + pkg;
			}
			case "/inbound/sns_share.php": {
				JSONObject campaign = find(all, "idx", req.get("idx"));
				return campaign == null ? null : "<html><body><h3>" + campaign.getString("title") + "</h3><p>" + req.get("type").replaceAll("\\W", "") + " : " + campaign.getInt("point") + "P</p></body></html>";
			}
			case "/": {
				if (!config.getString("affiliate").equals(req.get("affiliate"))) return null;
				String id = req.getOrDefault("id", "").replaceAll("[^\\w.@-]", ""), callEnd = "'" + config.getString("affiliate") + "','" + id + "')\">";
				StringBuilder html = new StringBuilder("<html><body><button onclick=\"taproad.copy_url(location.href)\">URL</button><ul>");
				for (int i = 0; i < all.length(); i++) {
					JSONObject campaign = all.getJSONObject(i);
					String args = "('" + campaign.getString("supplier") + "','" + campaign.getString("campaign_key") + "'," + callEnd;
					html.append("<li>").append(campaign.getString("title")).append(" ").append(campaign.getInt("point")).append("P <button onclick=\"taproad.go_app").append(args)
							.append("참여</button><button onclick=\"taproad.run_app").append(args).append("확인</button><button onclick=\"taproad.sns_share('kakao','")
							.append(campaign.getString("idx")).append("')\">공유</button></li>");
				}
				return html.append("</ul></body></html>").toString();
			}
		}
		return null;
	}
}
