/*
 * Stand-in for the fleet web service (service.asmx) that the app signs in to and reads vehicles and
 * trips from; the real one can't be had here. It answers each method from fleet-data.json the way
 * the app reads it: POST <base>/<Method> with a JSON body, answer {"d":{"Data":"<text>","Reason":n}}
 * with n the app's Reason code (0 success, 1 error). Times in the data are on the app's GMT+5 clock.
 * It speaks HTTPS only, as the service's host, behind a proxy port that tunnels CONNECT requests to
 * it: a client reaches it through the JVM's https.proxyHost/https.proxyPort setting and trusts its
 * certificate from keyStore().
 */
package fleetservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Loads fleet-data.json once in the constructor, turning each listed time into milliseconds. It
 * then serves that data from an HTTPS server on a free loopback port, which the proxy socket
 * returned by start forwards into. handle takes the method name from the last path segment, and
 * answer dispatches on it. AuthenticateUser stores the matched user under a fresh random key in
 * usersByKey, and every other method must send that key back as UserKey, so sign-in has to come
 * first and keys last only as long as this object. The loaded records are not changed after
 * construction: replies put their dates in the /Date(ms)/ form on copies or newly built objects.
 */
public class FleetService {
    /** The service's host name, which its certificate names. */
    public static final String HOST = "api.fleetapp.example";
    private static final char[] KEY_PASSWORD = "fleet-stand-in".toCharArray();
    private static KeyStore keyStore;

    private static final int SUCCESS = 0;
    private static final int ERROR = 1;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private final JsonObject data;
    private final Map<String, JsonObject> usersByKey = new ConcurrentHashMap<>();
    private HttpsServer server;
    private ServerSocket proxy;

    public FleetService() throws IOException, ParseException {
        try (InputStreamReader reader = new InputStreamReader(
                FleetService.class.getResourceAsStream("/fleet-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Each time is kept as milliseconds from here on.
        String[][] times = {{"Vehicles", "RecordDateTime"}, {"Trips", "StartDateTime"},
                {"Trips", "EndDateTime"}, {"Points", "RecordDateTime"}};
        for (String[] field : times) {
            for (JsonElement record : data.getAsJsonArray(field[0])) {
                JsonObject object = record.getAsJsonObject();
                object.addProperty(field[1], time(text(object, field[1])));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = new FleetService().start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Fleet service stand-in: https://" + HOST + " through the proxy 127.0.0.1:" + port);
    }

    /**
     * A key pair and self-signed certificate for HOST, made once with the JDK's keytool; a client
     * trusts the service by trusting this store.
     */
    public static synchronized KeyStore keyStore() throws IOException, GeneralSecurityException, InterruptedException {
        if (keyStore == null) {
            File file = File.createTempFile("fleet-service", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(KEY_PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, KEY_PASSWORD);
            }
            keyStore = store;
        }
        return keyStore;
    }

    /** Listens on this machine, its proxy on the given port (0 takes a free one). Returns that port. */
    public int start(int port) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();

        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    Thread tunnel = new Thread(() -> tunnel(client));
                    tunnel.setDaemon(true);
                    tunnel.start();
                }
            } catch (IOException closed) {
                // stop() closed the proxy.
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // Closed already.
        }
        server.stop(0);
    }

    /** Answers a proxy's CONNECT request, whatever host it names, by piping its bytes to the service. */
    private void tunnel(Socket client) {
        try (Socket clientSocket = client; Socket service = new Socket(InetAddress.getLoopbackAddress(),
                server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            // The request line and headers end with an empty line.
            for (int last = 0, c = 0; last != 0x0d0a0d0a; last = (last << 8) | c) {
                if ((c = in.read()) < 0) {
                    return;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread upstream = new Thread(() -> {
                try {
                    in.transferTo(service.getOutputStream());
                    service.shutdownOutput();
                } catch (IOException closed) {
                    // Either side closed.
                }
            });
            upstream.setDaemon(true);
            upstream.start();
            service.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException closed) {
            // Either side closed.
        }
    }

    /** The stored record of a vehicle, as its tracker last reported it. */
    public JsonObject vehicle(long unitMasterId) {
        for (JsonElement vehicle : data.getAsJsonArray("Vehicles")) {
            if (vehicle.getAsJsonObject().get("UnitMasterID").getAsLong() == unitMasterId) {
                return vehicle.getAsJsonObject();
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        int status = 200;
        String answer;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            answer = answer(method, JsonParser.parseReader(reader).getAsJsonObject());
        } catch (JsonParseException | IllegalStateException e) {
            status = 500;
            answer = message("The request body is not a JSON object.");
        } catch (ParseException e) {
            answer = reply(ERROR, "Unreadable date: " + e.getMessage());
        }
        if (answer == null) {
            status = 500;
            answer = message("Unknown web method " + method + ".");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String method, JsonObject request) throws ParseException {
        if (method.equals("AuthenticateUser")) {
            for (JsonElement user : data.getAsJsonArray("Users")) {
                JsonObject candidate = user.getAsJsonObject();
                if (text(candidate, "UserName").equals(text(request, "UserName"))
                        && text(candidate, "Password").equals(text(request, "Password"))) {
                    String key = UUID.randomUUID().toString();
                    usersByKey.put(key, candidate);
                    return reply(SUCCESS, key);
                }
            }
            return reply(ERROR, "The user name or password is incorrect.");
        }

        JsonObject user = usersByKey.get(text(request, "UserKey"));
        if (user == null) {
            return reply(ERROR, "Unknown user key.");
        }
        JsonArray vehicles = new JsonArray();
        for (JsonElement unit : user.getAsJsonArray("Units")) {
            vehicles.add(withWireDate(vehicle(unit.getAsLong()), "RecordDateTime"));
        }
        // The details name a vehicle by its UnitMasterID, the trips by its UnitID text.
        String idField = method.equals("GetVehicleDetailsByUnitID") ? "UnitMasterID" : "UnitID";
        JsonObject vehicle = null;
        for (JsonElement owned : vehicles) {
            if (text(owned.getAsJsonObject(), idField).equals(text(request, "UnitID"))) {
                vehicle = owned.getAsJsonObject();
            }
        }

        switch (method) {
            case "GetVehiclesByLogin":
                return reply(SUCCESS, vehicles.toString());
            case "GetVehicleDetailsByUnitID":
                if (vehicle == null) {
                    return reply(ERROR, "No such vehicle.");
                }
                JsonArray details = new JsonArray();
                details.add(vehicle);
                return reply(SUCCESS, details.toString());
            case "GetVehicleTrips":
                if (vehicle == null) {
                    return reply(ERROR, "No such vehicle.");
                }
                return reply(SUCCESS, trips(text(vehicle, "UnitID"), text(request, "Date")).toString());
            case "GetVehicleTripDetails":
                if (vehicle == null) {
                    return reply(ERROR, "No such vehicle.");
                }
                JsonArray steps = new JsonArray();
                for (JsonObject step : points(text(vehicle, "UnitID"),
                        time(text(request, "StartDate")), time(text(request, "EndDate")))) {
                    steps.add(withWireDate(step, "RecordDateTime"));
                }
                return reply(SUCCESS, steps.toString());
            default:
                return null;
        }
    }

    /** The trips that start on the given day ("y-M-d"), and the whole day worked out from them. */
    private JsonObject trips(String unitId, String day) throws ParseException {
        SimpleDateFormat dayFormat = new SimpleDateFormat("y-M-d");
        dayFormat.setTimeZone(TimeZone.getTimeZone("GMT+5"));
        dayFormat.setLenient(false);
        long dayStart = dayFormat.parse(day).getTime();

        List<JsonObject> trips = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("Trips")) {
            JsonObject trip = element.getAsJsonObject();
            long start = trip.get("StartDateTime").getAsLong();
            if (text(trip, "UnitID").equals(unitId) && start >= dayStart && start < dayStart + DAY_MILLIS) {
                trips.add(trip);
            }
        }
        trips.sort(Comparator.comparingLong(trip -> trip.get("StartDateTime").getAsLong()));

        JsonObject answer = new JsonObject();
        JsonArray tripData = new JsonArray();
        long travelTime = 0;
        long mileage = 0;
        for (JsonObject trip : trips) {
            long start = trip.get("StartDateTime").getAsLong();
            long end = trip.get("EndDateTime").getAsLong();
            tripData.add(tripOnWire(unitId, trip.get("ID").getAsInt(), start, end, (end - start) / 1000,
                    trip.get("Mileage").getAsLong()));
            travelTime += (end - start) / 1000;
            mileage += trip.get("Mileage").getAsLong();
        }
        if (!trips.isEmpty()) {
            answer.add("AllDayData", tripOnWire(unitId, 0, trips.get(0).get("StartDateTime").getAsLong(),
                    trips.get(trips.size() - 1).get("EndDateTime").getAsLong(), travelTime, mileage));
        }
        answer.add("TripData", tripData);
        return answer;
    }

    private JsonObject tripOnWire(String unitId, int id, long start, long end, long travelTime, long mileage) {
        List<JsonObject> points = points(unitId, start, end);
        JsonObject trip = new JsonObject();
        trip.addProperty("ID", id);
        trip.addProperty("StartDateTime", "/Date(" + start + ")/");
        trip.addProperty("EndDateTime", "/Date(" + end + ")/");
        trip.addProperty("TravelTime", travelTime);
        trip.addProperty("Mileage", mileage);
        trip.add("StartPoint", point(points.isEmpty() ? null : points.get(0)));
        trip.add("EndPoint", point(points.isEmpty() ? null : points.get(points.size() - 1)));
        return trip;
    }

    private static JsonObject point(JsonObject recorded) {
        JsonObject point = new JsonObject();
        point.addProperty("Latitude", recorded == null ? 0 : recorded.get("LAT").getAsDouble());
        point.addProperty("Longitude", recorded == null ? 0 : recorded.get("LON").getAsDouble());
        return point;
    }

    /** The unit's recorded points from start to end, in time order. */
    private List<JsonObject> points(String unitId, long start, long end) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("Points")) {
            JsonObject point = element.getAsJsonObject();
            long at = point.get("RecordDateTime").getAsLong();
            if (text(point, "UnitID").equals(unitId) && at >= start && at <= end) {
                points.add(point);
            }
        }
        points.sort(Comparator.comparingLong(point -> point.get("RecordDateTime").getAsLong()));
        return points;
    }

    /** A copy with the given time in the service's "/Date(ms)/" form. */
    private static JsonObject withWireDate(JsonObject record, String name) {
        JsonObject copy = record.deepCopy();
        copy.addProperty(name, "/Date(" + record.get(name).getAsLong() + ")/");
        return copy;
    }

    /** Parses "y-MM-dd HH:mm:ss" on the app's GMT+5 clock. */
    private static long time(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("y-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+5"));
        format.setLenient(false);
        return format.parse(text).getTime();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String reply(int reason, String data) {
        JsonObject d = new JsonObject();
        d.addProperty("Data", data);
        d.addProperty("Reason", reason);
        JsonObject answer = new JsonObject();
        answer.add("d", d);
        return answer.toString();
    }

    private static String message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Message", text);
        return answer.toString();
    }
}
