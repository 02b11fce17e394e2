/*
 * Stand-in for what the app's server stores and answers (see StubServer): users by device id,
 * groups with their members and type, server expense ids, and the GCM messages waiting for
 * each registration id. Answers use the '^' layouts the app parses.
 */
package com.brivotra.stubserver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AppServer {

	static final class Answer {
		final int status;
		final String body;

		Answer(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}

	private static final class User {
		final String name, email, regId;

		User(String name, String email, String regId) {
			this.name = name;
			this.email = email;
			this.regId = regId;
		}
	}

	private static final class Group {
		final int ownerId;
		final String creatorImei, creatorGroupId, name, type;
		final List<String> names, phones, emails;
		final Map<String, Integer> expenseIds = new HashMap<>(); // "imei/local expense id" -> E
		boolean announced;

		Group(int ownerId, String creatorImei, String creatorGroupId, String name, String type,
				List<String> names, List<String> phones, List<String> emails) {
			this.ownerId = ownerId;
			this.creatorImei = creatorImei;
			this.creatorGroupId = creatorGroupId;
			this.name = name;
			this.type = type;
			this.names = names;
			this.phones = phones;
			this.emails = emails;
		}
	}

	private final Map<String, User> usersByImei = new LinkedHashMap<>();
	private final Map<Integer, Group> groups = new LinkedHashMap<>();
	private final Map<String, List<String>> pushes = new HashMap<>(); // regId -> GCM messages
	private int lastGroupId = 0;
	private int lastExpenseId = 0;

	synchronized Answer answer(String endpoint, Map<String, String> form) {
		switch (endpoint) {
		case "register.php":
			return register(get(form, "name"), get(form, "email"), get(form, "regId"), get(form, "imei"));
		case "unregister.php":
			return unregister(get(form, "regId"), get(form, "imei"));
		case "registerGroup.php":
			return registerGroup(form);
		case "sendpush.php":
			return sendPush(form);
		case "validate_device.php":
			return validateDevice(get(form, "data1"));
		case "delete_server.php":
			return deleteServer(get(form, "groupID"));
		case "messages":
			return messagesFor(get(form, "regId"));
		default:
			return new Answer(404, "no such endpoint: " + endpoint);
		}
	}

	private Answer register(String name, String email, String regId, String imei) {
		if (email.isEmpty() || regId.isEmpty() || imei.isEmpty())
			return new Answer(400, "email, regId and imei are needed");
		for (Iterator<Map.Entry<String, User>> it = usersByImei.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, User> old = it.next();
			if (!old.getKey().equals(imei) && old.getValue().email.equalsIgnoreCase(email)) {
				push(old.getValue().regId, imei + "^SameEmailDiffIMEI");
				it.remove();
			}
		}
		usersByImei.put(imei, new User(name, email, regId));
		return new Answer(200, "registered " + email);
	}

	private Answer unregister(String regId, String imei) {
		User user = usersByImei.get(imei);
		if (user == null || !user.regId.equals(regId))
			return new Answer(200, "not registered");
		usersByImei.remove(imei);
		return new Answer(200, "unregistered " + user.email);
	}

	/** Answers groupID^ownerId^groupName^ (the last '^' keeps the reader's added newline off the name). */
	private Answer registerGroup(Map<String, String> f) {
		String imei = get(f, "ownerEmailId"), groupId = get(f, "groupID"); // ownerEmailId carries the device id
		Group group = null;
		for (Group g : groups.values())
			if (g.creatorImei.equals(imei) && g.creatorGroupId.equals(groupId))
				group = g;
		if (group == null) {
			String emailList = get(f, "emailList").replaceAll("^\\[|\\]$", "");
			List<String> names = Arrays.asList(get(f, "nameList").split("_!_", -1));
			List<String> phones = Arrays.asList(get(f, "phoneList").split("_!_", -1));
			List<String> emails = Arrays.asList(emailList.split(", ", -1));
			if (!get(f, "groupType").matches("[12]") || !groupId.matches("\\d+") || emailList.isEmpty()
					|| names.size() != emails.size() || phones.size() != emails.size())
				return new Answer(400, "groupID, groupType and equal member lists are needed");
			group = new Group(++lastGroupId, imei, groupId, get(f, "groupName"), get(f, "groupType"), names, phones, emails);
			groups.put(group.ownerId, group);
		}
		return new Answer(200, group.creatorGroupId + "^" + group.ownerId + "^" + group.name + "^");
	}

	/**
	 * Relays a change to the group's other members and answers the sender with the same record:
	 * ID^data5^data10^data11^data12^data13^members^senderEmail^groupName^type^data4^data7^P6[^P7]
	 * (AddingEntry: ID = server expense id E, P6 = data8~~~E~~~data9~~~data2;
	 * AddingGroup: ID = data7, P6 = data9, P7 = names^phones^emails).
	 */
	private Answer sendPush(Map<String, String> f) {
		User sender = usersByImei.get(get(f, "data3"));
		if (sender == null)
			return new Answer(403, "unknown device");
		String ownerId = get(f, "data7");
		Group group = ownerId.matches("\\d+") ? groups.get(Integer.parseInt(ownerId)) : null;
		if (group == null)
			return new Answer(404, "unknown group " + ownerId);
		String action = get(f, "data5"), status = get(f, "data9"), id, p6, p7 = null;
		boolean relay = true;
		if (action.equals("AddingGroup")) {
			id = ownerId;
			p6 = status;
			p7 = String.join("^", group.names) + "^" + String.join("^", group.phones) + "^" + String.join("^", group.emails);
			if (!status.equals("DeleteGroup")) {
				relay = !group.announced; // members got this group already
				group.announced = true;
			}
		} else if (action.equals("AddingEntry") && get(f, "data8").matches("\\d+")) {
			Integer expenseId = Integer.valueOf(get(f, "data8"));
			if (status.equals("NewEntry")) {
				String key = get(f, "data3") + "/" + expenseId;
				expenseId = group.expenseIds.get(key);
				if (expenseId == null) {
					expenseId = ++lastExpenseId;
					group.expenseIds.put(key, expenseId);
				} else {
					relay = false; // a retry of an entry already relayed
				}
			}
			id = String.valueOf(expenseId);
			p6 = get(f, "data8") + "~~~" + expenseId + "~~~" + status + "~~~" + get(f, "data2");
		} else {
			return new Answer(400, "unknown action " + action + " / expense id " + get(f, "data8"));
		}
		String message = String.join("^", id, action, get(f, "data10"), get(f, "data11"), get(f, "data12"),
				get(f, "data13"), String.valueOf(group.emails.size()), sender.email, group.name, group.type,
				get(f, "data4"), ownerId, p6) + (p7 == null ? "" : "^" + p7);
		for (String email : group.emails) {
			User member = userByEmail(email);
			if (relay && member != null && !member.email.equalsIgnoreCase(sender.email))
				push(member.regId, message);
		}
		return new Answer(200, message);
	}

	private Answer validateDevice(String imei) {
		User user = usersByImei.get(imei);
		if (user == null)
			return new Answer(200, "{\"Android\":[{\"status\":\"install\"}]}");
		return new Answer(200, "{\"Android\":[{\"status\":\"update\",\"regid\":" + quote(user.regId) + ",\"name\":"
				+ quote(user.name) + ",\"email\":" + quote(user.email) + ",\"imei\":" + quote(imei) + "}]}");
	}

	/** The app sends groupID=delete, which names no group: only a server group id deletes one. */
	private Answer deleteServer(String groupId) {
		Group removed = groupId.matches("\\d+") ? groups.remove(Integer.parseInt(groupId)) : null;
		return new Answer(200, removed == null ? "nothing deleted" : "deleted " + removed.name);
	}

	/** The GCM host side's fetch: the waiting messages for regId, one URL-encoded message a line. */
	private Answer messagesFor(String regId) {
		StringBuilder body = new StringBuilder();
		// Fetching removes the queue, so each message is handed out once and a failed delivery on
		// the host side is not retried, unlike GCM, which keeps a message until the device gets it
		// or its time to live runs out.
		List<String> waiting = pushes.remove(regId);
		try {
			for (String message : waiting == null ? new ArrayList<String>() : waiting)
				body.append(URLEncoder.encode(message, "UTF-8")).append('\n');
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return new Answer(200, body.toString());
	}

	private void push(String regId, String message) {
		pushes.computeIfAbsent(regId, k -> new ArrayList<>()).add(message);
	}

	private User userByEmail(String email) {
		for (User user : usersByImei.values())
			if (user.email.equalsIgnoreCase(email))
				return user;
		return null;
	}

	private static String get(Map<String, String> form, String name) {
		String value = form.get(name);
		return value == null ? "" : value;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
