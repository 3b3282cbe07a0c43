package stubs.graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import stubs.server.AppServer;

/**
 * Plain stand-in for Facebook's Graph API (a sign-in service that can't be had here), so that the
 * real Facebook SDK can do its client work: GET me and GET {id}/friends (paged), for the users and
 * friendships it is given, over HTTPS on loopback. The host points the SDK at it with
 * FacebookSdk.setFacebookDomain(DOMAIN + ":" + port); stubs/hosts maps graph.DOMAIN to loopback
 * and the build makes its certificate (see pom.xml).
 */
public class GraphServer
{
	public static final String DOMAIN = "heroskill.test";
	public static final int FRIENDS_PAGE_SIZE = 2;

	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> tokens = new LinkedHashMap<>();
	private final Map<String, List<String>> friends = new LinkedHashMap<>();
	private HttpsServer server;

	/** A user who signs in with the given token; email may be null. */
	public synchronized void addUser(String token, String id, String name, String gender, String email) throws JSONException
	{
		users.put(id, new JSONObject().put("id", id).put("name", name).put("first_name", name.split(" ")[0])
				.put("last_name", name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "")
				.put("link", "https://www." + DOMAIN + "/" + id).put("gender", gender).putOpt("email", email));
		tokens.put(token, id);
		friends.put(id, new ArrayList<String>());
	}

	public synchronized void addFriends(String id, String... friendIds)
	{
		for (String friend : friendIds)
		{
			friends.get(id).add(friend);
			friends.get(friend).add(id);
		}
	}

	/** Starts on 127.0.0.1 (port 0 picks a free one) over HTTPS (see AppServer.tls); returns the port. */
	public int start(int port) throws Exception
	{
		SSLContext ssl = AppServer.tls();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		int code = 200;
		String answer;
		try
		{
			Map<String, String> query = AppServer.parseQuery(exchange.getRequestURI().getRawQuery());
			String[] path = exchange.getRequestURI().getPath().replaceFirst("^/v[0-9.]+/+", "").split("/");
			answer = answer(path, query).toString();
		}
		catch (GraphError e)
		{
			code = e.status;
			answer = e.json;
		}
		catch (JSONException e)
		{
			code = 500;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	synchronized JSONObject answer(String[] path, Map<String, String> query) throws JSONException, GraphError
	{
		String owner = tokens.get(query.get("access_token"));
		if (owner == null)
			throw new GraphError(400, "Invalid OAuth access token.", "OAuthException", 190);
		String id = path[0].equals("me") ? owner : path[0];
		if (path.length == 1 && users.containsKey(id))
			return fields(users.get(id), query.get("fields"));
		if (path.length == 2 && path[1].equals("friends") && id.equals(owner))
			return friendsPage(owner, query.containsKey("after") && !query.get("after").isEmpty() ? Integer.parseInt(query.get("after")) : 0,
					query.get("access_token"));
		throw new GraphError(404, "Unsupported get request.", "GraphMethodException", 100);
	}

	/** Only the fields asked for, as Graph answers; all of them when none are named. */
	private static JSONObject fields(JSONObject user, String fields) throws JSONException
	{
		if (fields == null)
			return user;
		JSONObject picked = new JSONObject();
		for (String field : fields.split(","))
			picked.putOpt(field, user.opt(field));
		return picked;
	}

	private JSONObject friendsPage(String owner, int start, String token) throws JSONException
	{
		List<String> all = friends.get(owner);
		int end = Math.min(all.size(), start + FRIENDS_PAGE_SIZE);
		JSONArray data = new JSONArray();
		for (String friendId : all.subList(start, end))
		{
			JSONObject user = users.get(friendId);
			data.put(new JSONObject().put("id", friendId).put("name", user.getString("name")).put("picture",
					new JSONObject().put("data", new JSONObject().put("url", "https://graph." + DOMAIN + "/" + friendId + "/picture"))));
		}
		JSONObject paging = new JSONObject().put("cursors", new JSONObject().put("before", String.valueOf(start)).put("after", String.valueOf(end)));
		if (end < all.size())
			paging.put("next", "https://graph." + DOMAIN + "/v2.4/" + owner + "/friends?after=" + end + "&access_token=" + token);
		return new JSONObject().put("data", data).put("paging", paging).put("summary", new JSONObject().put("total_count", all.size()));
	}

	static class GraphError extends Exception
	{
		final int status;
		final String json;

		GraphError(int status, String message, String type, int code) throws JSONException
		{
			this.status = status;
			this.json = new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code)).toString();
		}
	}
}
