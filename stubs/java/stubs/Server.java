/*
 * Server stand-in: the app's servers cannot be reached here. This small HTTP server serves the
 * files under stubs/www by path (404 for a missing one). A request for a feed that carries lat
 * and lng gets only the feed's items within 50 km of that point; an item without a location is left out.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Server {
	private static final double RADIUS_KM = 50;
	
	/** Starts the server on 127.0.0.1 (port 0 takes a free one) and returns its port. */
	public static HttpServer start(int port, final File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = new File(root, path);
				byte[] body = null;
				if(!path.contains("..") && file.isFile()) {
					body = Files.readAllBytes(file.toPath());
					Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
					if(query.containsKey("lat") && query.containsKey("lng"))
						body = nearby(new String(body, "UTF-8"), Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng"))).getBytes("UTF-8");
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream outputStream = exchange.getResponseBody();
				if(body != null)
					outputStream.write(body);
				outputStream.close();
			}
		});
		server.start();
		return server;
	}
	
	private static Map<String, String> query(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if(rawQuery != null) {
			for(String pair : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
			}
		}
		return query;
	}
	
	/** The feed with only the items whose location lies within RADIUS_KM of the point. */
	static String nearby(String feed, double latitude, double longitude) {
		try {
			JSONObject root = new JSONObject(feed);
			JSONArray items = root.getJSONArray("items");
			JSONArray kept = new JSONArray();
			for(int i = 0; i < items.length(); i++) {
				JSONObject location = items.getJSONObject(i).optJSONObject("location");
				if(location != null && distanceKm(latitude, longitude, location.optDouble("latitude"), location.optDouble("longitude")) <= RADIUS_KM)
					kept.put(items.getJSONObject(i));
			}
			root.put("items", kept);
			return root.toString();
		} catch(JSONException e) {
			return feed;
		}
	}
	
	/** Great-circle distance on a sphere of the earth's mean radius. */
	static double distanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
		double dLatitude = Math.toRadians(latitude2 - latitude1);
		double dLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
		return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
