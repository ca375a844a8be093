/*
 * Stand-in for the maker's weather web service (https://watchfaces.example/wserv/), which can't be
 * reached here. A small HTTP server on the loopback address: GET /wserv/weather/?lat=&lon=&units=
 * answers with the nearest place of a small table, its conditions, the temperature in the unit
 * asked for (C or F) and the current time. A request without coordinates is refused.
 * Start: java -cp target/classes example.wserv.WeatherServiceStandIn [port], then set the preference
 * weather_service_url to http://127.0.0.1:<port>/wserv/.
 */
package example.wserv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class WeatherServiceStandIn {
    /** city, country, latitude, longitude, description, icon, temperature, min, max (°C), humidity. */
    private static final Object[][] PLACES = {
            {"Oslo", "NO", 59.91, 10.75, "Light snow", "\u2744", -3, -6, -1, 80},
            {"London", "GB", 51.51, -0.13, "Light rain", "\u2602", 9, 6, 11, 85},
            {"Madrid", "ES", 40.42, -3.70, "Clear sky", "\u2600", 18, 10, 21, 40},
            {"New York", "US", 40.71, -74.01, "Overcast", "\u2601", 5, 2, 7, 60},
            {"Tokyo", "JP", 35.68, 139.69, "Overcast", "\u2601", 14, 11, 16, 70},
            {"Sydney", "AU", -33.87, 151.21, "Clear sky", "\u2600", 26, 19, 28, 55},
    };

    private WeatherServiceStandIn() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Weather service stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/wserv/");
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wserv/weather/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                int status = 200;
                String body;
                try {
                    body = answer(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")),
                            "F".equals(query.get("units")));
                } catch (NullPointerException | NumberFormatException e) {
                    status = 400;
                    body = "{\"error\":\"lat and lon are needed\"}";
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) values.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        return values;
    }

    /** The weather of the place nearest to the coordinates, as JSON. */
    static String answer(double lat, double lon, boolean fahrenheit) {
        Object[] nearest = PLACES[0];
        double nearestDistance = Double.MAX_VALUE;
        for (Object[] place : PLACES) {
            double distance = distance(lat, lon, (Double) place[2], (Double) place[3]);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = place;
            }
        }
        return String.format(Locale.US, "{\"city\":\"%s\",\"country\":\"%s\",\"lat\":\"%.2f\",\"lon\":\"%.2f\","
                        + "\"time\":%d,\"description\":\"%s\",\"icon\":\"%s\",\"temp\":\"%d\",\"min\":\"%d\","
                        + "\"max\":\"%d\",\"humidity\":\"%d\"}",
                nearest[0], nearest[1], nearest[2], nearest[3], System.currentTimeMillis() / 1000L,
                nearest[4], nearest[5], temperature((Integer) nearest[6], fahrenheit),
                temperature((Integer) nearest[7], fahrenheit), temperature((Integer) nearest[8], fahrenheit),
                nearest[9]);
    }

    private static long temperature(int celsius, boolean fahrenheit) {
        return fahrenheit ? Math.round(celsius * 9 / 5.0 + 32) : celsius;
    }

    /** The central angle between two points, in radians. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }
}
