// Stand-in for the journey-planner REST API (departureBoard, journeyDetail, stopsNearby) and the two
// static-map image services the app calls. A JDK HTTP server that works its replies out from
// stations.tsv and lines.tsv in stubs/api/ and the current time in Copenhagen.
package api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ApiServer
{
    private static final ZoneId ZONE = ZoneId.of("Europe/Copenhagen");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter REF_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One line in one direction. */
    private static class Route
    {
        String type, name, track;
        int first, headway;
        String[] stops;
        int[] offsets;
    }

    private final HttpServer server;
    private final int port;
    /** id -> {id, name, lat, lon} */
    private final Map<String, String[]> stations = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();

    private ApiServer(final int port) throws IOException
    {
        final Path dir = Paths.get("stubs", "api");
        for (final String[] row : read(dir.resolve("stations.tsv")))
            stations.put(row[0], row);
        for (final String[] row : read(dir.resolve("lines.tsv")))
        {
            final String[] parts = row[5].trim().split(" +");
            final int n = parts.length / 2 + 1;
            final String[] tracks = row[2].split("/");
            for (int way = 0; way < 2; way++)
            {
                final Route route = new Route();
                route.type = row[0];
                route.name = row[1];
                route.track = row[2].equals("-") ? null : tracks[way];
                route.first = LocalTime.parse(row[3]).toSecondOfDay() / 60;
                route.headway = Integer.parseInt(row[4]);
                route.stops = new String[n];
                route.offsets = new int[n];
                for (int i = 0; i < n; i++)
                {
                    final int at = way == 0 ? i : n - 1 - i;
                    route.stops[i] = parts[2 * at];
                    if (i > 0)
                        route.offsets[i] = route.offsets[i - 1] + Integer.parseInt(parts[way == 0 ? 2 * at - 1 : 2 * at + 1]);
                }
                routes.add(route);
            }
        }

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = port;
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server on the port, reading its data from stubs/api/ under the working directory. */
    public static ApiServer start(final int port) throws IOException
    {
        return new ApiServer(port);
    }

    public int getPort()
    {
        return port;
    }

    public static void main(final String[] args) throws IOException
    {
        final ApiServer api = start(18089);
        System.out.println("API stand-in listening on http://127.0.0.1:" + api.getPort() + "/rest");
    }

    private static List<String[]> read(final Path file) throws IOException
    {
        final List<String[]> rows = new ArrayList<>();
        for (final String line : Files.readAllLines(file, StandardCharsets.UTF_8))
            if (!line.isEmpty() && !line.startsWith("#"))
                rows.add(line.split("\t"));
        return rows;
    }

    private void handle(final HttpExchange exchange) throws IOException
    {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (final String pair : raw.split("&"))
            {
                final int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }

        try
        {
            switch (exchange.getRequestURI().getPath())
            {
                case "/rest/departureBoard":
                    sendJson(exchange, departureBoard(query, exchange.getRequestHeaders().getFirst("Host")));
                    break;
                case "/rest/journeyDetail":
                    final Object detail = journeyDetail(query.get("ref"));
                    if (detail == null)
                        send(exchange, 404, "text/plain", "unknown journey".getBytes(StandardCharsets.UTF_8));
                    else
                        sendJson(exchange, detail);
                    break;
                case "/rest/stopsNearby":
                    sendJson(exchange, stopsNearby(query));
                    break;
                case "/staticmap/v5/map":
                case "/maps/api/staticmap":
                    send(exchange, 200, "image/png", map(query.getOrDefault("size", "600x300")));
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
        catch (final RuntimeException e)
        {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(final HttpExchange exchange, final Object body) throws IOException
    {
        send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(final HttpExchange exchange, final int status, final String contentType, final byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** Departures at the station from now through the next 95 minutes, of the asked transport types. */
    private Map<String, Object> departureBoard(final Map<String, String> query, final String host)
    {
        final String id = query.get("id");
        final boolean tog = !"0".equals(query.get("useTog"));
        final boolean bus = !"0".equals(query.get("useBus"));
        final boolean metro = !"0".equals(query.get("useMetro"));
        final LocalDateTime from = LocalDateTime.now(ZONE).truncatedTo(ChronoUnit.MINUTES);
        final LocalDateTime to = from.plusMinutes(95);

        final List<Object[]> found = new ArrayList<>(); // {time, route index, stop index}
        for (int r = 0; r < routes.size(); r++)
        {
            final Route route = routes.get(r);
            final boolean wanted = route.type.equals("M") ? metro : route.type.equals("BUS") ? bus : tog;
            if (!wanted)
                continue;
            // The last stop has no departure.
            for (int i = 0; i < route.stops.length - 1; i++)
            {
                if (!route.stops[i].equals(id))
                    continue;
                for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(to.toLocalDate()); day = day.plusDays(1))
                    for (int start = route.first % route.headway; start < 24 * 60; start += route.headway)
                    {
                        final LocalDateTime time = day.atStartOfDay().plusMinutes(start + route.offsets[i]);
                        if (!time.isBefore(from) && !time.isAfter(to))
                            found.add(new Object[]{time, r, i});
                    }
            }
        }
        found.sort(Comparator.comparing(o -> (LocalDateTime) o[0]));

        final List<Object> departures = new ArrayList<>();
        for (final Object[] f : found)
        {
            final LocalDateTime time = (LocalDateTime) f[0];
            final Route route = routes.get((int) f[1]);
            final Map<String, Object> departure = new LinkedHashMap<>();
            departure.put("name", tripName((int) f[1], time.minusMinutes(route.offsets[(int) f[2]])));
            departure.put("type", route.type);
            departure.put("time", TIME.format(time));
            departure.put("date", DATE.format(time));
            if (route.track != null)
                departure.put("track", route.track);
            departure.put("direction", stations.get(route.stops[route.stops.length - 1])[1]);
            final String ref = f[1] + "_" + REF_TIME.format(time.minusMinutes(route.offsets[(int) f[2]]));
            departure.put("JourneyDetailRef", Map.of("ref", "http://" + host + "/rest/journeyDetail?ref=" + ref));
            departures.add(departure);
        }

        // No departures: the board comes without a "Departure" list.
        final Map<String, Object> board = new LinkedHashMap<>();
        if (!departures.isEmpty())
            board.put("Departure", departures);
        return Map.of("DepartureBoard", board);
    }

    /** The trip of ref "routeIndex_yyyyMMddHHmm" (start at its first stop), or null if ref names no route. */
    private Map<String, Object> journeyDetail(final String ref)
    {
        final String[] parts = ref == null ? new String[0] : ref.split("_");
        if (parts.length != 2 || !parts[0].matches("\\d+") || Integer.parseInt(parts[0]) >= routes.size())
            return null;
        final Route route = routes.get(Integer.parseInt(parts[0]));
        final LocalDateTime start = LocalDateTime.parse(parts[1], REF_TIME);

        final List<Object> stops = new ArrayList<>();
        for (int i = 0; i < route.stops.length; i++)
        {
            final String[] station = stations.get(route.stops[i]);
            final LocalDateTime time = start.plusMinutes(route.offsets[i]);
            final Map<String, Object> stop = new LinkedHashMap<>();
            stop.put("name", station[1]);
            stop.put("x", micro(station[3]));
            stop.put("y", micro(station[2]));
            if (i > 0)
            {
                stop.put("arrTime", TIME.format(time));
                stop.put("arrDate", DATE.format(time));
            }
            if (i < route.stops.length - 1)
            {
                stop.put("depTime", TIME.format(time));
                stop.put("depDate", DATE.format(time));
            }
            stops.add(stop);
        }

        final Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("JourneyName", List.of(Map.of("name", tripName(Integer.parseInt(parts[0]), start))));
        detail.put("JourneyType", List.of(Map.of("type", route.type)));
        detail.put("Stop", stops);
        return Map.of("JourneyDetail", detail);
    }

    /**
     * A numbered train ("RE 1234") gets its own number on each trip, as trains do: even one way, odd the other
     * (routes come in pairs); other lines keep their name.
     */
    private String tripName(final int routeIndex, final LocalDateTime start)
    {
        final Route route = routes.get(routeIndex);
        if (!route.type.matches("REG|IC|LYN|TOG") || !route.name.matches(".* \\d+"))
            return route.name;
        final int number = Integer.parseInt(route.name.substring(route.name.lastIndexOf(' ') + 1));
        final int trip = start.toLocalTime().toSecondOfDay() / 60 / route.headway;
        return route.name.substring(0, route.name.lastIndexOf(' ') + 1) + (number + 2 * trip + routeIndex % 2);
    }

    private static String micro(final String degrees)
    {
        return String.valueOf(Math.round(Double.parseDouble(degrees) * 1e6));
    }

    /** Stations within maxRadius metres of coordX/coordY (micro-degrees), nearest first, at most maxNumber. */
    private Map<String, Object> stopsNearby(final Map<String, String> query)
    {
        final double lon = Integer.parseInt(query.get("coordX")) / 1e6;
        final double lat = Integer.parseInt(query.get("coordY")) / 1e6;
        final int radius = Integer.parseInt(query.get("maxRadius"));
        final int max = Integer.parseInt(query.get("maxNumber"));

        final List<Map<String, Object>> found = new ArrayList<>();
        for (final String[] station : stations.values())
        {
            final int distance = (int) Math.round(metres(lat, lon, Double.parseDouble(station[2]), Double.parseDouble(station[3])));
            if (distance > radius)
                continue;
            final Map<String, Object> stop = new LinkedHashMap<>();
            stop.put("name", station[1]);
            stop.put("x", Long.parseLong(micro(station[3])));
            stop.put("y", Long.parseLong(micro(station[2])));
            stop.put("id", station[0]);
            stop.put("distance", distance);
            found.add(stop);
        }
        found.sort(Comparator.comparing(s -> (Integer) s.get("distance")));

        final Map<String, Object> list = new LinkedHashMap<>();
        if (!found.isEmpty())
            list.put("StopLocation", found.subList(0, Math.min(max, found.size())));
        return Map.of("LocationList", list);
    }

    private static double metres(final double lat1, final double lon1, final double lat2, final double lon2)
    {
        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lon2 - lon1);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                         + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** A plain PNG of size "WxH". */
    private static byte[] map(final String size) throws IOException
    {
        final String[] wh = size.split("x");
        // Every reply is a blank image in one fixed colour at the asked size, whereas a real
        // static-map service draws the map and any requested markers.
        final BufferedImage image = new BufferedImage(Math.max(1, Integer.parseInt(wh[0])), Math.max(1, Integer.parseInt(wh[1])), BufferedImage.TYPE_INT_RGB);
        final Graphics g = image.getGraphics();
        g.setColor(new Color(0xE5E3DF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
