package stubs.server;

/**
 * Test input for the server stand-in: people who signed up earlier, their skills and connections.
 */
public class Seed {

	public static long person(AppServer server, String networkId, String name, int industryId, String... skills) {
		AppServer.Account account = new AppServer.Account();
		account.id = server.accounts.size() + 1;
		account.networkId = networkId;
		account.networkType = "Facebook";
		account.name = name;
		account.picture = "";
		account.industryId = industryId;
		server.accounts.put(account.id, account);
		for (String skill : skills)
			account.skills.add(skillId(server, skill));
		return account.id;
	}

	public static long skillId(AppServer server, String name) {
		for (java.util.Map.Entry<Long, String> skill : server.skills.entrySet())
			if (skill.getValue().equals(name))
				return skill.getKey();
		long id = server.skills.size() + 1;
		server.skills.put(id, name);
		return id;
	}

	/** A connection from one person to another with a FriendRequestEvent.Status ordinal. */
	public static void connect(AppServer server, long from, long to, int status) {
		AppServer.Connection connection = new AppServer.Connection();
		connection.from = from;
		connection.to = to;
		connection.status = status;
		server.connections.add(connection);
	}

	public static java.util.List<String> skillsOf(AppServer server, long account) {
		java.util.List<String> list = new java.util.ArrayList<>();
		for (long id : server.accounts.get(account).skills)
			list.add(server.skills.get(id));
		return list;
	}

	/** Connections the server holds, as "from>to=status". */
	public static java.util.List<String> connections(AppServer server) {
		java.util.List<String> list = new java.util.ArrayList<>();
		for (AppServer.Connection c : server.connections)
			list.add(c.from + ">" + c.to + "=" + c.status);
		return list;
	}

	public static void rate(AppServer server, long from, long to, String skill, int value) {
		AppServer.Rate rate = new AppServer.Rate();
		rate.from = from;
		rate.to = to;
		rate.skillId = skillId(server, skill);
		rate.value = value;
		server.rates.add(rate);
	}

	/** A call another person's app makes, e.g. call(server, bob, "POST", "connections", json). */
	public static org.json.JSONObject call(AppServer server, long caller, String method, String path, org.json.JSONObject json) throws Exception {
		return server.answer(method, path, new java.util.HashMap<String, String>(), json, String.valueOf(caller));
	}

	/** Whether every timeline event of the account is marked read on the server. */
	public static boolean allRead(AppServer server, long account) throws Exception {
		for (org.json.JSONObject event : server.accounts.get(account).events)
			if (!event.getBoolean("isRead"))
				return false;
		return true;
	}

	public static String pushId(AppServer server, long account) {
		return server.accounts.get(account).pushId;
	}

	public static void setPushId(AppServer server, long account, String pushId) {
		server.accounts.get(account).pushId = pushId;
	}

	/** Ratings the server got, as "from>to:skillId=value". */
	public static java.util.List<String> rates(AppServer server) {
		java.util.List<String> list = new java.util.ArrayList<>();
		for (AppServer.Rate r : server.rates)
			list.add(r.from + ">" + r.to + ":" + r.skillId + "=" + r.value);
		return list;
	}
}
