// Stand-in for the app's own server and its sign-in service, which can't be had here: one small
// HTTP server on loopback, its state in memory, seeded from seed.json. The app reaches it through
// the JVM's http.proxyHost/http.proxyPort setting, and its https URLs through an https handler that
// asks the same host and path over http, so no URL in the app changes; requests are routed by the
// last part of their path, but for the pictures the data names (/pic/..., files beside this
// folder). WeChat's web API (WeChatApi) answers here too.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class AppServer {
	private static final Gson GSON = new Gson();
	private static final int PAGE_SIZE = 5;
	private static AppServer running;

	private final HttpServer server;
	private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();

	public List<Map<String, String>> members;
	public Map<String, String> scoreRule;
	public List<Map<String, String>> suggestions;
	public Map<String, List<Map<String, String>>> scoreRecords;
	public List<Map<String, String>> messages;
	public List<Map<String, String>> wares;
	public List<Map<String, String>> purchases;
	public List<Map<String, String>> addresses;
	/** The districts of the app's region file, numbered from 1 in its order: Id, AreaName, CityName, ProvinceName. */
	public List<Map<String, String>> areas;
	/** The cities of the region file, numbered from 1 in its order: CityId, CityName. */
	public List<Map<String, String>> cities;
	public List<Map<String, String>> stationTypes;
	public List<Map<String, String>> stations;
	public List<Map<String, String>> activities;
	public String activityBigPic;
	public List<Map<String, String>> chargeRecords;
	public Map<String, String> startPage;
	public Map<String, String> latestVersion;
	public List<Map<String, String>> questionnaires;
	/** Mail the server sent: To, Code. */
	public List<Map<String, String>> outbox;
	/** Files uploaded, by the name the server gave them. */
	public Map<String, byte[]> uploads;
	/** The sign-in service: its data key, users, codes sent by SMS (mobile to code) and sessions. */
	public String idsSecretKey;
	private JsonObject ids;
	public List<Map<String, String>> idsUsers;
	public Map<String, String> smsCodes;
	public Map<String, String> sessions;
	private WeChatApi weChat;

	/**
	 * Starts the stand-in once per JVM on the loopback port of the JVM's HTTP proxy setting (any free
	 * port when there is none) and points that setting, and https URLs, at it; each call sets its state back to the
	 * seed.
	 */
	public static synchronized AppServer start() throws IOException {
		if (running == null) {
			running = new AppServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(running.server.getAddress().getPort()));
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					return new URL("http", url.getHost(), url.getFile()).openConnection();
				}
			});
		}
		synchronized (running) {
			running.load();
		}
		return running;
	}

	private void load() throws IOException {
		JsonObject seed;
		try (InputStream in = AppServer.class.getResourceAsStream("/seed.json")) {
			seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
		}
		members = rows(seed, "members");
		scoreRule = GSON.fromJson(seed.get("scoreRule"), new TypeToken<Map<String, String>>() {}.getType());
		scoreRecords = GSON.fromJson(seed.get("scoreRecords"),
				new TypeToken<Map<String, List<Map<String, String>>>>() {}.getType());
		messages = rows(seed, "messages");
		wares = rows(seed, "wares");
		purchases = rows(seed, "purchases");
		addresses = rows(seed, "addresses");
		areas = new ArrayList<>();
		cities = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				AppServer.class.getResourceAsStream("/region.csv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split(",");
				areas.add(row("Id", String.valueOf(areas.size() + 1), "ProvinceName", f[0], "CityName", f[1],
						"AreaName", f[2]));
				if (first(cities, "CityName", f[1]) == null)
					cities.add(row("CityId", String.valueOf(cities.size() + 1), "CityName", f[1]));
			}
		}
		stationTypes = rows(seed, "stationTypes");
		stations = rows(seed, "stations");
		for (Map<String, String> station : stations) {
			Map<String, String> area = first(areas, "Id", station.get("AreaId"));
			station.put("AreaName", area.get("AreaName"));
			station.put("CityName", area.get("CityName"));
			station.put("ProvinceName", area.get("ProvinceName"));
			station.put("Entypename", first(stationTypes, "Id", station.get("StationType")).get("Enname"));
		}
		activities = rows(seed, "activities");
		for (Map<String, String> activity : activities) {
			Map<String, String> station = first(stations, "Id", activity.get("StationId"));
			activity.put("AreaName", station.get("AreaName"));
			activity.put("CityName", station.get("CityName"));
			activity.put("ProvinceName", station.get("ProvinceName"));
		}
		activityBigPic = seed.get("activityBigPic").getAsString();
		suggestions = new ArrayList<>();
		chargeRecords = new ArrayList<>();
		startPage = GSON.fromJson(seed.get("startPage"), new TypeToken<Map<String, String>>() {}.getType());
		latestVersion = GSON.fromJson(seed.get("latestVersion"), new TypeToken<Map<String, String>>() {}.getType());
		questionnaires = new ArrayList<>();
		outbox = new ArrayList<>();
		uploads = new HashMap<>();
		ids = seed.getAsJsonObject("ids");
		idsSecretKey = ids.get("secretKey").getAsString();
		idsUsers = rows(seed, "idsUsers");
		smsCodes = new HashMap<>();
		sessions = new HashMap<>();
		weChat = new WeChatApi(ids);
	}

	private AppServer() throws IOException {
		routes.put("GetMemberInfo", p -> {
			Map<String, String> m = member(p.get("memberid"));
			return m == null ? "noresult" : publicView(m);
		});
		routes.put("SendSuggest", p -> {
			String content = p.get("suggestcontent");
			if (content == null || content.trim().isEmpty())
				return status("0", "Feedback is empty");
			Map<String, String> s = new LinkedHashMap<>();
			s.put("Memberid", p.get("Memberid"));
			s.put("suggestcontent", content);
			suggestions.add(s);
			return status("1", "Thank you for your feedback");
		});
		routes.put("GetScoreRule", p -> scoreRule);
		routes.put("CheckOldPwdAndChange", p -> {
			Map<String, String> m = member(p.get("memberid"));
			if (m == null)
				return status("0", "No such member");
			if (!m.get("Password").equals(p.get("oldpwd")))
				return status("0", "The old password is wrong");
			setPassword(m, p.get("newpwd"));
			return status("1", "Password changed");
		});

		pointsAndAddresses();
		stations();
		routes.put("GetStartpageActivity", p -> startPage);
		routes.put("GetLatestVersion", p -> "0".equals(p.get("Type")) ? latestVersion : "noresult");
		routes.put("JoinQuestionnaire", p -> {
			if (first(questionnaires, "UDID", p.get("UDID")) != null)
				return status("0", "This phone has answered the survey already");
			Map<String, String> answers = new LinkedHashMap<>(p);
			questionnaires.add(answers);
			return status("1", "Thank you for answering");
		});
		accounts();
		routes.put("hereservice", this::thirdPartyInfo);
		routes.put("idsservice", this::signIn);
		routes.put("access_token", p -> weChat.accessToken(p));
		routes.put("userinfo", p -> weChat.userInfo(p));
		routes.put("InsertChargerecord", this::insertChargeRecord);
		routes.put("InsertChargerecordNoLogin", this::insertChargeRecord);
		routes.put("GetChargingRecordListByDate", p -> {
			List<Map<String, String>> day = new ArrayList<>();
			for (Map<String, String> r : find(chargeRecords, "MemberId", p.get("memberid")))
				if (number(r, "Year") == Integer.parseInt(p.get("year")) && number(r, "Month") == Integer.parseInt(p.get("month"))
						&& number(r, "Day") == Integer.parseInt(p.get("date")))
					day.add(r);
			return rowsOrNoresult(day);
		});

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort", 0)), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void pointsAndAddresses() {
		routes.put("GetScoreRecord", p -> page(scoreRecords.getOrDefault(p.get("Memberid"), new ArrayList<>()), p));
		routes.put("GetPushMessageList", p -> page(messages, p));
		routes.put("GetWares", p -> page(wares, p));
		routes.put("GetWaresYouBought", p -> page(find(purchases, "Memberid", p.get("memberid")), p));
		routes.put("GetWareInfo", p -> {
			Map<String, String> ware = first(wares, "Id", p.get("wareid"));
			if (ware == null)
				return "noresult";
			Map<String, String> info = new LinkedHashMap<>(ware);
			info.put("Canbuy", refusal(member(p.get("memberid")), ware) == null ? "1" : "0");
			return info;
		});
		routes.put("BuyWareUseScore", p -> {
			Map<String, String> member = member(p.get("memberid"));
			Map<String, String> ware = first(wares, "Id", p.get("wareid"));
			String refusal = ware == null ? "No such ware" : refusal(member, ware);
			if (refusal == null && "2".equals(ware.get("Tradetypeid"))
					&& first(find(addresses, "Memberid", member.get("Memberid")), "Id", p.get("receivedetailid")) == null)
				refusal = "Please choose a delivery address";
			if (refusal != null)
				return status("0", refusal);
			member.put("Leftscore", String.valueOf(number(member, "Leftscore") - number(ware, "Price")));
			ware.put("Leftcount", String.valueOf(number(ware, "Leftcount") - 1));
			purchases.add(row("Id", String.valueOf(purchases.size() + 1), "Memberid", member.get("Memberid"),
					"Wareid", ware.get("Id"), "Warename", ware.get("Warename"), "Pic", ware.get("Pic"),
					"Tradetime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
					"Receivedetailid", p.get("receivedetailid")));
			return status("1", "Exchanged");
		});
		routes.put("GetReceivedetails", p -> rowsOrNoresult(find(addresses, "Memberid", p.get("memberid"))));
		routes.put("GetAreaInfoByName", p -> {
			Map<String, String> area = first(areas, "AreaName", p.get("areaname"));
			return area == null ? row("Has", "0", "Memo", "Unknown district") : row("Has", "1", "Id", area.get("Id"));
		});
		routes.put("AddNewRecieivedetails", p -> {
			Map<String, String> address = row("Id", String.valueOf(nextAddressId()), "Memberid", p.get("Memberid"),
					"InUse", find(addresses, "Memberid", p.get("Memberid")).isEmpty() ? "1" : "0");
			String refusal = fillAddress(address, p);
			if (refusal != null)
				return status("0", refusal);
			addresses.add(address);
			return status("1", "Address added");
		});
		routes.put("EditReceivedetails", p -> {
			Map<String, String> address = first(addresses, "Id", p.get("Id"));
			if (address == null || !address.get("Memberid").equals(p.get("Memberid")))
				return status("0", "No such address");
			Map<String, String> edited = new LinkedHashMap<>(address);
			String refusal = fillAddress(edited, p);
			if (refusal != null)
				return status("0", refusal);
			if ("1".equals(p.get("InUse")))
				for (Map<String, String> a : find(addresses, "Memberid", p.get("Memberid")))
					a.put("InUse", "0");
			edited.put("InUse", p.get("InUse"));
			address.putAll(edited);
			return status("1", "Address saved");
		});
		routes.put("DeleteReceivedetails", p -> addresses.remove(first(addresses, "Id", p.get("id")))
				? status("1", "Address deleted") : status("0", "No such address"));
	}

	private void stations() {
		routes.put("GetAllStationType", p -> rowsOrNoresult(stationTypes));
		routes.put("GetCityInfoByName", p -> {
			Map<String, String> city = first(cities, "CityName", p.get("cityname"));
			return city == null ? row("Has", "0") : row("Has", "1", "CityId", city.get("CityId"));
		});
		routes.put("GetCityStationsByPageAndType", p -> {
			Map<String, String> city = first(cities, "CityId", p.get("cityid"));
			return page(near(city == null ? new ArrayList<>() : find(stations, "CityName", city.get("CityName")), p), p);
		});
		routes.put("GetAreaStationsByPageAndType", p -> page(near(find(stations, "AreaId", p.get("areaid")), p), p));
		routes.put("GetActivityBigPic", p -> row("Pic", activityBigPic));
		routes.put("GetActivitiesByCityidAndStationType", p -> {
			Map<String, String> city = first(cities, "CityId", p.get("cityid"));
			List<Map<String, String>> in = city == null ? new ArrayList<>() : find(stations, "CityName", city.get("CityName"));
			return page(activitiesAt(in, p.get("stationtypeid")), p);
		});
		routes.put("GetActivitiesByAreaidAndStationType",
				p -> page(activitiesAt(find(stations, "AreaId", p.get("areaid")), p.get("stationtypeid")), p));
		routes.put("GetActivitiesByStationid", p -> page(find(activities, "StationId", p.get("stationid")), p));
	}

	/**
	 * The stations of the type asked for (all when none is), nearest first, each with its
	 * Distance in metres from gpslat/gpslong.
	 */
	private static List<Map<String, String>> near(List<Map<String, String>> in, Map<String, String> p) {
		List<Map<String, String>> out = new ArrayList<>();
		double lat = Double.parseDouble(p.getOrDefault("gpslat", "0"));
		double lon = Double.parseDouble(p.getOrDefault("gpslong", "0"));
		for (Map<String, String> s : in) {
			if (p.get("typeid") != null && !p.get("typeid").equals(s.get("StationType")))
				continue;
			Map<String, String> station = new LinkedHashMap<>(s);
			station.put("Distance", String.valueOf(Math.round(metres(lat, lon,
					Double.parseDouble(s.get("Latitude")), Double.parseDouble(s.get("Longitude"))))));
			out.add(station);
		}
		out.sort((a, b) -> Long.compare(Long.parseLong(a.get("Distance")), Long.parseLong(b.get("Distance"))));
		return out;
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The activities of those stations that are of the type asked for (all when none is). */
	private List<Map<String, String>> activitiesAt(List<Map<String, String>> at, String typeId) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> activity : activities) {
			Map<String, String> station = first(at, "Id", activity.get("StationId"));
			if (station != null && (typeId == null || typeId.equals(station.get("StationType"))))
				out.add(activity);
		}
		return out;
	}

	private void accounts() {
		routes.put("LoginByHaierU", p -> {
			Map<String, String> ids = first(idsUsers, "userId", p.get("UserId"));
			if (ids == null || !ids.get("uuid").equals(p.get("uuid")))
				return row("Status", "0", "Msg", "Unknown user");
			Map<String, String> member = first(members, "IdsUserId", ids.get("userId"));
			if (member == null) {
				member = first(members, "Tel", ids.get("mobile"));
				if (member == null) {
					member = row("Memberid", String.valueOf(1001 + members.size()), "Membername", ids.get("userName"),
							"Tel", ids.get("mobile"), "Email", "", "Sex", "1", "Agerange", "", "Grade", "1", "Score", "0",
							"Leftscore", "0", "Pic", "", "Password", ids.get("password"));
					members.add(member);
				}
				member.put("IdsUserId", ids.get("userId"));
			}
			member.put("Device", "");
			Map<String, String> answer = new LinkedHashMap<>(publicView(member));
			answer.put("Status", "1");
			return answer;
		});
		routes.put("LoginByID", p -> {
			Map<String, String> member = member(p.get("memberid"));
			if (member == null)
				return status("0", "No such member");
			String device = member.getOrDefault("Device", "");
			if (!device.isEmpty() && !device.equals(p.get("code")))
				return status("0", "Your account has signed in on another phone");
			member.put("Device", p.get("code"));
			return status("1", "Signed in");
		});
		routes.put("RemindPassword", p -> {
			Map<String, String> member = named(p.get("Membername"));
			if (member == null)
				return status("0", "No such member");
			member.put("ResetCode", String.format("%06d", new java.util.Random().nextInt(1000000)));
			// The reset code is only added to outbox and no mail is sent, unlike a real server,
			// which mails it to the member. A caller reads the code from outbox, and the answer
			// below names the address it would have gone to.
			outbox.add(row("To", member.get("Email"), "Code", member.get("ResetCode")));
			return status("1", "The code was sent to " + member.get("Email"));
		});
		routes.put("ChangePassword", p -> {
			Map<String, String> member = named(p.get("Membername"));
			if (member == null)
				return status("0", "No such member");
			if (!p.getOrDefault("identifycode", "").equals(member.get("ResetCode")))
				return status("0", "The code is wrong");
			member.remove("ResetCode");
			setPassword(member, p.get("newpwd"));
			return status("1", "Password changed");
		});
		routes.put("SaveMemberInfo", p -> {
			Map<String, String> member = member(p.get("memberid"));
			if (member == null)
				return status("0", "No such member");
			member.put("Membername", p.get("UserName"));
			for (String field : new String[] { "Tel", "Email", "Agerange", "Sex" })
				member.put(field, p.get(field));
			return status("1", "Saved");
		});
		routes.put("UploadHeadimageNew", p -> {
			Map<String, String> member = member(p.get("memberid"));
			if (member == null || !uploads.containsKey(p.get("filename")))
				return status("0", "No such file");
			member.put("Pic", "http://app.example/appcommon/UploadedFile.ashx?name=" + p.get("filename"));
			return status("1", "Picture saved");
		});
		routes.put("UploadedFile.ashx", p -> uploads.containsKey(p.get("name")) ? uploads.get(p.get("name")) : 404);
	}

	/** The member of that name or phone number. */
	private Map<String, String> named(String name) {
		Map<String, String> member = first(members, "Membername", name);
		return member != null ? member : first(members, "Tel", name);
	}

	/** Sets the member's password and that of the sign-in user linked to the member. */
	private void setPassword(Map<String, String> member, String password) {
		member.put("Password", password);
		Map<String, String> ids = first(idsUsers, "userId", member.get("IdsUserId"));
		if (ids == null)
			ids = first(idsUsers, "mobile", member.get("Tel"));
		if (ids != null)
			ids.put("password", password);
	}

	/** An address Id that no address holds. */
	private int nextAddressId() {
		int id = 0;
		for (Map<String, String> address : addresses)
			id = Math.max(id, Integer.parseInt(address.get("Id")));
		return id + 1;
	}

	/** Stores the file of a multipart upload and answers the name it is stored under. */
	private String upload(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
		int head = text.indexOf("\r\n\r\n", text.indexOf("name=\"file1\"")) + 4;
		int end = text.indexOf("\r\n" + boundary, head);
		String name = "head" + (uploads.size() + 1) + "_" + text.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
		synchronized (this) {
			uploads.put(name, java.util.Arrays.copyOfRange(body, head, end));
		}
		return name;
	}

	/**
	 * The "here" service: the third-party platforms' keys, for a caller with a known app secret and
	 * a request key whose checksum holds (code, time, "_", time * 3 + code * code - 2014).
	 */
	private Object thirdPartyInfo(Map<String, String> p) {
		boolean known = false;
		for (com.google.gson.JsonElement secret : ids.getAsJsonArray("appSecrets"))
			known |= secret.getAsString().equals(p.get("appSecret"));
		String key = p.getOrDefault("secretKey", "");
		int cut = key.indexOf('_');
		try {
			long code = Long.parseLong(key.substring(0, 4)), now = Long.parseLong(key.substring(4, cut));
			known &= Long.parseLong(key.substring(cut + 1)) == now * 3 + code * code - 2014;
		} catch (RuntimeException e) {
			known = false;
		}
		if (!known || !"queryThirdPartyInfo".equals(p.get("methodName")))
			return 403;
		com.google.gson.JsonArray platforms = new com.google.gson.JsonArray();
		String app = p.getOrDefault("params", "").replaceAll(".*thirdappname:'([^']*)'.*", "$1");
		for (com.google.gson.JsonElement platform : ids.getAsJsonArray("thirdParty"))
			if (platform.getAsJsonObject().get("appname").getAsString().equals(app))
				platforms.add(platform);
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("providersuccess", String.valueOf(platforms.size() > 0));
		answer.put("providererror", platforms.size() > 0 ? "" : "No such app");
		if (platforms.size() > 0)
			answer.put("appthirdinfo", platforms);
		return answer;
	}

	/** The sign-in service: data comes and goes encrypted with its data key, as "name=value&..." with URL-encoded values. */
	private Object signIn(Map<String, String> p) {
		Map<String, String> d = new HashMap<>();
		try {
			for (String pair : com.calbedor.ids.Encrypt.Decrypt(p.get("data"), idsSecretKey).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					d.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			return 400;
		}
		String op = p.containsKey("method") ? p.get("method") : p.get("serviceName");
		Object answer;
		switch (op == null ? "" : op) {
		case "sendVerifyCode": {
			String mobile = d.get("attributeValue");
			boolean taken = first(idsUsers, "mobile", mobile) != null;
			if (!isMobile(mobile))
				answer = row("code", "-6", "desc", "Wrong phone number");
			else if ("8".equals(d.get("confirmType")) && !taken)
				answer = row("code", "404", "desc", "No user has this phone number");
			else if ("999".equals(d.get("confirmType")) && taken)
				answer = row("code", "-15", "desc", "This phone number is registered");
			else {
				// The code is only kept in smsCodes, keyed by the mobile number, and no text
				// message goes out, unlike a real sign-in service, which sends the code to the
				// phone. A caller that needs the code reads it from smsCodes, and a second request
				// for the same number replaces the first code.
				smsCodes.put(mobile, String.format("%06d", new java.util.Random().nextInt(1000000)));
				answer = row("code", "0", "desc", "Sent");
			}
			break;
		}
		case "userRegisterWithVerifyCode": {
			String mobile = d.get("attributeValue");
			if (!isMobile(mobile))
				answer = row("code", "-6", "desc", "Wrong phone number");
			else if (!d.getOrDefault("activationCode", "").equals(smsCodes.get(mobile)))
				answer = row("code", "1038", "desc", "Wrong verification code");
			else if (first(idsUsers, "userName", d.get("userName")) != null)
				answer = row("code", "-14", "desc", "This user name is taken");
			else if (first(idsUsers, "mobile", mobile) != null)
				answer = row("code", "-15", "desc", "This phone number is registered");
			else {
				smsCodes.remove(mobile);
				idsUsers.add(row("userId", "U" + (1001 + idsUsers.size()), "userName", d.get("userName"), "mobile", mobile,
						"password", d.get("password"), "uuid", java.util.UUID.randomUUID().toString()));
				answer = row("code", "1009", "desc", "Registered");
			}
			break;
		}
		case "loginByUP": {
			String name = d.getOrDefault("userName", "");
			Map<String, String> user = name.startsWith("loginType=")
					? first(idsUsers, name.substring(10, name.indexOf(';')), name.substring(name.indexOf("loginKey=") + 9))
					: first(idsUsers, "userName", name);
			answer = user != null && user.get("password").equals(d.get("password")) ? session(user)
					: row("code", "407", "desc", "Wrong account or password");
			break;
		}
		case "loginByVerifyCode": {
			Map<String, String> user = first(idsUsers, "mobile", d.get("attrValue"));
			boolean right = user != null && d.getOrDefault("verifyCode", "").equals(smsCodes.get(d.get("attrValue")));
			if (right)
				smsCodes.remove(d.get("attrValue"));
			answer = right ? session(user) : row("code", "1038", "desc", "Wrong verification code");
			break;
		}
		case "findUserBySSOID": {
			Map<String, String> user = first(idsUsers, "userId", sessions.get(d.get("ssoSessionId")));
			answer = user == null ? row("code", "401", "desc", "Not signed in") : signedIn(d.get("ssoSessionId"), user);
			break;
		}
		case "checkAttributeUnique": {
			Map<String, Object> unique = new LinkedHashMap<>();
			unique.put("code", "200");
			unique.put("unique", first(idsUsers, d.get("attributeName"), d.get("attributeValue")) == null);
			answer = unique;
			break;
		}
		case "logout":
			answer = sessions.remove(d.get("ssoSessionId")) == null ? row("code", "401", "desc", "Not signed in")
					: row("code", "200", "desc", "Signed out");
			break;
		case "oauthLoginFromApp": {
			String bound = d.get("authSite") + ":" + d.get("name");
			Map<String, String> user = first(idsUsers, "bound", bound);
			if (user == null) {
				user = row("userId", "U" + (1001 + idsUsers.size()), "userName", d.get("nick"), "mobile", "", "password",
						"", "uuid", java.util.UUID.randomUUID().toString(), "bound", bound);
				idsUsers.add(user);
			}
			answer = session(user);
			break;
		}
		default:
			return 404;
		}
		return com.calbedor.ids.Encrypt.Encrypt(GSON.toJson(answer), idsSecretKey);
	}

	private static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	/** A new session for the user: code 200 with the session id and the user. */
	private Object session(Map<String, String> user) {
		String id = java.util.UUID.randomUUID().toString();
		sessions.put(id, user.get("userId"));
		return signedIn(id, user);
	}

	private static Object signedIn(String sessionId, Map<String, String> user) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("ssoSessionId", sessionId);
		data.put("user", row("userId", user.get("userId"), "userName", user.get("userName"), "uuid", user.get("uuid"),
				"mobile", user.get("mobile")));
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("code", "200");
		answer.put("data", data);
		return answer;
	}

	/**
	 * Stores a finished charge (dates "yyyy-MM-dd HH:mm:ss"), under the member when one is named,
	 * with the day it began and both ends as "year-month-day-hour", as the chart reads them.
	 */
	private Object insertChargeRecord(Map<String, String> p) {
		String[] start = p.getOrDefault("StartDate", "").split("[- :]");
		String[] end = p.getOrDefault("EndDate", "").split("[- :]");
		if (start.length < 4 || end.length < 4)
			return status("0", "Bad dates");
		Map<String, String> r = row("Id", String.valueOf(chargeRecords.size() + 1),
				"MemberId", p.getOrDefault("memberid", ""), "Year", start[0], "Month", start[1], "Day", start[2],
				"NewStartDate", String.join("-", start[0], start[1], start[2], start[3]),
				"NewEndDate", String.join("-", end[0], end[1], end[2], end[3]), "Minute", p.get("Minute"),
				"Startpercent", p.get("Startpercent"), "Endpercent", p.get("Endpercent"), "Status", p.get("Status"),
				"Enstatus", "普通充电".equals(p.get("Status")) ? "Wired" : "Wireless");
		chargeRecords.add(r);
		return status("1", "Saved");
	}

	/** Why the member can't have the ware, or null when they can. */
	private static String refusal(Map<String, String> member, Map<String, String> ware) {
		if (member == null)
			return "Please log in";
		if (number(ware, "Leftcount") < 1)
			return "Sold out";
		if (number(member, "Leftscore") < number(ware, "Price"))
			return "Not enough points";
		return null;
	}

	private String fillAddress(Map<String, String> address, Map<String, String> p) {
		for (String field : new String[] { "Receivername", "Tel", "Address", "Zipcode" })
			if (p.get(field) == null || p.get(field).trim().isEmpty())
				return field + " is empty";
		Map<String, String> area = first(areas, "Id", p.get("Areaid"));
		if (area == null)
			return "Unknown district";
		String id = address.get("Id");
		address.putAll(area);
		address.put("Id", id);
		address.put("Areaid", area.get("Id"));
		address.put("Receviename", p.get("Receivername"));
		address.put("Tel", p.get("Tel"));
		address.put("Address", p.get("Address"));
		address.put("Zipcode", p.get("Zipcode"));
		return null;
	}

	public Map<String, String> member(String id) {
		return first(members, "Memberid", id);
	}

	private static List<Map<String, String>> rows(JsonObject seed, String key) {
		return GSON.fromJson(seed.get(key), new TypeToken<List<Map<String, String>>>() {}.getType());
	}

	private static Map<String, String> row(String... keysAndValues) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			row.put(keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	public static Map<String, String> first(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> r : rows)
			if (java.util.Objects.equals(r.get(key), value))
				return r;
		return null;
	}

	public static List<Map<String, String>> find(List<Map<String, String>> rows, String key, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : rows)
			if (java.util.Objects.equals(r.get(key), value))
				found.add(r);
		return found;
	}

	private static int number(Map<String, String> row, String key) {
		return Integer.parseInt(row.get(key));
	}

	/** {"Rows":[...]} for the rows, or noresult when there are none. */
	private static Object rowsOrNoresult(List<Map<String, String>> rows) {
		if (rows.isEmpty())
			return "noresult";
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("Rows", rows);
		return answer;
	}

	/** The page asked for ("page", from 1) of the rows. */
	private static Object page(List<Map<String, String>> rows, Map<String, String> p) {
		int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * PAGE_SIZE;
		return rowsOrNoresult(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE_SIZE, rows.size())));
	}

	private static Map<String, String> publicView(Map<String, String> member) {
		Map<String, String> view = new LinkedHashMap<>(member);
		view.remove("Password");
		view.remove("ResetCode");
		return view;
	}

	private static Map<String, String> status(String status, String memo) {
		return row("Status", status, "Memo", memo);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Function<Map<String, String>, Object> route = routes.get(path.substring(path.lastIndexOf('/') + 1));
		byte[] body = new byte[0];
		int code = 200;
		if (path.endsWith("UploadFile.ashx")) {
			body = upload(ex).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/pic/")) {
			try (InputStream picture = AppServer.class.getResourceAsStream(path)) {
				if (picture == null)
					code = 404;
				else
					body = picture.readAllBytes();
			}
		} else if (route == null) {
			code = 404;
		} else {
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			params.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Object answer;
			synchronized (this) {
				answer = route.apply(params);
			}
			if (answer instanceof Integer)
				code = (Integer) answer;
			else if (answer instanceof byte[])
				body = (byte[]) answer;
			else
				body = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<>();
		if (text == null || text.isEmpty())
			return params;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}
}
