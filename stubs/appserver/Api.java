/*
 * Part of the stand-in for the app's own backend server (see AppServer): the endpoints of
 * {apiUrl}/main.php and {locationUrl}/main.php, answered from in-memory state in the reply shapes
 * the client's parsers read (ServerApi*, Common, FamyServer, FamyApi). Only the endpoints the
 * app's jobs use are served; any other api name gets the error object the client's parsers handle.
 */
package appserver;

import appserver.AppServer.Form;
import appserver.AppServer.Upload;
import appserver.Json.Obj;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Api {

	static final class Account {
		int usn;
		String token = "";
		boolean joined, out;
		String country = "", platform = "GOOGLE", appInfo = "DEFAULT", type = "NORMAL";
		String phone = "", phoneGlobal = "", userId = "", email = "", name = "", profile = "", sex = "";
		String pinCode = "", password = "", sosPhone = "", imageName = "", path = "", regId = "";
		String version = "", deviceSettings = "", bleType = "";
		String locationEnable = "Y", deviceStatus = "Y", locationStatus = "Y";
		int birth, versionCode, bleSn, ownUsn, locationInterval = 10, lostStatus, geofence, battery, objectStatus, balance;
		int partnerSn, partnerRequest;
		long regDate, lastLogin, lastIn, lastOut, checkDate;
		String lastCrypto = "";
		double lastAccuracy;
		final List<Fix> history = new ArrayList<Fix>();

		boolean isDevice() {
			return bleSn > 0;
		}
	}

	static final class Group {
		int sn, masterUsn;
		String name;
		long regDate;
	}

	/** One account in one group; status "C" = confirmed, "R" = invited and not yet answered. */
	static final class Member {
		int groupSn, usn, mode, inviteUsn;
		String status;
		long regDate;
	}

	static final class Fix {
		String crypto = "", poi = "";
		double accuracy;
		long in, out, reg, log;
		int battery;
	}

	/** A purchased item (BUYREC). */
	static final class Item {
		int bsn, usn, groupSn, groupUsn, goodsSn, price, validDay, itemSn;
		String itemName = "", itemDesc = "", itemType = "", goodsType = "", buyType = "SHOP_NORMAL", autoRebuy = "N";
		long buyDate, validDate;
		final String[] extra = {"", "", "", "", "", ""};
	}

	static final class Charge {
		int usn, amount, balance;
		String type, payment;
		long regDate;
	}

	static final class Setting {
		int usn, groupSn, groupUsn;
		String type;
		long validDate, regDate;
		final String[] values = {"", "", "", "", ""};
	}

	static final class Geofence {
		int sn, usn, groupSn, groupUsn, radius;
		String name, checkIn, checkOut;
		double lat, lng;
	}

	static final class Saved {
		int sn, usn, groupSn, groupUsn;
		String name, data;
		long from, to, reg;
	}

	static final class Social {
		int sn, usn, targetUsn;
		String type, subject, content, position, address, language, country, appInfo, path, targetType;
		String attachInfo = "", progress = "";
		double lat, lng;
		long regDate;
	}

	static final class Reply {
		int sn, socialSn, parentSn, usn;
		String type, message;
		long regDate;
	}

	static final class Message {
		int msn, type, groupSn, usn;
		String toUsn, message, attachName = "", attachPath = "";
		long regDate;
	}

	private static final int HISTORY_MAX = 5000;

	private final AppServer server;
	private final Map<String, Object> data;
	private final SecureRandom random = new SecureRandom();

	private final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	private final Map<Integer, Group> groups = new LinkedHashMap<Integer, Group>();
	private final List<Member> members = new ArrayList<Member>();
	private final List<Item> items = new ArrayList<Item>();
	private final List<Charge> charges = new ArrayList<Charge>();
	private final List<Setting> settings = new ArrayList<Setting>();
	private final List<Geofence> geofences = new ArrayList<Geofence>();
	private final List<Saved> saves = new ArrayList<Saved>();
	private final List<Social> socials = new ArrayList<Social>();
	private final List<Reply> replies = new ArrayList<Reply>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<String[]> reports = new ArrayList<String[]>();
	private final List<String[]> beaconEvents = new ArrayList<String[]>();
	private final Map<String, Integer> deviceSerials = new HashMap<String, Integer>();
	private final Set<String> paidOrders = new HashSet<String>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> hashes = new HashMap<String, String>();
	private final Map<String, Long> locationAsks = new HashMap<String, Long>();
	private int nextUsn = 10001, nextGroup = 501, nextSn = 1;
	private List<Object[]> pushes;

	Api(AppServer server, Map<String, Object> data) {
		this.server = server;
		this.data = data;
	}

	// ---------------------------------------------------------------- test hooks

	synchronized void grantHearts(int usn, int n) {
		Account a = accounts.get(usn);
		if (a == null) throw new IllegalArgumentException("no account " + usn);
		a.balance += n;
		charge(a, "CHARGE", n, "TEST");
	}

	synchronized int hearts(int usn) {
		Account a = accounts.get(usn);
		return a == null ? -1 : a.balance;
	}

	synchronized void acceptStoreOrder(String orderId) {
		paidOrders.add(orderId);
	}

	/** A partner service asks the member to share the location with it: the 60003 push. */
	synchronized void requestPartner(int usn, int partnerSn, String partnerName, List<Object[]> pushOut) {
		Account a = accounts.get(usn);
		if (a == null) throw new IllegalArgumentException("no account " + usn);
		a.partnerRequest = partnerSn;
		String text = partnerName + " asks to see your location.";
		Obj msg = pushMessage(60003, partnerSn, null, a, text, text);
		msg.p("name", partnerName);
		pushes = pushOut;
		push(a, msg);
		pushes = null;
	}

	// ---------------------------------------------------------------- dispatch

	synchronized String handle(String api, Form f, boolean locationServer, List<Object[]> pushOut) {
		pushes = pushOut;
		Object reply;
		try {
			reply = locationServer ? ("set_location_info".equals(api) ? setLocationInfo(f) : unsupported(api)) : call(api.trim(), f);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = fail("ERROR", String.valueOf(e.getMessage()));
		} finally {
			pushes = null;
		}
		return reply instanceof String ? (String) reply : Json.write(reply);
	}

	private Object call(String api, Form f) {
		switch (api) {
			// start-up, settings, notices
			case "check_server_status": return ok();
			case "get_server_settings2": return serverSettings();
			case "get_news_info": return newsInfo(f);
			case "notice_list": return noticeList(f);
			case "get_poi_list": return poiList(f);
			// account
			case "check_joined_id": return checkJoinedId(f);
			case "join_member_famy": return join(f);
			case "get_usn": return getUsn(f);
			case "update_member_device": return updateMemberDevice(f);
			case "login_process3": return login(f);
			case "profile_update5": return profileUpdate(f, true);
			case "profile_update2": return profileUpdate(f, false);
			case "set_rejoin_member3": return rejoin(f);
			case "out_member": return outMember(f);
			case "change_password": return changePassword(f);
			case "reset_member_password": return resetPassword(f);
			case "set_reissue_pincode": return reissuePin(f);
			case "certification_sms": return certificationSms(f);
			case "get_last_account": return lastAccount(f);
			case "set_member_device": return setMemberDevice(f);
			case "set_personal_info": return setPersonalInfo(f);
			case "reg_gcm_regid": return regGcm(f, true);
			case "unreg_gcm_regid": return regGcm(f, false);
			case "get_server_token": return ok().p("token", token());
			case "get_server_hash": return serverHash(f);
			// family groups, invites, modes
			case "get_group_list": return groupList(f);
			case "get_family_list": return familyList(f);
			case "get_device_info2": return deviceInfo2(f);
			case "get_member_info": return memberInfo(f);
			case "get_family_request_list": return familyRequestList(f);
			case "set_family_add3": return familyAdd(f);
			case "set_family_accept": return familyAccept(f);
			case "request_family_out3": return familyOut(f);
			case "set_group_name": return groupName(f);
			case "set_location_mode": return locationMode(f);
			// locations
			case "get_member_location": return memberLocation(f);
			case "response_location": return responseLocation(f);
			case "request_notify_location": return requestNotifyLocation(f);
			case "send_inquiry_message": return inquiry(f);
			case "set_location_enable": return locationEnable(f);
			case "set_location_interval": return locationInterval(f);
			case "set_location_member_status": return locationMemberStatus(f);
			case "add_location_save": return addLocationSave(f);
			case "get_location_save_list": return locationSaveList(f);
			case "get_location_save_info": return locationSaveInfo(f);
			case "remove_location_save": return removeLocationSave(f);
			// chat, SOS
			case "message_send": return messageSend(f);
			case "set_sos_phone2": return sosPhone(f);
			case "send_sos_message": return sosMessage(f);
			// social board
			case "get_social_list": return socialList(f);
			case "get_social_info": return socialInfo(f);
			case "get_social_reply_list": return socialReplyList(f);
			case "set_social_write": return socialWrite(f);
			case "set_social_reply": return socialReply(f);
			case "remove_social": return removeSocial(f);
			case "remove_social_reply": return removeSocialReply(f);
			case "set_social_complete": return socialComplete(f);
			// geofences, member settings
			case "get_geofence_list": return geofenceList(f);
			case "set_geofence_setting": return geofenceSetting(f);
			case "remove_geofence_setting": return removeGeofence(f);
			case "get_member_settings": return memberSettings(f);
			// BLE tags, lost devices
			case "get_ble_device_info": return bleDeviceInfo(f);
			case "set_family_add_ble": return familyAddBle(f);
			case "set_family_add_gper": return familyAddBle(f);
			case "get_device_lost_list": return deviceLostList(f);
			case "set_lost_device": return setLostDevice(f);
			case "set_lost_device_siren": return lostSiren(f);
			case "send_request_lost_device": return requestLostDevice(f);
			// trackers: tickets, subscriptions, firmware
			case "get_is_subscription": return isSubscription(f);
			case "get_is_subscription_from_catchloc": return isSubscriptionFromCatchloc(f);
			case "get_auto_rebuy": return autoRebuy(f);
			case "get_device_provision_log": return provisionLog(f);
			case "set_subscription_cancel_from_catchloc": return subscriptionCancel(f);
			case "get_firmware_info": return firmwareInfo(f);
			case "set_device_ble_sn": return deviceBleSn(f);
			case "set_firmware_version_info": return firmwareVersion(f);
			// partner services
			case "set_catchloc_member_agree": return partnerAgree(f);
			case "get_location_option": return locationOption(f);
			case "send_ble_static_notification": return beaconEvent(f, "STATIC");
			case "send_ble_static_inout_notification": return beaconEvent(f, "INOUT");
			// shop, hearts, items
			case "get_goods_list": return goods("SHOP");
			case "get_goods_list_from_catchloc": return goods("CATCHLOC");
			case "get_member_balance": return balance(f);
			case "get_member_charge": return chargeList(f);
			case "get_charge_product": return list(data.get("charge_products"));
			case "get_member_item3": return memberItems(f, false);
			case "get_member_item_from_catchloc": return memberItems(f, true);
			case "send_charge_heart_one": return chargeHeart(f);
			case "set_report_server": return report(f);
			case "send_customer_report": return customerReport(f);
			case "set_modify_item_rebuy": return modifyRebuy(f);
			case "set_modify_location_notify_item": return modifyNotifyItem(f);
			case "set_buy_geofence_item": return buy(f, f.i("goods_sn"));
			case "set_buy_gper_ticket_item": return buy(f, f.i("goods_sn"));
			case "set_buy_location_fake_detect_item": return buy(f, f.i("goods_sn"));
			case "set_buy_location_save_item": return buy(f, f.i("goods_sn"));
			case "set_buy_remove_ad_item": return buy(f, f.i("goods_sn"));
			case "set_buy_protect_device_lost_item": return buy(f, setting("shop_protect_device_lost_item"));
			case "set_event_item": return eventItem(f);
			default: return unsupported(api);
		}
	}

	// ---------------------------------------------------------------- reply helpers

	private static Obj ok() {
		return new Obj().p("result", "OK").p("code", "OK").p("message", "");
	}

	private static Obj fail(String code, String message) {
		return new Obj().p("result", "FAIL").p("code", code).p("message", message);
	}

	private static Obj unsupported(String api) {
		return fail("NOT_SUPPORTED", "api '" + api + "' is not served by the local server");
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A time the client posted in ms or in seconds, as seconds. */
	private static long seconds(long t) {
		return t > 100000000000L ? t / 1000 : t;
	}

	private static String dateText(long sec) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(sec * 1000));
	}

	private String token() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) sb.append(Integer.toHexString(random.nextInt(16)));
		return sb.toString();
	}

	private Account account(int usn) {
		Account a = accounts.get(usn);
		return a == null || a.out ? null : a;
	}

	/** The account the request comes from: the session field (the sign-in token), else usn. */
	private Account caller(Form f) {
		String session = f.get("session");
		if (!session.isEmpty()) {
			for (Account a : accounts.values()) {
				if (!a.out && session.equals(a.token)) return a;
			}
		}
		return account(f.i("usn"));
	}

	private Account byToken(String token) {
		if (token.isEmpty()) return null;
		for (Account a : accounts.values()) if (!a.out && token.equals(a.token)) return a;
		return null;
	}

	private Member member(int groupSn, int usn) {
		for (Member m : members) if (m.groupSn == groupSn && m.usn == usn) return m;
		return null;
	}

	private boolean confirmed(int groupSn, int usn) {
		Member m = member(groupSn, usn);
		return m != null && "C".equals(m.status);
	}

	/** Both accounts exist and are confirmed members of the group. */
	private boolean bothConfirmed(int groupSn, Account a, Account b) {
		return a != null && b != null && confirmed(groupSn, a.usn) && confirmed(groupSn, b.usn);
	}

	private List<Member> groupMembers(int groupSn) {
		List<Member> l = new ArrayList<Member>();
		for (Member m : members) if (m.groupSn == groupSn && account(m.usn) != null) l.add(m);
		return l;
	}

	private List<Member> memberships(int usn) {
		List<Member> l = new ArrayList<Member>();
		for (Member m : members) if (m.usn == usn && groups.containsKey(m.groupSn)) l.add(m);
		return l;
	}

	private List<Integer> snList(String text) {
		List<Integer> l = new ArrayList<Integer>();
		for (String s : text.split("[/,]")) {
			try {
				if (!s.trim().isEmpty()) l.add(Integer.parseInt(s.trim()));
			} catch (NumberFormatException e) {
				// skip
			}
		}
		return l;
	}

	private int setting(String key) {
		Object o = settings().get(key);
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> settings() {
		Object o = data.get("settings");
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> dataList(String key) {
		Object o = data.get(key);
		return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<Map<String, Object>>();
	}

	private static List<Object> list(Object o) {
		return o instanceof List ? new ArrayList<Object>((List<?>) o) : new ArrayList<Object>();
	}

	private static String str(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o == null ? "" : o.toString();
	}

	private static long num(Map<String, Object> m, String key) {
		Object o = m.get(key);
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return Long.parseLong(str(m, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static <T> List<T> page(List<T> all, int offset, int size) {
		if (size <= 0) size = 31;
		if (offset < 0) offset = 0;
		if (offset >= all.size()) return new ArrayList<T>();
		return new ArrayList<T>(all.subList(offset, Math.min(all.size(), offset + size)));
	}

	/** Stores thumb and origin uploads under path; returns the stored name or "". */
	private String storeImage(Form f, String thumbKey, String originKey, String middleKey, String path, String base) {
		Upload thumb = f.files.get(thumbKey);
		if (thumb == null) return "";
		String name = base + extension(thumb.fileName);
		server.putAttachment(path + "/" + name, thumb.data);
		Upload origin = originKey == null ? null : f.files.get(originKey);
		server.putAttachment(path + "/origin_" + name, origin != null ? origin.data : thumb.data);
		if (middleKey != null) {
			Upload middle = f.files.get(middleKey);
			server.putAttachment(path + "/middle_" + name, middle != null ? middle.data : thumb.data);
		}
		return name;
	}

	private static String extension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot).toLowerCase();
		return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg";
	}

	// ---------------------------------------------------------------- reply objects

	private long memberValidDate(Account a) {
		long valid = 0;
		for (Item it : items) if (it.groupUsn == a.usn && a.isDevice() && it.validDate > valid) valid = it.validDate;
		return valid;
	}

	/**
	 * A G-PER tracker's provision from its tickets: the end of its service in ms as text ("0"
	 * before its first ticket), the status (OK while a ticket runs, STOP1 / STOP2 after the first /
	 * second lapse) and its first two stops as yyyyMMdd from / to ("" while still stopped). Other
	 * members have none ("").
	 */
	private String[] provision(Account d) {
		if (!"GPER".equals(d.bleType)) return new String[] {"", "", "", "", "", ""};
		List<String> stops = new ArrayList<String>();
		long until = 0;
		for (Item it : items) {
			if (it.groupUsn != d.usn || !"FUNC_GPER_TICKET".equals(it.itemType)) continue;
			if (until > 0 && it.buyDate > until) Collections.addAll(stops, dateText(until).substring(0, 8), dateText(it.buyDate).substring(0, 8));
			until = Math.max(until, it.validDate);
		}
		if (until > 0 && until < now()) Collections.addAll(stops, dateText(until).substring(0, 8), "");
		Collections.addAll(stops, "", "", "", "");
		String status = until == 0 ? "" : until >= now() ? "OK" : stops.get(2).isEmpty() ? "STOP1" : "STOP2";
		return new String[] {String.valueOf(until * 1000), status, stops.get(0), stops.get(1), stops.get(2), stops.get(3)};
	}

	/** MEMBER: a row of get_family_list / login family_info, and get_member_info. */
	private Obj memberRow(Account a, Member m) {
		String[] provision = provision(a);
		return new Obj()
				.p("platform", a.platform).p("partner_sn", a.partnerSn).p("partner_type", "").p("object_status", a.objectStatus)
				.p("type", a.type).p("usn", a.usn).p("group_sn", m == null ? 0 : m.groupSn)
				.p("phone", a.phone).p("phone_global", a.phoneGlobal).p("user_id", a.userId)
				.p("name", a.name).p("profile", a.profile).p("password", a.password)
				.p("mode", m == null ? 0 : m.mode).p("invite_usn", m == null ? 0 : m.inviteUsn).p("reg_id", a.regId)
				.p("ble_sn", a.bleSn).p("ble_type", a.bleType).p("status", m == null ? (a.joined ? "C" : "N") : m.status)
				.p("image_name", a.imageName).p("path", a.path)
				.p("reg_date", a.regDate).p("last_login", a.lastLogin)
				.p("last_location_crypto", a.lastCrypto).p("last_accuracy", a.lastAccuracy)
				.p("last_location_in_date", a.lastIn).p("last_location_out_date", a.lastOut)
				.p("location_check_date", a.checkDate).p("location_interval", a.locationInterval)
				.p("lost_status", a.lostStatus).p("premium_remain", 0)
				.p("version", a.isDevice() ? a.version : appVersion(a.versionCode)).p("version_code", a.versionCode).p("geofence", a.geofence)
				.p("battery", a.battery).p("device_settings", a.deviceSettings).p("valid_date", memberValidDate(a))
				.p("device_status", a.deviceStatus).p("location_status", a.locationStatus).p("time_status", "N")
				.p("location_realtime", "N").p("location_enable", a.locationEnable)
				.p("provision_valid_date", provision[0]).p("provision_status", provision[1]).p("service_stop", provision[2])
				.p("service_stop_cancel", provision[3]).p("service_stop2", provision[4]).p("service_stop2_cancel", provision[5]).p("service_cancel", "");
	}

	/** MYINFO: login my_info. */
	private Obj myInfo(Account a) {
		Obj o = memberRow(a, null);
		o.p("app_info", a.appInfo).p("global_number", a.phoneGlobal).p("sex", a.sex).p("birth", a.birth)
				.p("pin_code", a.pinCode).p("sos_phone", a.sosPhone);
		return o;
	}

	private int maxMember(int groupSn) {
		int max = setting("default_family_member_size");
		for (Item it : items) {
			if (it.groupSn == groupSn && "FUNC_FAMY_MEMBER_ADD".equals(it.itemType) && !expired(it)) max++;
		}
		return Math.min(max, Math.max(setting("max_family_member_size"), setting("default_family_member_size")));
	}

	/** GROUP as seen by the member m. */
	private Obj groupRow(Group g, Member m) {
		Account master = accounts.get(g.masterUsn);
		List<Object> memberItems = new ArrayList<Object>();
		for (Item it : items) {
			if (it.groupSn == g.sn && "FUNC_FAMY_MEMBER_ADD".equals(it.itemType)) {
				memberItems.add(new Obj().p("usn", it.usn).p("buy_sn", it.bsn).p("valid_date", it.validDate));
			}
		}
		return new Obj().p("group_sn", g.sn).p("group_name", g.name).p("mode", m.mode).p("status", m.status)
				.p("invite_usn", m.inviteUsn).p("master_usn", g.masterUsn)
				.p("master_phone", master == null ? "" : master.phone).p("master_name", master == null ? "" : master.name)
				.p("master_image", master == null ? "" : master.imageName).p("max_member", maxMember(g.sn))
				.p("member_item", memberItems);
	}

	private static boolean expired(Item it) {
		return it.validDate > 0 && it.validDate < now();
	}

	/** BUYREC. */
	private Obj itemRow(Item it, boolean withGroup) {
		Obj o = new Obj().p("bsn", it.bsn);
		if (withGroup) {
			Group g = groups.get(it.groupSn);
			o.p("group_sn", it.groupSn).p("group_name", g == null ? "" : g.name).p("group_usn", it.groupUsn);
		}
		o.p("goods_sn", it.goodsSn).p("price", it.price).p("valid_day", it.validDay).p("item_sn", it.itemSn)
				.p("item_name", it.itemName).p("item_desc", it.itemDesc).p("item_type", it.itemType).p("buy_type", it.buyType)
				.p("buy_date", it.buyDate).p("valid_date", it.validDate);
		for (int i = 0; i < 6; i++) o.p("extra_var_" + (i + 1), it.extra[i]);
		return o.p("rebuy", "N").p("auto_rebuy", it.autoRebuy).p("expire", expired(it) ? "Y" : "N").p("member_sn", it.groupUsn);
	}

	/** A phone's app version as the app shows its own (version code 108 reads "1.08"); "" until one is sent. */
	private static String appVersion(int versionCode) {
		String code = versionCode > 0 ? String.valueOf(versionCode) : "";
		return code.length() == 3 ? code.charAt(0) + "." + code.substring(1) : code;
	}

	/** The valid protect-device-lost item bought for the member in the group: its buy sn, or 0. */
	private int lostItem(int usn, int groupSn) {
		int buySn = 0;
		for (Item it : items) {
			if (it.groupUsn == usn && it.groupSn == groupSn && "FUNC_PROTECT_DEVICE_LOST".equals(it.itemType) && !expired(it)) buySn = it.bsn;
		}
		return buySn;
	}

	private Obj lostRow(Account d, Member m) {
		Group g = groups.get(m.groupSn);
		return new Obj().p("usn", d.usn).p("name", d.name).p("group_sn", m.groupSn).p("group_name", g == null ? "" : g.name)
				.p("mode", m.mode).p("version_code", d.versionCode).p("lost_status", d.lostStatus).p("buy_sn", lostItem(d.usn, m.groupSn))
				.p("device_status", d.deviceStatus).p("location_status", d.locationStatus);
	}

	// ---------------------------------------------------------------- push

	/** The message JSON of a push (keys of ServerApi.getMessageInfo(Context, String)). */
	private Obj pushMessage(int type, int groupSn, Account from, Account to, String message, String notify) {
		long t = now();
		return new Obj().p("message", message).p("message_type", type).p("group_sn", groupSn)
				.p("usn", from == null ? 0 : from.usn).p("to_usn", to.usn).p("action_usn", from == null ? 0 : from.usn)
				.p("name", from == null ? "" : from.name).p("to_name", to.name)
				.p("phone", from == null ? "" : from.phone).p("to_phone", to.phone)
				.p("message_notify", notify).p("reg_date", dateText(t))
				.p("img_name", from == null ? "" : from.imageName).p("attach_name", "").p("attach_path", "")
				.p("latitude", 0).p("longtitude", 0).p("accuracy", 0).p("location_crypto", "")
				.p("location_date", dateText(t)).p("mode", 0).p("message_response", "").p("link", "").p("link_name", "");
	}

	/** Fills the location keys of a push from a location ciphertext ("lat/lng/time"). */
	private void pushLocation(Obj msg, String crypto, double accuracy, long sec) {
		msg.p("location_crypto", crypto).p("accuracy", accuracy).p("location_date", dateText(sec > 0 ? sec : now()));
		String[] p = server.decode(crypto).split("/");
		if (p.length >= 2) {
			try {
				msg.p("latitude", Double.parseDouble(p[0])).p("longtitude", Double.parseDouble(p[1]));
			} catch (NumberFormatException e) {
				// not readable as plain text: the app decodes location_crypto itself
			}
		}
	}

	private void push(Account to, Obj msg) {
		if (to == null || to.regId.isEmpty() || pushes == null) return;
		Object type = msg.get("message_type");
		pushes.add(new Object[] {to.regId, AppServer.pushData(Json.write(msg), type instanceof Number ? ((Number) type).intValue() : 0)});
	}

	/** Tells the other confirmed members that the group changed (12001: reload). */
	private void pushGroupChanged(int groupSn, Account from, String notify) {
		for (Member m : groupMembers(groupSn)) {
			if (from != null && m.usn == from.usn) continue;
			Account to = account(m.usn);
			if (to != null && !to.isDevice() && "C".equals(m.status)) push(to, pushMessage(12001, groupSn, from, to, notify, notify));
		}
	}

	// ---------------------------------------------------------------- start-up, notices

	private Obj serverSettings() {
		Obj o = ok();
		o.putAll(settings());
		o.p("api_server_addr", server.getApiUrl()).p("location_server_addr", server.getLocationUrl())
				.p("attach_server_addr", server.getAttachUrl()).p("home_url", server.getHomeUrl());
		return o;
	}

	private Obj newsInfo(Form f) {
		int lastNotice = f.i("last_notice_seq");
		int noticeCnt = 0, helpCnt = 0, eventCnt = 0, popupCnt = 0, socialCnt = 0;
		for (Map<String, Object> n : dataList("notices")) {
			String board = str(n, "board_type");
			if ("POPUP".equals(str(n, "menu"))) popupCnt++;
			if (num(n, "notice_id") <= lastNotice) continue;
			if ("HELP".equals(board)) helpCnt++;
			else if ("EVENT".equals(board)) eventCnt++;
			else noticeCnt++;
		}
		for (Social s : socials) if (s.sn > f.i("last_social_sn")) socialCnt++;
		return ok().p("notice_cnt", noticeCnt).p("help_cnt", helpCnt).p("event_cnt", eventCnt).p("social_cnt", socialCnt)
				.p("login_popup_cnt", popupCnt).p("last_version", num(data, "last_version"))
				.p("minimal_version", setting("minimal_version"));
	}

	private List<Object> noticeList(Form f) {
		String menu = f.get("menu");
		int version = f.i("version");
		List<Object> all = new ArrayList<Object>();
		for (Map<String, Object> n : dataList("notices")) {
			if (!menu.isEmpty() && !menu.equals(str(n, "menu"))) continue;
			if (num(n, "version") > version) continue;
			Obj o = new Obj().p("notice_id", num(n, "notice_id")).p("board_type", str(n, "board_type"))
					.p("subject", str(n, "subject")).p("reg_date", str(n, "reg_date")).p("system_type", str(n, "system_type"))
					.p("version", num(n, "version")).p("link_url", str(n, "link_url")).p("is_link", str(n, "is_link").isEmpty() ? "N" : str(n, "is_link"));
			all.add(o);
		}
		Collections.reverse(all);
		return page(all, f.i("limit"), f.i("page_size"));
	}

	private List<Object> poiList(Form f) {
		double lat = f.d("latitude"), lng = f.d("longitude");
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> p : dataList("pois")) {
			double plat = Double.parseDouble(str(p, "latitude")), plng = Double.parseDouble(str(p, "longitude"));
			// roughly 3 km around the member
			if (Math.abs(plat - lat) < 0.03 && Math.abs(plng - lng) < 0.03) l.add(new Obj().p("poi_sn", num(p, "poi_sn")).p("poi_type", str(p, "poi_type")).p("poi_name", str(p, "poi_name")).p("poi_info", str(p, "poi_info")).p("latitude", plat).p("longitude", plng));
		}
		return l;
	}

	/** The small web pages the app opens under the home address. */
	synchronized String page(String path, Form query) {
		if (path.equals("/notice_view.php")) {
			for (Map<String, Object> n : dataList("notices")) {
				if (num(n, "notice_id") == query.l("notice_id")) return html(str(n, "subject"), str(n, "content"));
			}
			return html("Notice", "This notice does not exist.");
		}
		if (path.matches("/agreement[^/]*\\.html")) {
			Object text = data.get("agreement");
			return html("Terms of service", text == null ? "" : text.toString());
		}
		if (path.equals("/famy_popup_event.php")) return html("Event", "There is no event at the moment.");
		if (path.equals("/") || path.equals("/index.html")) return html("Family location server", "Local replacement server.");
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3><p>" + esc(body).replace("\n", "<br>") + "</p></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- account

	private Obj checkJoinedId(Form f) {
		Account a = byToken(f.get("token"));
		return ok().p("count", a != null && a.joined ? 1 : 0);
	}

	/**
	 * Creates the account for a new sign-in token with its first family group (the app needs at
	 * least one group); an existing token answers with its account again.
	 */
	private Obj join(Form f) {
		String token = f.get("token").trim();
		if (token.isEmpty()) return fail("INVALID_TOKEN", "no sign-in token").p("usn", 0).p("reg_date", 0);
		Account a = byToken(token);
		String message = "Signed in.";
		if (a == null) {
			message = "Welcome.";
			a = new Account();
			a.usn = nextUsn++;
			a.token = token;
			a.regDate = now();
			a.pinCode = newPin();
			a.path = String.valueOf(a.usn);
			accounts.put(a.usn, a);
			Object groupName = data.get("default_group_name");
			newGroup(groupName == null ? "Family" : groupName.toString(), a);
		}
		a.country = f.get("country");
		a.versionCode = f.i("version_code");
		return ok().p("message", message).p("usn", a.usn).p("reg_date", a.regDate);
	}

	private String newPin() {
		while (true) {
			String pin = String.valueOf(100000 + random.nextInt(900000));
			boolean used = false;
			for (Account a : accounts.values()) used |= pin.equals(a.pinCode);
			if (!used) return pin;
		}
	}

	private Group newGroup(String name, Account master) {
		Group g = new Group();
		g.sn = nextGroup++;
		g.name = name;
		g.masterUsn = master.usn;
		g.regDate = now();
		groups.put(g.sn, g);
		addMember(g.sn, master.usn, "C", 0);
		return g;
	}

	private Member addMember(int groupSn, int usn, String status, int inviteUsn) {
		Member m = new Member();
		m.groupSn = groupSn;
		m.usn = usn;
		m.status = status;
		m.inviteUsn = inviteUsn;
		m.regDate = now();
		members.add(m);
		return m;
	}

	/** Bare JSON string, as the client strips the quotes. */
	private String getUsn(Form f) {
		Account a = byToken(f.get("token").trim());
		return "\"" + (a == null ? "" : String.valueOf(a.usn)) + "\"";
	}

	/** Re-links an account to a new sign-in token (token and email come encrypted). */
	private Obj updateMemberDevice(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		String token = server.decode(f.get("token"));
		if (token.isEmpty()) return fail("INVALID_TOKEN", "no sign-in token");
		Account other = byToken(token);
		if (other != null && other != a) return fail("DUPLICATED_TOKEN", "the token belongs to another account");
		a.token = token;
		String email = server.decode(f.get("email"));
		if (!email.isEmpty()) a.email = email;
		return ok();
	}

	private Obj login(Form f) {
		Account a = caller(f);
		if (a == null) return fail("NO_MEMBER", "no account for this sign-in");
		a.lastLogin = now();
		if (!f.get("platform").isEmpty()) a.platform = f.get("platform");
		Set<Integer> groupSns = new HashSet<Integer>();
		List<Object> groupInfo = new ArrayList<Object>();
		for (Member m : memberships(a.usn)) {
			groupInfo.add(groupRow(groups.get(m.groupSn), m));
			groupSns.add(m.groupSn);
		}
		List<Object> familyInfo = new ArrayList<Object>();
		List<Object> lost = new ArrayList<Object>();
		for (Member m : members) {
			Account b = account(m.usn);
			if (b == null || !groupSns.contains(m.groupSn)) continue;
			familyInfo.add(memberRow(b, m));
			if ((b.isDevice() && b.lostStatus > 0) || lostItem(b.usn, m.groupSn) > 0) lost.add(lostRow(b, m));
		}
		List<Object> have = new ArrayList<Object>(), function = new ArrayList<Object>();
		for (Item it : items) {
			if (it.usn != a.usn || expired(it)) continue;
			have.add(itemRow(it, true));
			if (it.itemType.startsWith("FUNC_")) function.add(itemRow(it, true));
		}
		return ok().p("my_info", myInfo(a)).p("group_info", groupInfo).p("family_info", familyInfo)
				.p("item_info_have", have).p("item_info_function", function)
				.p("item_info_subscription", new ArrayList<Object>()).p("lost_device_info", lost);
	}

	/** profile_update5 (sign-up profile, type JOIN) and profile_update2 (own or a device's). */
	private Obj profileUpdate(Form f, boolean join) {
		Account a = join ? caller(f) : account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		if (!join) {
			Account c = caller(f);
			if (c != null && c != a && !(a.isDevice() && sharesGroup(c, a))) return fail("NO_PERMISSION", "not allowed to edit this profile");
		}
		// name and profile are URL-encoded by the client inside the multipart body
		a.name = AppServer.urlDecode(f.get("name"));
		a.profile = AppServer.urlDecode(f.get("profile"));
		if (!f.get("birth").trim().isEmpty()) a.birth = f.i("birth");
		a.sex = f.get("sex");
		if (join) {
			a.phone = server.decode(f.get("phone"));
			a.phoneGlobal = server.decode(f.get("phone_global"));
			a.email = f.get("email");
			a.userId = a.email;
			a.joined = true;
		}
		String image = storeImage(f, "attach_thumb", "attach_origin", null, a.path, "profile_" + now());
		if (!image.isEmpty()) a.imageName = image;
		for (Member m : memberships(a.usn)) pushGroupChanged(m.groupSn, a, a.name);
		return ok();
	}

	private boolean sharesGroup(Account a, Account b) {
		for (Member m : memberships(a.usn)) if (confirmed(m.groupSn, b.usn)) return true;
		return false;
	}

	/** Gives a withdrawn (or earlier) account the current sign-in token again. */
	private Obj rejoin(Form f) {
		Account old = accounts.get(f.i("usn"));
		String token = f.get("token");
		if (old == null || token.isEmpty()) return fail("NO_MEMBER", "unknown member");
		Account current = byToken(token);
		if (current != null && current != old) removeAccount(current);
		old.out = false;
		old.token = token;
		old.joined = true;
		if (memberships(old.usn).isEmpty()) {
			Object groupName = data.get("default_group_name");
			newGroup(groupName == null ? "Family" : groupName.toString(), old);
		}
		return ok();
	}

	private Obj outMember(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		Account c = caller(f);
		if (c != null && c != a && !(a.isDevice() && (a.ownUsn == c.usn || sharesGroup(c, a)))) return fail("NO_PERMISSION", "not allowed");
		removeAccount(a);
		return ok();
	}

	/** Withdraws an account: it leaves its groups (a group left empty is deleted). */
	private void removeAccount(Account a) {
		for (Member m : memberships(a.usn)) leaveGroup(m.groupSn, a, a);
		a.out = true;
		a.token = "";
		a.regId = "";
		if (a.isDevice()) accounts.remove(a.usn);
	}

	private void leaveGroup(int groupSn, Account a, Account actor) {
		Member m = member(groupSn, a.usn);
		if (m == null) return;
		members.remove(m);
		Group g = groups.get(groupSn);
		if (g == null) return;
		List<Member> rest = groupMembers(groupSn);
		Member nextMaster = null;
		for (Member r : rest) {
			Account b = account(r.usn);
			if (nextMaster == null && "C".equals(r.status) && b != null && !b.isDevice()) nextMaster = r;
		}
		if (nextMaster == null) {
			groups.remove(groupSn);
			members.removeAll(rest);
			return;
		}
		if (g.masterUsn == a.usn) g.masterUsn = nextMaster.usn;
		pushGroupChanged(groupSn, actor, a.name);
	}

	private Obj changePassword(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member").p("usn", 0);
		String type = f.get("type");
		String prev = f.get("user_pwd_prev"), next = f.get("user_pwd_new");
		if ("RESET".equals(type)) {
			a.password = "";
		} else if ("UPDATE".equals(type)) {
			if (!a.password.isEmpty() && !a.password.equals(prev)) return fail("INVALID_PASSWORD", "The current password does not match.").p("usn", a.usn);
			a.password = next;
		} else if ("NEW".equals(type) || "BLE".equals(type)) {
			if ("BLE".equals(type) && !a.isDevice()) return fail("NO_DEVICE", "not a device").p("usn", a.usn);
			if ("NEW".equals(type) && !a.password.isEmpty()) return fail("ALREADY_SET", "A password is already set.").p("usn", a.usn);
			a.password = next;
		} else {
			return fail("INVALID_TYPE", "unknown type").p("usn", a.usn);
		}
		return ok().p("usn", a.usn);
	}

	private Obj resetPassword(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		a.password = "";
		return ok();
	}

	private Obj reissuePin(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		a.pinCode = newPin();
		return ok().p("message", a.pinCode);
	}

	/** Plain text: the code the user must type (there is no SMS here; the app compares it). */
	private String certificationSms(Form f) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(f.get("phone"), code);
		return code;
	}

	private Obj lastAccount(Form f) {
		String value = f.get("value").trim();
		boolean phone = "PHONE".equals(f.get("type"));
		for (Account a : accounts.values()) {
			if (a.isDevice() || value.isEmpty()) continue;
			if (phone ? value.equals(a.phone) : value.equalsIgnoreCase(a.email)) {
				return ok().p("device", a.token).p("email", a.email).p("usn", a.usn);
			}
		}
		return fail("NO_DATA", "no earlier account").p("device", "").p("email", "").p("usn", 0);
	}

	private Obj setMemberDevice(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		Account other = byToken(f.get("device"));
		if (!f.get("device").isEmpty() && (other == null || other == a)) a.token = f.get("device");
		return ok();
	}

	private Obj setPersonalInfo(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		if (!f.get("phone").isEmpty()) a.phone = f.get("phone");
		if (!f.get("email").isEmpty()) a.email = f.get("email");
		Account other = byToken(f.get("device"));
		if (!f.get("device").isEmpty() && (other == null || other == a)) a.token = f.get("device");
		return ok();
	}

	/** GcmServerClient's post: only the HTTP status is checked. */
	private Obj regGcm(Form f, boolean register) {
		Account a = caller(f);
		if (a == null) return fail("NO_MEMBER", "unknown member");
		String regId = f.get("reg_id");
		if (register) {
			// one device, one account
			for (Account b : accounts.values()) if (b != a && regId.equals(b.regId)) b.regId = "";
			a.regId = regId;
		} else if (regId.equals(a.regId)) {
			a.regId = "";
		}
		return ok();
	}

	/** An opaque token for the posted text (the recommend links carry it); the text is kept under it. */
	private Obj serverHash(Form f) {
		if (f.get("message").isEmpty()) return fail("NO_DATA", "nothing to hash");
		String hash = token();
		hashes.put(hash, f.get("message"));
		return ok().p("message", hash);
	}

	// ---------------------------------------------------------------- groups

	private List<Object> groupList(Form f) {
		List<Object> l = new ArrayList<Object>();
		for (Member m : memberships(f.i("usn"))) l.add(groupRow(groups.get(m.groupSn), m));
		return l;
	}

	private List<Object> familyList(Form f) {
		List<Object> l = new ArrayList<Object>();
		for (int sn : snList(f.get("group"))) {
			for (Member m : groupMembers(sn)) l.add(memberRow(account(m.usn), m));
		}
		return l;
	}

	private List<Object> deviceInfo2(Form f) {
		List<Object> l = new ArrayList<Object>();
		for (int sn : snList(f.get("ble_sn"))) {
			for (Account a : accounts.values()) {
				if (!a.out && a.bleSn == sn && "GPER".equals(a.bleType)) {
					String[] provision = provision(a);
					l.add(new Obj().p("ble_sn", String.valueOf(sn)).p("provision_status", provision[1]).p("provision_valid_date", provision[0])
							.p("service_stop", provision[2]).p("service_stop_cancel", provision[3]).p("service_stop2", provision[4])
							.p("service_stop2_cancel", provision[5]).p("service_cancel", ""));
					break;
				}
			}
		}
		return l;
	}

	private Obj memberInfo(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		Member m = f.i("group_sn") > 0 ? member(f.i("group_sn"), a.usn) : null;
		if (m == null) {
			List<Member> ms = memberships(a.usn);
			if (!ms.isEmpty()) m = ms.get(0);
		}
		Obj o = ok();
		o.putAll(memberRow(a, m));
		return o;
	}

	private List<Object> familyRequestList(Form f) {
		List<Object> l = new ArrayList<Object>();
		for (int sn : snList(f.get("group"))) {
			for (Member m : groupMembers(sn)) {
				if ("C".equals(m.status)) continue;
				Account a = account(m.usn);
				l.add(new Obj().p("usn", a.usn).p("group_sn", sn).p("phone", a.phone).p("user_id", a.userId).p("name", a.name)
						.p("profile", a.profile).p("mode", m.mode).p("status", m.status).p("image_name", a.imageName)
						.p("path", a.path).p("reg_date", m.regDate).p("premium_remain", 0));
			}
		}
		return l;
	}

	/** Invite by PIN: the invitee gets the group with status R and answers with set_family_accept. */
	private Obj familyAdd(Form f) {
		Account inviter = account(f.i("usn"));
		int groupSn = f.i("group_sn");
		Group g = groups.get(groupSn);
		if (inviter == null || g == null || !confirmed(groupSn, inviter.usn)) return familyAddReply("NO_GROUP_DATA", null, "You are not a member of this group.");
		Account invitee = null;
		String pin = f.get("to_pincode").trim();
		for (Account a : accounts.values()) if (!a.out && !pin.isEmpty() && pin.equals(a.pinCode)) invitee = a;
		if (invitee == null) return familyAddReply("NO_DATA", null, "No member has this PIN.");
		if (member(groupSn, invitee.usn) != null) return familyAddReply("ALREADY_GROUP_MEMBER", invitee, invitee.name + " is already in " + g.name + ".");
		if (groupMembers(groupSn).size() >= maxMember(groupSn)) return familyAddReply("EXCEED_MAX_MEMBER_COUNT", invitee, "The group is full.");
		addMember(groupSn, invitee.usn, "R", inviter.usn);
		String text = inviter.name + " invited you to " + g.name + ".";
		push(invitee, pushMessage(12001, groupSn, inviter, invitee, text, text));
		Obj o = familyAddReply("OK", invitee, "Invitation sent to " + invitee.name + ".");
		o.p("result", "OK");
		return o;
	}

	private static Obj familyAddReply(String status, Account invitee, String message) {
		return new Obj().p("result", "FAIL").p("code", status).p("status", status).p("usn", invitee == null ? 0 : invitee.usn)
				.p("phone", invitee == null ? "" : invitee.phone).p("message", message).p("sms_message", "");
	}

	private Obj familyAccept(Form f) {
		Account a = account(f.i("usn"));
		int groupSn = f.i("group_sn");
		Group g = groups.get(groupSn);
		if (a == null || g == null) return fail("NO_GROUP_DATA", "NO_GROUP_DATA");
		Member m = member(groupSn, a.usn);
		if (m != null && "C".equals(m.status)) return fail("ALREADY_GROUP_MEMBER", "ALREADY_GROUP_MEMBER");
		long inviteDate = seconds(f.l("invite_date"));
		if (m == null && inviteDate > 0 && inviteDate + num(data, "invite_valid_days") * 86400L < now()) return fail("EXPIRE_INVITE", "EXPIRE_INVITE");
		int confirmedGroups = 0;
		for (Member x : memberships(a.usn)) if ("C".equals(x.status)) confirmedGroups++;
		if (confirmedGroups >= Math.max(setting("max_family_size"), 1)) return fail("EXCEED_MAX_GROUP_COUNT", "EXCEED_MAX_GROUP_COUNT");
		if (m == null && groupMembers(groupSn).size() >= maxMember(groupSn)) return fail("EXCEED_MAX_MEMBER_COUNT", "EXCEED_MAX_MEMBER_COUNT");
		if (m == null) m = addMember(groupSn, a.usn, "C", f.i("invite_usn"));
		m.status = "C";
		pushGroupChanged(groupSn, a, a.name + " joined " + g.name + ".");
		return ok();
	}

	/** A member leaves or is removed (by the master or the inviter), or refuses an invite. */
	private Obj familyOut(Form f) {
		Account a = account(f.i("usn"));
		int groupSn = f.i("group_sn");
		if (a == null || member(groupSn, a.usn) == null) return fail("NO_GROUP_DATA", "not a member of this group");
		Account actor = account(f.i("action_usn"));
		if (actor == null) actor = caller(f);
		Group g = groups.get(groupSn);
		boolean allowed = actor == null || actor == a || (g != null && g.masterUsn == actor.usn)
				|| member(groupSn, a.usn).inviteUsn == actor.usn || (a.isDevice() && confirmed(groupSn, actor.usn));
		if (!allowed) return fail("NO_PERMISSION", "Only the group master can remove members.");
		leaveGroup(groupSn, a, actor == null ? a : actor);
		if (a.isDevice() && memberships(a.usn).isEmpty()) removeAccount(a);
		return ok();
	}

	/**
	 * Renames a group; group_sn 0 creates a new group named group_name with the caller as master
	 * (the app has no other group-creation call). Groups beyond default_family_size need a
	 * FUNC_FAMY_ADD item.
	 */
	private Obj groupName(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) a = caller(f);
		String name = f.get("group_name").trim();
		if (a == null) return fail("NO_MEMBER", "unknown member");
		if (name.isEmpty()) return fail("INVALID_NAME", "The group name is empty.");
		int groupSn = f.i("group_sn");
		if (groupSn <= 0) {
			int own = 0;
			for (Member m : memberships(a.usn)) if ("C".equals(m.status)) own++;
			int allowed = setting("default_family_size");
			for (Item it : items) if (it.usn == a.usn && "FUNC_FAMY_ADD".equals(it.itemType) && !expired(it)) allowed++;
			allowed = Math.min(allowed, setting("max_family_size"));
			if (own >= allowed) return fail("EXCEED_MAX_GROUP_COUNT", "No more groups can be created.");
			Group g = newGroup(name, a);
			return ok().p("message", "The group was added.").p("group_sn", g.sn);
		}
		Group g = groups.get(groupSn);
		if (g == null || !confirmed(groupSn, a.usn)) return fail("NO_GROUP_DATA", "not a member of this group");
		g.name = name;
		pushGroupChanged(groupSn, a, name);
		return ok().p("message", "The group name was changed.").p("group_sn", g.sn);
	}

	private Obj locationMode(Form f) {
		Member m = member(f.i("group_sn"), f.i("usn"));
		int mode = f.i("mode");
		if (m == null || account(m.usn) == null) return fail("NO_GROUP_DATA", "not a member of this group");
		if (mode < 0 || mode > 3) return fail("INVALID_MODE", "mode must be 0..3");
		m.mode = mode;
		pushGroupChanged(m.groupSn, account(m.usn), account(m.usn).name);
		return ok();
	}

	// ---------------------------------------------------------------- locations

	private void addFix(Account a, String crypto, double accuracy, long in, long out, long log, String poi, int battery) {
		Fix x = new Fix();
		x.crypto = crypto;
		x.accuracy = accuracy;
		x.in = in;
		x.out = out;
		x.reg = now();
		x.log = log;
		x.poi = poi;
		x.battery = battery;
		a.history.add(x);
		if (a.history.size() > HISTORY_MAX) a.history.remove(0);
	}

	private void setLast(Account a, String crypto, double accuracy, long in, long out) {
		a.lastCrypto = crypto;
		a.lastAccuracy = accuracy;
		a.lastIn = in;
		a.lastOut = out;
	}

	/** The location server's one call: the phone's fixes (and the tags it saw). */
	@SuppressWarnings("unchecked")
	private Obj setLocationInfo(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) a = caller(f);
		if (a == null) return fail("NO_MEMBER", "unknown member");
		long t = now();
		int battery = f.i("battery");
		a.battery = battery;
		if (f.i("version_code") > 0) a.versionCode = f.i("version_code");
		a.deviceStatus = "Y";
		if (!f.get("location_list").trim().isEmpty()) {
			for (Object o : list(parseOrNull(f.get("location_list")))) {
				if (!(o instanceof Map)) continue;
				Map<String, Object> m = (Map<String, Object>) o;
				String crypto = str(m, "LocationCrypto");
				if (crypto.isEmpty()) continue;
				addFix(a, crypto, numD(m, "Accuracy"), num(m, "InDate"), num(m, "OutDate"), num(m, "RegDate"), "", (int) num(m, "Battery"));
			}
		}
		if ("Y".equals(f.get("last_update")) && !f.get("last_location_crypto").isEmpty()) {
			setLast(a, f.get("last_location_crypto"), f.d("last_accuracy"), f.l("last_in_date"), f.l("last_out_date"));
		}
		String current = f.get("current_location_crypto");
		long at = f.l("current_reg_date") > 0 ? f.l("current_reg_date") : t;
		if (!current.isEmpty()) {
			setLast(a, current, f.d("current_accuracy"), at, at);
			addFix(a, current, f.d("current_accuracy"), at, at, f.l("location_log_date") > 0 ? f.l("location_log_date") : at, "", battery);
		}
		// tags the phone saw are where the phone is; G-PER trackers bring their own fix
		for (String key : new String[] {"beacon_list", "gper_list"}) {
			if (f.get(key).trim().isEmpty()) continue;
			for (Object o : list(parseOrNull(f.get(key)))) {
				if (!(o instanceof Map)) continue;
				Map<String, Object> m = (Map<String, Object>) o;
				for (Account d : accounts.values()) {
					if (d.out || !d.isDevice() || d.bleSn != num(m, "BeaconSn")) continue;
					d.battery = (int) num(m, "Battery");
					String crypto = str(m, "LocationCrypto").isEmpty() ? current : str(m, "LocationCrypto");
					long when = num(m, "LocationDate") > 0 ? num(m, "LocationDate") : at;
					if (!crypto.isEmpty()) {
						setLast(d, crypto, m.containsKey("Accuracy") ? numD(m, "Accuracy") : f.d("current_accuracy"), when, when);
						addFix(d, crypto, d.lastAccuracy, when, when, when, "", d.battery);
					}
				}
			}
		}
		return ok();
	}

	private static Object parseOrNull(String text) {
		try {
			return Json.parse(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double numD(Map<String, Object> m, String key) {
		Object o = m.get(key);
		if (o instanceof Number) return ((Number) o).doubleValue();
		try {
			return Double.parseDouble(str(m, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * A member's last location and history since last_request (within days). When the member's
	 * mode in the group is 2 the member is asked by push (13001) to answer with response_location,
	 * once per request: again only after the answer or location_family_reqeust_min_time.
	 */
	private Obj memberLocation(Form f) {
		Account me = account(f.i("usn"));
		Account target = account(f.i("to_usn"));
		int groupSn = f.i("group_sn");
		Obj o = ok();
		if (me == null || target == null || !confirmed(groupSn, me.usn) || !confirmed(groupSn, target.usn)) {
			return fail("NO_PERMISSION", "not in the same group").p("mode", 0).p("from_date", 0).p("to_date", 0)
					.p("last_location_crypto", "").p("accuracy", 0).p("location_date", 0).p("location_list", new ArrayList<Object>());
		}
		long t = now();
		int days = f.i("days");
		long since = Math.max(seconds(f.l("last_request")), days > 0 ? t - days * 86400L : 0);
		List<Object> l = new ArrayList<Object>();
		for (int i = target.history.size() - 1; i >= 0 && l.size() < 2000; i--) {
			Fix x = target.history.get(i);
			if (Math.max(x.in, x.out) < since) continue;
			l.add(new Obj().p("crypto", x.crypto).p("accuracy", x.accuracy).p("in_date", x.in).p("out_date", x.out)
					.p("reg_date", x.reg).p("log_date", x.log).p("poi_info", x.poi).p("battery", x.battery));
		}
		Member tm = member(groupSn, target.usn);
		target.checkDate = t;
		String ask = groupSn + "/" + me.usn + "/" + target.usn;
		if (tm.mode == 2 && (!locationAsks.containsKey(ask) || t - locationAsks.get(ask) >= setting("location_family_reqeust_min_time") / 1000)) {
			locationAsks.put(ask, t);
			String text = me.name + " asks for your location.";
			Obj msg = pushMessage(13001, groupSn, me, target, text, text);
			msg.p("mode", 2);
			push(target, msg);
		}
		return o.p("mode", tm.mode).p("from_date", since).p("to_date", t).p("last_location_crypto", target.lastCrypto)
				.p("accuracy", target.lastAccuracy).p("location_date", Math.max(target.lastIn, target.lastOut))
				.p("location_list", l);
	}

	/** A member answers a location request: stored as its location and pushed (14001) to the asker. */
	private Obj responseLocation(Form f) {
		Account a = account(f.i("usn"));
		Account asker = account(f.i("to_usn"));
		int groupSn = f.i("group_sn");
		if (a == null || asker == null || !confirmed(groupSn, a.usn) || !confirmed(groupSn, asker.usn)) return fail("NO_PERMISSION", "not in the same group");
		String crypto = f.get("location_crypto");
		long at = f.l("reg_date") > 0 ? seconds(f.l("reg_date")) : now();
		if (!crypto.isEmpty()) {
			setLast(a, crypto, f.d("accuracy"), at, at);
			addFix(a, crypto, f.d("accuracy"), at, at, at, "", a.battery);
		}
		locationAsks.remove(groupSn + "/" + asker.usn + "/" + a.usn);
		String text = a.name + " shared the location.";
		Obj msg = pushMessage(14001, groupSn, a, asker, f.get("message"), text);
		pushLocation(msg, crypto, f.d("accuracy"), at);
		msg.p("mode", f.i("mode"));
		push(asker, msg);
		return ok();
	}

	/** Automatic location report (50002) for a member watched with a FUNC_AUTO_NOTIFY_LOCATION item. */
	private Obj requestNotifyLocation(Form f) {
		Account a = account(f.i("usn"));
		Account to = account(f.i("to_usn"));
		int groupSn = f.i("group_sn");
		if (!bothConfirmed(groupSn, a, to)) return fail("NO_PERMISSION", "not in the same group");
		boolean paid = false;
		for (Item it : items) {
			paid |= "FUNC_AUTO_NOTIFY_LOCATION".equals(it.itemType) && !expired(it) && it.groupSn == groupSn
					&& (it.usn == a.usn || it.usn == to.usn) && (it.groupUsn == a.usn || it.groupUsn == to.usn);
		}
		if (!paid) return fail("NO_ITEM", "The location notify item is needed.");
		String text = a.name;
		Obj msg = pushMessage(50002, groupSn, a, to, text, text);
		pushLocation(msg, a.lastCrypto, a.lastAccuracy, Math.max(a.lastIn, a.lastOut));
		push(to, msg);
		return ok();
	}

	/** Asks a member (by push) to report the location; once a day per member on the client side. */
	private Obj inquiry(Form f) {
		Account to = account(f.i("member_sn"));
		Account from = caller(f);
		int groupSn = f.i("group_sn");
		if (to == null || !confirmed(groupSn, to.usn)) return fail("NO_GROUP_DATA", "not a member of this group");
		if (from != null && !confirmed(groupSn, from.usn)) return fail("NO_PERMISSION", "not in the same group");
		String name = f.get("name");
		String text = name + " asks for your location.";
		Obj msg = pushMessage(13001, groupSn, from, to, text, text);
		if (from == null) msg.p("name", name);
		msg.p("mode", member(groupSn, to.usn).mode);
		push(to, msg);
		return ok();
	}

	private Obj locationEnable(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		a.locationEnable = "Y".equals(f.get("location_enable")) ? "Y" : "N";
		a.locationStatus = a.locationEnable;
		return ok();
	}

	private Obj locationInterval(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		a.locationInterval = Math.max(0, f.i("interval"));
		return ok();
	}

	private Obj locationMemberStatus(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		a.objectStatus = f.i("member_status");
		return ok();
	}

	private boolean hasItem(int usn, String itemType) {
		for (Item it : items) if (it.usn == usn && itemType.equals(it.itemType) && !expired(it)) return true;
		return false;
	}

	/** Saving a track needs a FUNC_LOCATION_SAVE item. */
	private Obj addLocationSave(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		if (!hasItem(a.usn, "FUNC_LOCATION_SAVE")) return fail("NO_ITEM", "The location save item is needed.");
		Saved s = new Saved();
		s.sn = nextSn++;
		s.usn = a.usn;
		s.groupSn = f.i("group_sn");
		s.groupUsn = f.i("group_usn");
		Account member = account(s.groupUsn);
		s.name = member == null ? "" : member.name;
		s.from = f.l("from_date");
		s.to = f.l("to_date");
		s.reg = f.l("reg_date") > 0 ? f.l("reg_date") : now();
		s.data = f.get("data");
		saves.add(s);
		return ok().p("save_sn", s.sn);
	}

	private List<Object> locationSaveList(Form f) {
		List<Object> l = new ArrayList<Object>();
		for (int i = saves.size() - 1; i >= 0; i--) {
			Saved s = saves.get(i);
			if (s.usn != f.i("usn")) continue;
			l.add(new Obj().p("save_sn", s.sn).p("usn", s.usn).p("group_sn", s.groupSn).p("group_usn", s.groupUsn)
					.p("name", s.name).p("from_date", s.from).p("to_date", s.to).p("reg_date", s.reg));
		}
		return l;
	}

	private Obj locationSaveInfo(Form f) {
		for (Saved s : saves) {
			if (s.sn != f.i("save_sn") || s.usn != f.i("usn")) continue;
			Account member = account(s.groupUsn);
			return ok().p("save_sn", s.sn).p("usn", s.usn).p("group_sn", s.groupSn).p("group_usn", s.groupUsn).p("name", s.name)
					.p("image_name", member == null ? "" : member.imageName).p("path", member == null ? "" : member.path)
					.p("data", s.data).p("reg_date", s.reg);
		}
		return fail("NO_DATA", "no such saved track");
	}

	private Obj removeLocationSave(Form f) {
		for (Saved s : saves) {
			if (s.sn == f.i("save_sn") && s.usn == f.i("usn")) {
				saves.remove(s);
				return ok();
			}
		}
		return fail("NO_DATA", "no such saved track");
	}

	// ---------------------------------------------------------------- chat, SOS

	/** Chat (10001 one member, 18001 group) and SOS (18002): stored and pushed to the recipients. */
	private Obj messageSend(Form f) {
		int type = f.i("message_type");
		int groupSn = f.i("group_sn");
		Account from = account(f.i("usn"));
		if (from == null) from = caller(f);
		if (from == null) return fail("NO_MEMBER", "unknown member");
		if (groups.get(groupSn) == null || !confirmed(groupSn, from.usn)) return fail("NO_GROUP_DATA", "not a member of this group");
		List<Account> to = new ArrayList<Account>();
		for (int usn : snList(f.get("to_usn"))) {
			Account b = account(usn);
			if (b != null && b != from && confirmed(groupSn, usn) && !to.contains(b)) to.add(b);
		}
		if (type == 18002 && to.isEmpty()) {
			for (Member m : groupMembers(groupSn)) {
				Account b = account(m.usn);
				if (b != from && "C".equals(m.status) && !b.isDevice()) to.add(b);
			}
		}
		Message msg = new Message();
		msg.msn = nextSn++;
		msg.type = type;
		msg.groupSn = groupSn;
		msg.usn = from.usn;
		msg.toUsn = f.get("to_usn");
		msg.message = f.get("message");
		msg.regDate = now();
		msg.attachPath = "chat/" + groupSn;
		msg.attachName = storeImage(f, "attach_thumb", "attach_origin", null, msg.attachPath, "m" + msg.msn + "_" + msg.regDate);
		messages.add(msg);
		String crypto = f.get("location_crypto");
		if (type == 18002 && !crypto.isEmpty()) addFix(from, crypto, from.lastAccuracy, msg.regDate, msg.regDate, msg.regDate, "SOS", from.battery);
		String notify = (type == 18002 ? "[SOS] " : "") + from.name + (msg.message.isEmpty() ? "" : ": " + msg.message);
		for (Account b : to) {
			Obj p = pushMessage(type, groupSn, from, b, msg.message, notify);
			p.p("attach_name", msg.attachName).p("attach_path", msg.attachName.isEmpty() ? "" : msg.attachPath);
			if (type == 18002) {
				p.p("to_phone", f.get("to_phone"));
				pushLocation(p, crypto, from.lastAccuracy, msg.regDate);
			}
			push(b, p);
		}
		return ok().p("msn", msg.msn);
	}

	private Obj sosPhone(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		a.sosPhone = server.decode(f.get("phone"));
		return ok();
	}

	/** The SOS button of a BLE tag: pushed (18002) to the people in the tag's groups. */
	private Obj sosMessage(Form f) {
		Account device = null;
		for (Account a : accounts.values()) {
			if (!a.out && a.isDevice() && a.bleSn == f.i("beacon_sn") && (f.get("beacon_type").isEmpty() || f.get("beacon_type").equals(a.bleType))) device = a;
		}
		if (device == null) return fail("NO_DEVICE", "unknown tag");
		String crypto = f.get("location_crypto");
		long t = now();
		if (!crypto.isEmpty()) {
			setLast(device, crypto, device.lastAccuracy, t, t);
			addFix(device, crypto, device.lastAccuracy, t, t, t, "SOS", device.battery);
		}
		String text = "[SOS] " + device.name;
		for (Member dm : memberships(device.usn)) {
			for (Member m : groupMembers(dm.groupSn)) {
				Account b = account(m.usn);
				if (b.isDevice() || !"C".equals(m.status)) continue;
				Obj p = pushMessage(18002, dm.groupSn, device, b, text, text);
				pushLocation(p, crypto, device.lastAccuracy, t);
				push(b, p);
			}
		}
		return ok();
	}

	// ---------------------------------------------------------------- social board

	private int count(int socialSn, String type) {
		int n = 0;
		for (Reply r : replies) if (r.socialSn == socialSn && type.equals(r.type)) n++;
		return n;
	}

	private Obj socialRow(Social s) {
		Account a = accounts.get(s.usn);
		return new Obj().p("social_sn", s.sn).p("latitude", s.lat).p("longitude", s.lng).p("poi_sn", 0).p("type", s.type)
				.p("sort", "").p("language", s.language).p("country", s.country).p("app_info", s.appInfo).p("usn", s.usn)
				.p("user_name", a == null ? "" : a.name).p("user_image", a == null ? "" : a.imageName)
				.p("user_path", a == null ? "" : a.path).p("social_path", s.path).p("position", s.position)
				.p("subject", s.subject).p("content", s.content).p("progress", s.progress).p("address", s.address)
				.p("reply_count", count(s.sn, "REPLY")).p("good_count", count(s.sn, "GOOD")).p("reg_date", s.regDate)
				.p("attach_info", s.attachInfo);
	}

	private List<Object> socialList(Form f) {
		String type = f.get("type");
		List<Social> all = new ArrayList<Social>();
		for (int i = socials.size() - 1; i >= 0; i--) {
			Social s = socials.get(i);
			if (type.isEmpty() || "ALL".equals(type) || type.equals(s.type)) all.add(s);
		}
		int offset = Math.max(0, f.i("limit")), size = f.i("page_size") > 0 ? f.i("page_size") : 31;
		String more = offset + size < all.size() ? "Y" : "N";
		List<Object> l = new ArrayList<Object>();
		for (Social s : page(all, offset, size)) l.add(socialRow(s).p("more", more));
		return l;
	}

	private Social social(int sn) {
		for (Social s : socials) if (s.sn == sn) return s;
		return null;
	}

	private Obj socialInfo(Form f) {
		Social s = social(f.i("social_sn"));
		if (s == null) return fail("NO_DATA", "no such post");
		Obj o = ok();
		o.putAll(socialRow(s));
		return o;
	}

	private List<Object> socialReplyList(Form f) {
		String type = f.get("type").isEmpty() ? "REPLY" : f.get("type");
		List<Object> all = new ArrayList<Object>();
		for (Reply r : replies) {
			if (r.socialSn != f.i("social_sn") || !type.equals(r.type)) continue;
			Account a = accounts.get(r.usn);
			all.add(new Obj().p("social_sn", r.socialSn).p("reply_sn", r.sn).p("parent_sn", r.parentSn).p("type", r.type)
					.p("status", "C").p("app_info", a == null ? "" : a.appInfo).p("usn", r.usn)
					.p("user_name", a == null ? "" : a.name).p("user_image", a == null ? "" : a.imageName)
					.p("user_path", a == null ? "" : a.path).p("message", r.message).p("reg_date", r.regDate));
		}
		return page(all, f.i("limit"), f.i("page_size"));
	}

	/** New post (social_sn 0) or edit; images as attach_thumb_N / attach_middle_N / attach_origin_N. */
	private Obj socialWrite(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) a = caller(f);
		if (a == null) return fail("NO_MEMBER", "unknown member");
		Social s;
		if (f.i("social_sn") > 0) {
			s = social(f.i("social_sn"));
			if (s == null) return fail("NO_DATA", "no such post");
			if (s.usn != a.usn) return fail("NO_PERMISSION", "not your post");
		} else {
			s = new Social();
			s.sn = nextSn++;
			s.usn = a.usn;
			s.regDate = now();
			s.path = "social/" + s.sn;
			s.language = a.country;
			s.country = a.country;
			s.appInfo = a.appInfo;
			s.progress = "SOS".equals(f.get("type")) ? "S" : "";
			socials.add(s);
		}
		s.type = f.get("type").isEmpty() ? "ETC" : f.get("type");
		s.subject = f.get("subject");
		s.content = f.get("content");
		s.position = f.get("position");
		s.address = f.get("address");
		s.lat = f.d("latitude");
		s.lng = f.d("longitude");
		s.targetUsn = f.i("target_usn");
		s.targetType = f.get("target_type");
		List<String> names = new ArrayList<String>();
		for (int n = 0; n < 5; n++) {
			String name = storeImage(f, "attach_thumb_" + n, "attach_origin_" + n, "attach_middle_" + n, s.path, "s" + s.sn + "_" + n + "_" + now());
			if (!name.isEmpty()) names.add(name);
		}
		if (!names.isEmpty()) s.attachInfo = String.join("/", names);
		return ok().p("social_sn", s.sn);
	}

	/** A reply (type REPLY) or a like (type GOOD, once per member). */
	private Obj socialReply(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) a = caller(f);
		Social s = social(f.i("social_sn"));
		if (a == null) return fail("NO_MEMBER", "unknown member").p("reply_sn", 0);
		if (s == null) return fail("NO_DATA", "no such post").p("reply_sn", 0);
		String type = f.get("type").isEmpty() ? "REPLY" : f.get("type");
		if ("GOOD".equals(type)) {
			for (Reply r : replies) {
				if (r.socialSn == s.sn && r.usn == a.usn && "GOOD".equals(r.type)) return fail("DUPLICATED_GOOD", "already liked").p("reply_sn", r.sn);
			}
		}
		Reply r = new Reply();
		r.sn = nextSn++;
		r.socialSn = s.sn;
		r.parentSn = f.i("reply_sn");
		r.usn = a.usn;
		r.type = type;
		r.message = f.get("message");
		r.regDate = now();
		replies.add(r);
		Account author = account(s.usn);
		if (author != null && author != a) {
			String text = a.name + ("GOOD".equals(type) ? " liked your post." : ": " + r.message);
			Obj p = pushMessage("GOOD".equals(type) ? 51001 : 51002, 0, a, author, Json.write(new Obj().p("social_sn", s.sn)), text);
			push(author, p);
		}
		return ok().p("reply_sn", r.sn);
	}

	private Obj removeSocial(Form f) {
		Social s = social(f.i("social_sn"));
		if (s == null) return fail("NO_DATA", "no such post");
		Account c = caller(f);
		if (c != null && c.usn != s.usn) return fail("NO_PERMISSION", "not your post");
		socials.remove(s);
		List<Reply> gone = new ArrayList<Reply>();
		for (Reply r : replies) if (r.socialSn == s.sn) gone.add(r);
		replies.removeAll(gone);
		return ok();
	}

	/** The author marks an SOS post as resolved (progress "C"). */
	private Obj socialComplete(Form f) {
		Social s = social(f.i("social_sn"));
		if (s == null) return fail("NO_DATA", "no such post");
		Account c = caller(f);
		if (c == null || c.usn != s.usn) return fail("NO_PERMISSION", "not your post");
		s.progress = "C";
		return ok();
	}

	private Obj removeSocialReply(Form f) {
		for (Reply r : replies) {
			if (r.socialSn != f.i("social_sn") || r.sn != f.i("reply_sn")) continue;
			Account c = caller(f);
			if (c != null && c.usn != r.usn) return fail("NO_PERMISSION", "not your reply");
			replies.remove(r);
			return ok();
		}
		return fail("NO_DATA", "no such reply");
	}

	// ---------------------------------------------------------------- geofences, settings

	private List<Object> geofenceList(Form f) {
		List<Object> l = new ArrayList<Object>();
		for (Geofence g : geofences) {
			if (g.usn != f.i("usn") && g.groupUsn != f.i("usn")) continue;
			l.add(new Obj().p("geofence_sn", g.sn).p("name", g.name).p("group_sn", g.groupSn).p("group_usn", g.groupUsn)
					.p("latitude", g.lat).p("longitude", g.lng).p("radius", g.radius).p("check_in", g.checkIn).p("check_out", g.checkOut));
		}
		return l;
	}

	/**
	 * A member's first zone for a tracker is free (the app offers one without the item); more, or
	 * editing a later one, need a valid GEOFENCE member setting (bought with set_buy_geofence_item).
	 */
	private Obj geofenceSetting(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) a = caller(f);
		if (a == null) return fail("NO_MEMBER", "unknown member");
		int groupUsn = f.i("group_usn");
		boolean paid = false;
		for (Setting s : settings) paid |= s.usn == a.usn && "GEOFENCE".equals(s.type) && s.groupUsn == groupUsn && s.validDate >= now();
		int earlier = 0;
		for (Geofence x : geofences) if (x.usn == a.usn && x.groupUsn == groupUsn && (f.i("geofence_sn") <= 0 || x.sn < f.i("geofence_sn"))) earlier++;
		if (!paid && earlier > 0) return fail("NO_ITEM", "The geofence item is needed.");
		Geofence g = null;
		if (f.i("geofence_sn") > 0) {
			for (Geofence x : geofences) if (x.sn == f.i("geofence_sn")) g = x;
			if (g == null) return fail("NO_DATA", "no such geofence");
			if (g.usn != a.usn) return fail("NO_PERMISSION", "not your geofence");
		} else {
			g = new Geofence();
			g.sn = nextSn++;
			g.usn = a.usn;
			geofences.add(g);
		}
		g.groupSn = f.i("group_sn");
		g.groupUsn = groupUsn;
		g.name = f.get("geofence_name");
		g.radius = f.i("geofence_radius");
		g.checkIn = "Y".equals(f.get("geofence_check_in")) ? "Y" : "N";
		g.checkOut = "Y".equals(f.get("geofence_check_out")) ? "Y" : "N";
		g.lat = f.d("geofence_latitude");
		g.lng = f.d("geofence_longitude");
		return ok().p("geofence_sn", g.sn);
	}

	private Obj removeGeofence(Form f) {
		for (Geofence g : geofences) {
			if (g.sn != f.i("geofence_sn")) continue;
			if (g.usn != f.i("usn")) return fail("NO_PERMISSION", "not your geofence");
			geofences.remove(g);
			return ok();
		}
		return fail("NO_DATA", "no such geofence");
	}

	private List<Object> memberSettings(Form f) {
		List<Object> l = new ArrayList<Object>();
		for (Setting s : settings) {
			if (s.usn != f.i("usn")) continue;
			Obj o = new Obj().p("group_sn", s.groupSn).p("group_usn", s.groupUsn).p("setting_type", s.type)
					.p("valid_date", s.validDate).p("reg_date", s.regDate);
			for (int i = 0; i < 5; i++) o.p("value_" + (i + 1), s.values[i]);
			l.add(o);
		}
		return l;
	}

	// ---------------------------------------------------------------- BLE tags

	private Account device(int bleSn, String type) {
		for (Account a : accounts.values()) {
			if (!a.out && a.isDevice() && a.bleSn == bleSn && (type.isEmpty() || type.equals(a.bleType))) return a;
		}
		return null;
	}

	/** (a) usn: the tag that member is; (b) bsn + type: the tag with that serial (bsn 0 = unknown). */
	private Obj bleDeviceInfo(Form f) {
		Account d = f.fields.containsKey("bsn") ? device(f.i("bsn"), f.get("type")) : account(f.i("usn"));
		if (d == null || !d.isDevice()) {
			return ok().p("bsn", 0).p("name", "").p("type", f.get("type")).p("password", "").p("group_count", 0).p("own_usn", 0);
		}
		int groupCount = 0;
		for (Member m : memberships(d.usn)) if ("C".equals(m.status)) groupCount++;
		return ok().p("bsn", d.bleSn).p("name", d.name).p("type", d.bleType).p("password", d.password)
				.p("group_count", groupCount).p("own_usn", d.ownUsn);
	}

	/** Registers a BLE tag as a member of a group (created on first registration). */
	private Obj familyAddBle(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) a = caller(f);
		int groupSn = f.i("group_sn");
		if (a == null || groups.get(groupSn) == null || !confirmed(groupSn, a.usn)) return fail("NO_GROUP_DATA", "not a member of this group");
		int sn = f.i("beacon_sn");
		String type = f.get("beacon_type");
		if (sn <= 0) return fail("INVALID_DEVICE", "no tag serial");
		Account d = device(sn, type);
		String password = f.get("password");
		if (d != null && member(groupSn, d.usn) != null) return fail("ALREADY_GROUP_MEMBER", "the tag is already in this group");
		if (d != null && !d.password.isEmpty() && !d.password.equals(password)) return fail("INVALID_PASSWORD", "wrong tag password");
		if (groupMembers(groupSn).size() >= maxMember(groupSn)) return fail("EXCEED_MAX_MEMBER_COUNT", "the group is full");
		for (Member m : groupMembers(groupSn)) {
			Account b = account(m.usn);
			if (b.isDevice() && !f.get("beacon_name").isEmpty() && b.name.equals(f.get("beacon_name"))) return fail("DUPLICATED_GROUP_MEMBER", "a tag with this name is in the group");
		}
		if (d == null) {
			d = new Account();
			d.usn = nextUsn++;
			d.regDate = now();
			d.bleSn = sn;
			d.bleType = type;
			d.type = type.isEmpty() ? "BLE" : type;
			d.ownUsn = a.usn;
			d.joined = true;
			d.path = String.valueOf(d.usn);
			accounts.put(d.usn, d);
		}
		if (d.password.isEmpty()) d.password = password;
		if (!f.get("beacon_name").isEmpty()) d.name = f.get("beacon_name");
		String image = storeImage(f, "attach_thumb", "attach_origin", null, d.path, "profile_" + now());
		if (!image.isEmpty()) d.imageName = image;
		addMember(groupSn, d.usn, "C", a.usn);
		pushGroupChanged(groupSn, a, d.name);
		return ok().p("usn", d.usn);
	}

	private List<Object> deviceLostList(Form f) {
		List<Object> l = new ArrayList<Object>();
		for (int sn : snList(f.get("group"))) {
			for (Member m : groupMembers(sn)) {
				Account d = account(m.usn);
				if ((d.isDevice() && d.lostStatus > 0) || lostItem(d.usn, sn) > 0) l.add(lostRow(d, m));
			}
		}
		return l;
	}

	/** Lost mode for a member covered by a protect-device-lost item: on (action: who turned it on) or off (0). */
	private Obj setLostDevice(Form f) {
		Account a = account(f.i("usn"));
		Account to = account(f.i("to_usn"));
		int groupSn = f.i("group_sn");
		if (!bothConfirmed(groupSn, a, to)) return fail("NO_PERMISSION", "not in the same group");
		if (f.i("action") > 0 && lostItem(to.usn, groupSn) == 0) return fail("NO_ITEM", "The lost device protection item is needed.");
		to.lostStatus = Math.max(0, f.i("action"));
		return ok();
	}

	/** The siren: a notice (30001) to a phone in lost mode, from a member of its group. */
	private Obj lostSiren(Form f) {
		Account a = account(f.i("usn"));
		Account to = account(f.i("to_usn"));
		int groupSn = f.i("group_sn");
		if (!bothConfirmed(groupSn, a, to)) return fail("NO_PERMISSION", "not in the same group");
		if (to.lostStatus == 0) return fail("NOT_LOST", "Lost mode is off.");
		String text = "[Siren] " + a.name + " is looking for this phone.";
		push(to, pushMessage(30001, groupSn, a, to, text, text));
		return ok();
	}

	/** A phone in lost mode asks for help: its message (30001) to the confirmed members of its groups, once each. */
	private Obj requestLostDevice(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		if (a.lostStatus == 0) return fail("NOT_LOST", "Lost mode is off.");
		Set<Integer> sent = new HashSet<Integer>();
		for (Member dm : memberships(a.usn)) {
			if (!"C".equals(dm.status)) continue;
			for (Member m : groupMembers(dm.groupSn)) {
				Account b = account(m.usn);
				if (b == a || b.isDevice() || !"C".equals(m.status) || !sent.add(b.usn)) continue;
				push(b, pushMessage(30001, dm.groupSn, a, b, f.get("message"), f.get("message")));
			}
		}
		return ok();
	}

	// ---------------------------------------------------------------- trackers: tickets, subscriptions, firmware

	/** The tracker's newest unexpired ticket, or null. */
	private Item ticket(Account d) {
		Item t = null;
		for (Item it : items) if (d != null && it.groupUsn == d.usn && "FUNC_GPER_TICKET".equals(it.itemType) && !expired(it)) t = it;
		return t;
	}

	/**
	 * message "C" when the tracker's ticket renews itself (a subscription). type names the fee
	 * asked about; the tickets are the using fee, and no provision fee is sold here.
	 */
	private Obj isSubscription(Form f) {
		Item t = "gper_provision_fee".equals(f.get("type")) ? null : ticket(device(f.i("ble_sn"), "GPER"));
		return ok().p("message", t != null && "Y".equals(t.autoRebuy) ? "C" : "");
	}

	/**
	 * As get_is_subscription, asked before the tracker is sold the subscription goods goods_sn.
	 * ext_message "C" would say its subscription is still being set up; purchases are settled at
	 * once here, so none ever is.
	 */
	private Obj isSubscriptionFromCatchloc(Form f) {
		Item t = ticket(device(f.i("ble_sn"), "GPER"));
		return ok().p("message", t != null && "Y".equals(t.autoRebuy) ? "C" : "").p("ext_message", "");
	}

	/** The renewal (auto_rebuy) and price of the tracker's newest unexpired ticket; result SUCCESS as the app reads it. */
	private Obj autoRebuy(Form f) {
		Item t = ticket(device(f.i("ble_sn"), "GPER"));
		if (t == null) return fail("NO_ITEM", "The tracker has no ticket.");
		return new Obj().p("result", "SUCCESS").p("code", "OK").p("message", "").p("auto_rebuy", t.autoRebuy).p("price", t.price);
	}

	/** One row: the tracker's first two service stops (see provision). */
	private List<Object> provisionLog(Form f) {
		List<Object> l = new ArrayList<Object>();
		Account d = device(f.i("ble_sn"), "GPER");
		if (d == null) return l;
		String[] p = provision(d);
		l.add(new Obj().p("service_stop", p[2]).p("service_stop_cancel", p[3]).p("service_stop2", p[4]).p("service_stop2_cancel", p[5]));
		return l;
	}

	/** Turns the renewal of the caller's item buy_sn off. */
	private Obj subscriptionCancel(Form f) {
		Account a = caller(f);
		for (Item it : items) {
			if (a == null || it.bsn != f.i("buy_sn") || it.usn != a.usn) continue;
			it.autoRebuy = "N";
			return ok();
		}
		return fail("NO_ITEM", "no such item");
	}

	/** The newest firmware of the device type (data.json firmware) and its file under the attach address. */
	private Obj firmwareInfo(Form f) {
		for (Map<String, Object> fw : dataList("firmware")) {
			if (str(fw, "type").equals(f.get("type"))) return ok().p("version", str(fw, "version")).p("firmware_url", server.getAttachUrl() + "/" + str(fw, "file"));
		}
		return fail("NO_DATA", "no firmware for this device type");
	}

	/** The firmware tool wrote the serial ble_sn into the device device_id. */
	private Obj deviceBleSn(Form f) {
		if (f.get("device_id").isEmpty() || f.i("ble_sn") <= 0) return fail("INVALID_DEVICE", "no device id or serial");
		deviceSerials.put(f.get("device_id"), f.i("ble_sn"));
		return ok();
	}

	/** The device runs the firmware version after an update. */
	private Obj firmwareVersion(Form f) {
		Account d = device(f.i("ble_sn"), f.get("ble_type"));
		if (d == null) return fail("NO_DEVICE", "unknown device");
		d.version = f.get("version");
		return ok();
	}

	// ---------------------------------------------------------------- partner services

	/** The member's answer (action Y / N) to a partner's request (requestPartner): Y makes it the member's partner. */
	private Obj partnerAgree(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		if (a.partnerRequest == 0 || a.partnerRequest != f.i("partner_sn")) return fail("NO_REQUEST", "There is no request from this partner.");
		if ("Y".equals(f.get("action"))) a.partnerSn = a.partnerRequest;
		a.partnerRequest = 0;
		return ok();
	}

	/** The partner's location option for the member; the partner sets none through this server (-1). */
	private Obj locationOption(Form f) {
		Account a = account(f.i("usn"));
		if (a == null || a.partnerSn == 0 || a.partnerSn != f.i("partner_sn")) return fail("NO_PARTNER", "This member has no such partner.");
		return ok().p("location_option_schedule", -1);
	}

	/**
	 * A partner member's phone passed the partner's fixed beacons (ble_list, action IN / OUT):
	 * recorded for the partner. The app shows a reply's message as a notification; there is none.
	 */
	private Obj beaconEvent(Form f, String kind) {
		Account a = account(f.i("usn"));
		if (a == null || a.partnerSn == 0 || a.partnerSn != f.i("partner_sn")) return fail("NO_PARTNER", "This member has no such partner.");
		beaconEvents.add(new String[] {String.valueOf(a.usn), String.valueOf(a.partnerSn), kind, f.get("action"), f.get("ble_list")});
		return ok();
	}

	// ---------------------------------------------------------------- shop, hearts, items

	private Map<String, Object> goodsBySn(int goodsSn) {
		for (Map<String, Object> g : dataList("goods")) if (num(g, "goods_sn") == goodsSn) return g;
		return null;
	}

	private List<Object> goods(String type) {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> g : dataList("goods")) {
			if (!type.equals(str(g, "goods_type"))) continue;
			Obj o = new Obj();
			for (String k : new String[] {"goods_sn", "goods_type", "remarks", "price", "unit", "item_sn", "item_name", "item_desc", "item_type", "image", "info_link", "buy_link", "valid_day", "package_info"}) {
				Object v = g.get(k);
				o.p(k, v == null ? "" : v);
			}
			l.add(o);
		}
		return l;
	}

	private Obj balance(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member").p("balance", 0);
		return ok().p("balance", a.balance);
	}

	private void charge(Account a, String type, int amount, String payment) {
		Charge c = new Charge();
		c.usn = a.usn;
		c.type = type;
		c.amount = amount;
		c.payment = payment;
		c.balance = a.balance;
		c.regDate = now();
		charges.add(c);
	}

	private List<Object> chargeList(Form f) {
		String type = f.get("charge_type");
		List<Object> all = new ArrayList<Object>();
		for (int i = charges.size() - 1; i >= 0; i--) {
			Charge c = charges.get(i);
			if (c.usn != f.i("usn") || (!type.isEmpty() && !type.equals(c.type))) continue;
			all.add(new Obj().p("amount", c.amount).p("payment", c.payment).p("balance", c.balance).p("reg_date", c.regDate));
		}
		return page(all, f.i("limit"), f.i("page_size"));
	}

	private List<Object> memberItems(Form f, boolean catchloc) {
		String type = f.get("type");
		List<Object> all = new ArrayList<Object>();
		if ("HAVE_SUBS".equals(type)) return all;
		for (int i = items.size() - 1; i >= 0; i--) {
			Item it = items.get(i);
			if (it.usn != f.i("usn") || catchloc != "CATCHLOC".equals(it.goodsType)) continue;
			if ("HAVE".equals(type) && expired(it)) continue;
			all.add(itemRow(it, !catchloc));
		}
		return page(all, f.i("limit"), f.i("page_size"));
	}

	/** Hearts from a store purchase: only for an order a test marked paid (acceptStoreOrder). */
	private Obj chargeHeart(Form f) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		String order = f.get("order_id");
		if (order.isEmpty() || !paidOrders.remove(order)) return fail("INVALID_PURCHASE", "The purchase could not be verified.");
		int amount = Math.max(0, f.i("amount"));
		a.balance += amount;
		charge(a, "CHARGE", amount, f.get("payment"));
		return ok();
	}

	private Obj report(Form f) {
		reports.add(new String[] {f.get("usn"), f.get("type"), f.get("content")});
		return ok();
	}

	/** A report to the service (customer center, a lost phone's report), kept with its category and subject. */
	private Obj customerReport(Form f) {
		if (account(f.i("usn")) == null) return fail("NO_MEMBER", "unknown member");
		reports.add(new String[] {f.get("usn"), f.get("category"), f.get("subject"), f.get("content")});
		return ok();
	}

	private Item ownItem(Form f) {
		for (Item it : items) if (it.bsn == f.i("buy_sn") && it.usn == f.i("usn")) return it;
		return null;
	}

	private Obj modifyRebuy(Form f) {
		Item it = ownItem(f);
		if (it == null) return fail("NO_ITEM", "no such item");
		it.autoRebuy = "Y".equals(f.get("auto_rebuy")) ? "Y" : "N";
		return ok();
	}

	private Obj modifyNotifyItem(Form f) {
		Item it = ownItem(f);
		if (it == null || !"FUNC_AUTO_NOTIFY_LOCATION".equals(it.itemType)) return fail("NO_ITEM", "no such item");
		// The app sends its request mode ("MODIFY") as auto_rebuy here; renewal is set by set_modify_item_rebuy.
		notifyExtras(it, f);
		it.extra[4] = "Y".equals(f.get("is_enable")) ? "Y" : "N";
		return ok();
	}

	private static void notifyExtras(Item it, Form f) {
		it.extra[0] = f.get("time_start");
		it.extra[1] = f.get("time_end");
		it.extra[2] = f.get("interval");
		it.extra[3] = f.get("weekday");
	}

	/**
	 * Pays an item with hearts: refused with LOW_HEART when the balance is short. buy_sn > 0
	 * extends an owned item, 0 buys a new one; valid_day x buy_count days (valid_day 0 = no end).
	 */
	private Obj buy(Form f, int goodsSn) {
		Account a = account(f.i("usn"));
		if (a == null) return fail("NO_MEMBER", "unknown member");
		Map<String, Object> g = goodsBySn(goodsSn);
		if (g == null) return fail("NO_GOODS", "unknown goods");
		int count = Math.max(1, f.i("buy_count"));
		int cost = (int) num(g, "price") * count;
		Item it = null;
		if (f.i("buy_sn") > 0) {
			it = ownItem(f);
			if (it == null || it.goodsSn != goodsSn) return fail("NO_ITEM", "no such item");
		}
		if (a.balance < cost) return fail("LOW_HEART", "Not enough hearts.");
		a.balance -= cost;
		charge(a, "USE", -cost, str(g, "item_name"));
		long t = now();
		int validDay = (int) num(g, "valid_day");
		if (it == null) {
			it = new Item();
			it.bsn = nextSn++;
			it.usn = a.usn;
			it.goodsSn = goodsSn;
			it.goodsType = str(g, "goods_type");
			it.price = (int) num(g, "price");
			it.validDay = validDay;
			it.itemSn = (int) num(g, "item_sn");
			it.itemName = str(g, "item_name");
			it.itemDesc = str(g, "item_desc");
			it.itemType = str(g, "item_type");
			it.buyDate = t;
			it.groupSn = f.i("group_sn");
			it.groupUsn = f.i("group_usn");
			it.validDate = validDay > 0 ? t + validDay * 86400L * count : 0;
			items.add(it);
		} else if (validDay > 0) {
			it.validDate = Math.max(it.validDate, t) + validDay * 86400L * count;
		}
		it.autoRebuy = "Y".equals(f.get("auto_rebuy")) ? "Y" : "N";
		if (!f.get("message").isEmpty()) it.extra[5] = f.get("message");
		if ("FUNC_GEOFENCE".equals(it.itemType)) {
			Setting s = null;
			for (Setting x : settings) if (x.usn == a.usn && "GEOFENCE".equals(x.type) && x.groupUsn == it.groupUsn) s = x;
			if (s == null) {
				s = new Setting();
				s.usn = a.usn;
				s.type = "GEOFENCE";
				s.groupSn = it.groupSn;
				s.groupUsn = it.groupUsn;
				s.regDate = t;
				settings.add(s);
			}
			s.validDate = it.validDate > 0 ? it.validDate : t + 100L * 365 * 86400;
			s.values[0] = String.valueOf(it.bsn);
		}
		return ok().p("buy_sn", it.bsn).p("balance", a.balance);
	}

	/** An event page claims its event's item (event_id): once per account; it unlocks no paid function. */
	private Obj eventItem(Form f) {
		Account a = account(f.i("usn"));
		String event = f.get("event_id");
		if (a == null) return fail("NO_MEMBER", "unknown member");
		if (event.isEmpty()) return fail("NO_EVENT", "no event");
		for (Item it : items) {
			if (it.usn == a.usn && "EVENT".equals(it.buyType) && event.equals(it.itemName)) return fail("ALREADY_RECEIVED", "You have already received the event item.");
		}
		Item it = new Item();
		it.bsn = nextSn++;
		it.usn = a.usn;
		it.itemName = event;
		it.itemDesc = f.get("ext_param");
		it.itemType = "EVENT";
		it.buyType = "EVENT";
		it.buyDate = now();
		items.add(it);
		return ok().p("message", "You received the event item.");
	}
}
