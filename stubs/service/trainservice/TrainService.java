/*
 * Stand-in for the train service that the app reads, which can't be had here. From the timetable
 * in timetable.txt beside this file it serves, on 127.0.0.1 port 80, the station list
 * (/stationer.xml), each station's departures and arrivals (/stationer/<name>.xml) and each
 * train's stops (/<nr>.json); stubs/hosts points the service's host names at it. Surefire starts
 * it once per run as a JUnit run listener.
 */
package trainservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class TrainService extends RunListener {
	static final String TIMETABLE = "stubs/service/trainservice/timetable.txt";
	// Field indexes of a stop line; the expected and actual times follow each timetable time.
	static final int NR = 1, COMPANY = 2, DATE = 3, STATION = 4, TRACK = 5, ARRIVAL = 6, DEPARTURE = 9;

	final List<String[]> stations = new ArrayList<String[]>();
	final Map<String, List<String[]>> trains = new LinkedHashMap<String, List<String[]>>();

	@Override
	public void testRunStarted(Description description) throws Exception {
		for (String line : Files.readAllLines(Paths.get(TIMETABLE), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\\|", -1);
			if (fields[0].equals("station")) {
				stations.add(fields);
			} else if (fields[0].equals("stop")) {
				trains.computeIfAbsent(fields[NR], nr -> new ArrayList<String[]>()).add(fields);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		String type = "text/xml; charset=utf-8";
		String body = null;
		if (path.equals("/stationer.xml")) {
			body = stationList("http://" + exchange.getRequestHeaders().getFirst("Host") + "/stationer/");
		} else if (path.startsWith("/stationer/") && path.endsWith(".xml")) {
			body = station(path.substring("/stationer/".length(), path.length() - ".xml".length()));
		} else if (path.endsWith(".json")) {
			type = "application/json; charset=utf-8";
			body = train(path.substring(1, path.length() - ".json".length()));
		}
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	String stationList(String stationBase) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><stationer>");
		for (String[] station : stations) {
			xml.append("<station>").append(element("namn", station[1]))
					.append(element("url", stationBase + station[1] + ".xml"))
					.append(element("lat", station[2])).append(element("lon", station[3])).append("</station>");
		}
		return xml.append("</stationer>").toString();
	}

	/** A station's trains that depart and arrive there, each list in timetable order. */
	String station(String name) {
		if (stations.stream().noneMatch(station -> station[1].equals(name))) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><station>");
		xml.append(element("namn", name));
		xml.append("<avgaende>").append(tags(name, DEPARTURE)).append("</avgaende>");
		xml.append("<ankommande>").append(tags(name, ARRIVAL)).append("</ankommande>");
		return xml.append("</station>").toString();
	}

	private String tags(String name, int time) {
		List<String[]> stops = new ArrayList<String[]>();
		for (List<String[]> train : trains.values()) {
			for (String[] stop : train) {
				if (stop[STATION].equals(name) && !stop[time].isEmpty()) {
					stops.add(stop);
				}
			}
		}
		stops.sort(Comparator.comparing(stop -> stop[time]));
		StringBuilder xml = new StringBuilder();
		for (String[] stop : stops) {
			List<String[]> train = trains.get(stop[NR]);
			xml.append("<tag>").append(element("foretag", stop[COMPANY])).append(element("nr", stop[NR]))
					.append(element("datum", stop[DATE])).append(element("fran", train.get(0)[STATION]))
					.append(element("till", train.get(train.size() - 1)[STATION]))
					.append(element("tid", stop[time])).append(element("spar", stop[TRACK]))
					.append(element("berTid", minutesLate(stop, time) > 0 ? latestTime(stop, time) : ""))
					.append(element("info", "")).append("</tag>");
		}
		return xml.toString();
	}

	/** The train's stops in travel order, or null for an unknown train. */
	String train(String nr) {
		List<String[]> stops = trains.get(nr);
		if (stops == null) {
			return null;
		}
		StringBuilder json = new StringBuilder("{\"stationer\":{\"station\":[");
		for (String[] stop : stops) {
			json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{")
					.append(pair("namn", stop[STATION])).append(',')
					.append(pair("avgick", stop[DEPARTURE + 2])).append(',')
					.append(pair("ordAvgang", stop[DEPARTURE])).append(',')
					.append(pair("berAvgang", stop[DEPARTURE + 1])).append(',')
					.append(pair("minSenAvgang", lateField(stop, DEPARTURE))).append(',')
					.append(pair("ankom", stop[ARRIVAL + 2])).append(',')
					.append(pair("ordAnkomst", stop[ARRIVAL])).append(',')
					.append(pair("berAnkomst", stop[ARRIVAL + 1])).append(',')
					.append(pair("minSenAnkomst", lateField(stop, ARRIVAL))).append('}');
		}
		return json.append("]}}").toString();
	}

	/** The actual time where the train has passed, else the expected one, else "". */
	static String latestTime(String[] stop, int time) {
		return stop[time + 2].isEmpty() ? stop[time + 1] : stop[time + 2];
	}

	/** Minutes late as a stop's minute field: empty where the stop has no such timetable time. */
	static String lateField(String[] stop, int time) {
		return stop[time].isEmpty() ? "" : String.valueOf(minutesLate(stop, time));
	}

	static int minutesLate(String[] stop, int time) {
		String latest = latestTime(stop, time);
		return latest.isEmpty() || stop[time].isEmpty() ? 0 : minutes(latest) - minutes(stop[time]);
	}

	static int minutes(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	static String element(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	static String pair(String key, String value) {
		return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
