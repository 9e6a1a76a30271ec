// Stand-in for the app's booking web service (not available here): in memory, for tests and the start command.
package stubs.bookingserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BookingServer {

    static final class Account {
        final String companyId, email, password, name, phone;

        Account(String companyId, String email, String password, String name, String phone) {
            this.companyId = companyId;
            this.email = email;
            this.password = password;
            this.name = name;
            this.phone = phone;
        }
    }

    static final class VoidedPreauth {
        final BigDecimal amount;
        final String comment;

        VoidedPreauth(BigDecimal amount, String comment) {
            this.amount = amount;
            this.comment = comment;
        }
    }

    static final class Service {
        final long id;
        final String name, description, icon;
        final double latitude, longitude, radiusKm;

        Service(long id, String name, String description, String icon, double latitude, double longitude, double radiusKm) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.icon = icon;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radiusKm = radiusKm;
        }
    }

    static final class Point {
        final String text;
        final long serviceId;
        final double latitude, longitude;

        Point(String text, long serviceId, double latitude, double longitude) {
            this.text = text;
            this.serviceId = serviceId;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** Vehicles are seen this far from a point; an address is found this near; cars cover half a km a minute. */
    static final class Driver {
        final String name, vehicle, registration;
        final double latitude, longitude;
        JsonObject booking;
        byte[] photo;

        Driver(String name, String vehicle, String registration, double latitude, double longitude) {
            this.name = name;
            this.vehicle = vehicle;
            this.registration = registration;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private static final double VEHICLE_RANGE_KM = 5, ADDRESS_RANGE_KM = 0.5, KM_PER_MINUTE = 0.5;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final List<Service> services = new ArrayList<Service>();
    private final List<Point> vehicles = new ArrayList<Point>();
    private final List<Point> addresses = new ArrayList<Point>();
    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> tokens = new HashMap<String, Account>();
    private final List<String> signIns = new ArrayList<String>();
    private final Map<String, VoidedPreauth> voided = new HashMap<String, VoidedPreauth>();
    private final Map<Long, double[]> fares = new HashMap<Long, double[]>();
    private final List<JsonObject> bookings = new ArrayList<JsonObject>();
    private final List<Driver> drivers = new ArrayList<Driver>();
    private final List<Map<String, Object>> ratingQuestions = new ArrayList<Map<String, Object>>();
    private final List<JsonObject> receipts = new ArrayList<JsonObject>();

    private BookingServer(HttpServer http) {
        this.http = http;
        http.createContext("/", this::handle);
    }

    public static BookingServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            BookingServer server = new BookingServer(http);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void addPrivateAccount(String email, String password, String name, String phone) {
        accounts.put(key(null, email), new Account(null, email, password, name, phone));
    }

    public synchronized void addBusinessAccount(String companyId, String email, String password, String name, String phone) {
        accounts.put(key(companyId, email), new Account(companyId, email, password, name, phone));
    }

    /** A service (class of vehicle) offered within radiusKm of a point; icon is a vehicle type such as SALOON. */
    public synchronized void addService(long id, String name, String description, String icon, double latitude, double longitude, double radiusKm) {
        services.add(new Service(id, name, description, icon, latitude, longitude, radiusKm));
    }

    public synchronized void addVehicle(long serviceId, double latitude, double longitude) {
        vehicles.add(new Point(null, serviceId, latitude, longitude));
    }

    public synchronized void addAddress(String address, double latitude, double longitude) {
        addresses.add(new Point(address, 0, latitude, longitude));
    }

    /** A service's fare: base plus perKm for each km from stop to stop (3 + 1.5/km when not set). */
    public synchronized void setFare(long serviceId, double base, double perKm) {
        fares.put(serviceId, new double[]{base, perKm});
    }

    /** A driver, free to take a booking whose pickup is within reach. */
    public synchronized void addDriver(String name, String vehicle, String registration, double latitude, double longitude) {
        drivers.add(new Driver(name, vehicle, registration, latitude, longitude));
    }

    /**
     * Moves a booking on as time does: a driver is found (the nearest free one in reach, or none),
     * arrives, takes the passenger on board, completes the journey.
     */
    public synchronized void moveOn(long id) {
        JsonObject booking = booking(id);
        JsonObject pickup = booking.getAsJsonArray("stops").get(0).getAsJsonObject();
        switch (string(booking, "status")) {
            case "CONFIRMED":
                Driver nearest = null;
                double best = VEHICLE_RANGE_KM;
                for (Driver driver : drivers) {
                    double d = km(driver.latitude, driver.longitude, pickup.get("latitude").getAsDouble(), pickup.get("longitude").getAsDouble());
                    if (driver.booking == null && d <= best) {
                        nearest = driver;
                        best = d;
                    }
                }
                if (nearest == null) {
                    booking.addProperty("status", "NO_DRIVERS");
                    break;
                }
                nearest.booking = booking;
                booking.addProperty("status", "DRIVER_FOUND");
                booking.addProperty("driverName", nearest.name);
                booking.addProperty("vehicle", nearest.vehicle);
                booking.addProperty("registration", nearest.registration);
                booking.add("driverPhoto", new Gson().toJsonTree(nearest.photo));
                booking.addProperty("eta", (int) Math.ceil(best / KM_PER_MINUTE));
                break;
            case "DRIVER_FOUND":
                booking.addProperty("status", "ARRIVED");
                booking.addProperty("eta", 0);
                break;
            case "ARRIVED":
                booking.addProperty("status", "ON_BOARD");
                booking.remove("eta");
                break;
            case "ON_BOARD":
                booking.addProperty("status", "COMPLETED");
                release(booking);
                break;
            default:
                throw new IllegalStateException("booking " + id + " is " + string(booking, "status"));
        }
    }

    /** The card payment of a booking failed: the service gives a page where it can be put right. */
    public synchronized void failPayment(long id) {
        booking(id).addProperty("paymentUrl", "http://127.0.0.1:" + port() + "/pay/" + id);
    }

    /** The photo of a driver, which the bookings the driver takes carry. */
    public synchronized void setDriverPhoto(String name, byte[] photo) {
        for (Driver driver : drivers) {
            if (driver.name.equals(name)) {
                driver.photo = photo;
            }
        }
    }

    /** A question a finished journey is rated on; a required one must have an answer. */
    public synchronized void addRatingQuestion(String name, boolean required) {
        Map<String, Object> question = new LinkedHashMap<String, Object>();
        question.put("id", ratingQuestions.size() + 1);
        question.put("name", name);
        question.put("required", required);
        ratingQuestions.add(question);
    }

    /** The receipts sent: {email, bookingId}. */
    public synchronized List<JsonObject> receipts() {
        return new ArrayList<JsonObject>(receipts);
    }

    /** The bookings placed, as the service holds them (with remoteId, status, price, owner). */
    public synchronized List<JsonObject> bookings() {
        return new ArrayList<JsonObject>(bookings);
    }

    public synchronized boolean hasAccount(String email) {
        return accounts.containsKey(key(null, email));
    }

    public synchronized List<String> signIns() {
        return new ArrayList<String>(signIns);
    }

    public static void main(String[] args) throws InterruptedException {
        BookingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8180);
        System.out.println("Booking server on http://127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    private static String key(String companyId, String email) {
        String mail = email == null ? "" : email.toLowerCase(Locale.ROOT);
        return companyId == null ? "private:" + mail : "business:" + companyId + ":" + mail;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        try {
            if (route.equals("POST /auth/login")) {
                login(exchange, read(exchange));
            } else if (route.equals("POST /payments/preauth/void")) {
                send(exchange, 200, voidPreauth(read(exchange)));
            } else if (route.equals("POST /auth/delete")) {
                Account account = tokens.remove(string(read(exchange), "token"));
                if (account != null) {
                    accounts.remove(key(account.companyId, account.email));
                }
                send(exchange, account == null ? 401 : 200, error(account == null ? "NOT_SIGNED_IN" : null));
            } else if (route.equals("POST /bookings/price")) {
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("price", price(read(exchange)));
                send(exchange, 200, answer);
            } else if (route.equals("POST /bookings")) {
                String session = exchange.getRequestHeaders().getFirst("Authorization");
                Account account = session == null ? null : tokens.get(session.replace("Bearer ", ""));
                JsonObject booking = read(exchange);
                if (account == null) {
                    send(exchange, 401, error("UNAUTHORIZED"));
                } else if (!booking.has("serviceRecord") || booking.get("serviceRecord").isJsonNull() || booking.getAsJsonArray("stops").size() < 2) {
                    send(exchange, 400, error("INCOMPLETE"));
                } else if (booking.getAsJsonObject("methodOfPayment").get("card").getAsBoolean() && string(booking, "paymentReceiptId") == null) {
                    send(exchange, 402, error("PAYMENT_REQUIRED"));
                } else {
                    booking.addProperty("remoteId", 1001 + bookings.size());
                    booking.addProperty("status", "CONFIRMED");
                    booking.addProperty("price", price(booking));
                    booking.addProperty("owner", account.email);
                    bookings.add(booking);
                    send(exchange, 200, booking);
                }
            } else if (route.equals("POST /receipts")) {
                JsonObject receipt = read(exchange);
                JsonObject booking = booking(receipt.get("bookingId").getAsLong());
                boolean sent = booking != null && "COMPLETED".equals(string(booking, "status")) && string(receipt, "email") != null;
                if (sent) {
                    receipts.add(receipt);
                }
                send(exchange, sent ? 200 : 409, sent ? receipt : error("NOT_ALLOWED"));
            } else if (route.matches("(GET|POST|PUT) /bookings/\\d+(/\\w+)?")) {
                String session = exchange.getRequestHeaders().getFirst("Authorization");
                Account account = session == null ? null : tokens.get(session.replace("Bearer ", ""));
                String[] path = route.split(" ")[1].split("/");
                JsonObject booking = booking(Long.parseLong(path[2]));
                if (account == null || booking == null || !account.email.equals(string(booking, "owner"))) {
                    send(exchange, 404, error("NOT_FOUND"));
                } else {
                    Object answer = act(booking, route.split(" ")[0] + " " + (path.length > 3 ? path[3] : ""), exchange);
                    send(exchange, answer == null ? 409 : 200, answer == null ? error("NOT_ALLOWED") : answer);
                }
            } else if (route.startsWith("GET /track/")) {
                JsonObject booking = null;
                for (JsonObject b : bookings) {
                    booking = route.endsWith("/" + string(b, "trackingToken")) ? b : booking;
                }
                send(exchange, booking == null ? 404 : 200, booking == null ? error("NOT_FOUND") : booking.get("status"));
            } else if (route.startsWith("GET /")) {
                Map<String, String> query = query(exchange);
                Object answer = route.equals("GET /addresses") ? findAddresses(query.get("text")) : null;
                if (answer == null && query.containsKey("lat") && query.containsKey("lon")) {
                    double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
                    answer = route.equals("GET /address") ? addressAt(lat, lon)
                            : route.equals("GET /vehicles") ? vehiclesNear(lat, lon)
                            : route.equals("GET /availability") ? availability(lat, lon, query.get("service")) : null;
                }
                send(exchange, answer == null ? 404 : 200, answer == null ? error("NOT_FOUND") : answer);
            } else {
                send(exchange, 404, error("NOT_FOUND"));
            }
        } catch (RuntimeException e) { // malformed JSON, wrong types, missing required fields
            send(exchange, 400, error("BAD_REQUEST"));
        }
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void login(HttpExchange exchange, JsonObject request) throws IOException {
        String profile = string(request, "profile");
        String companyId = string(request, "companyId");
        String email = string(request, "email");
        String password = string(request, "password");
        boolean business = "BUSINESS".equals(profile);
        if (!business && !"PRIVATE".equals(profile) || business && companyId == null) {
            throw new IllegalArgumentException("profile");
        }
        Account account = accounts.get(key(business ? companyId : null, email));
        if (account == null || !account.password.equals(password)) {
            Map<String, Object> wrong = error("WRONG_CREDENTIALS");
            wrong.put("message", "Wrong e-mail or password");
            send(exchange, 401, wrong);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        signIns.add(account.email);
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("name", account.name);
        user.put("email", account.email);
        user.put("phone", account.phone);
        user.put("account", account.companyId);
        user.put("profile", account.companyId == null ? "PRIVATE" : "BUSINESS");
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("token", token);
        answer.put("user", user);
        send(exchange, 200, answer);
    }

    private List<Map<String, Object>> findAddresses(String text) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Point address : addresses) {
            if (text != null && address.text.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                found.add(address(address));
            }
        }
        return found;
    }

    /** The nearest known address within ADDRESS_RANGE_KM, or an empty one. */
    private Map<String, Object> addressAt(double lat, double lon) {
        Point nearest = null;
        for (Point address : addresses) {
            if (km(lat, lon, address.latitude, address.longitude) <= ADDRESS_RANGE_KM
                    && (nearest == null || km(lat, lon, address.latitude, address.longitude) < km(lat, lon, nearest.latitude, nearest.longitude))) {
                nearest = address;
            }
        }
        return nearest == null ? new LinkedHashMap<String, Object>() : address(nearest);
    }

    private List<Map<String, Object>> vehiclesNear(double lat, double lon) {
        List<Map<String, Object>> near = new ArrayList<Map<String, Object>>();
        for (Point vehicle : vehicles) {
            if (km(lat, lon, vehicle.latitude, vehicle.longitude) <= VEHICLE_RANGE_KM) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("latitude", vehicle.latitude);
                item.put("longitude", vehicle.longitude);
                item.put("serviceId", vehicle.serviceId);
                near.add(item);
            }
        }
        return near;
    }

    /**
     * The services whose area holds the point, and for the asked one (else the first) whether a
     * car of it can come: the nearest one's minutes away, or why not.
     */
    private Map<String, Object> availability(double lat, double lon, String serviceId) {
        List<Map<String, Object>> offered = new ArrayList<Map<String, Object>>();
        Service chosen = null;
        for (Service service : services) {
            if (km(lat, lon, service.latitude, service.longitude) <= service.radiusKm) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("remoteId", service.id);
                item.put("name", service.name);
                item.put("description", service.description);
                item.put("vehicleTypeIcon", service.icon);
                offered.add(item);
                if (chosen == null || String.valueOf(service.id).equals(serviceId)) {
                    chosen = service;
                }
            }
        }
        Double nearest = null;
        for (Point vehicle : vehicles) {
            double km = km(lat, lon, vehicle.latitude, vehicle.longitude);
            if (chosen != null && vehicle.serviceId == chosen.id && km <= VEHICLE_RANGE_KM && (nearest == null || km < nearest)) {
                nearest = km;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("services", offered);
        answer.put("serviceId", chosen == null ? null : chosen.id);
        answer.put("available", nearest != null);
        answer.put("prebookable", chosen != null);
        answer.put("callable", chosen == null);
        if (nearest != null) {
            int eta = Math.max(1, (int) Math.ceil(nearest / KM_PER_MINUTE));
            answer.put("etaMin", eta);
            answer.put("etaMax", eta + 3);
        }
        answer.put("warning", chosen == null ? "We don't serve this area yet. Tap to call us and book."
                : nearest == null ? "No " + chosen.name + " can come now. You can book one for later." : null);
        return answer;
    }

    /** What a user's call does to their booking; null when its status does not allow it. */
    private Object act(JsonObject booking, String call, HttpExchange exchange) throws IOException {
        String status = string(booking, "status");
        boolean driverComing = status.equals("DRIVER_FOUND") || status.equals("ARRIVED");
        boolean waiting = status.equals("CONFIRMED") || status.equals("NO_DRIVERS");
        if (call.equals("GET ")) {
            return booking;
        } else if (call.equals("PUT ") && waiting) {
            // The passenger's own parts of a booking that no driver has taken yet.
            JsonObject edited = read(exchange);
            for (String field : new String[]{"stops", "serviceRecord", "date", "holdOffTime", "flightNumber", "notes", "passengers", "booker"}) {
                booking.remove(field);
                if (edited.has(field)) {
                    booking.add(field, edited.get(field));
                }
            }
            booking.addProperty("price", price(booking));
            return booking;
        } else if (call.equals("PUT time") && waiting) {
            booking.add("date", read(exchange).get("date"));
            return booking;
        } else if (call.equals("POST repeat") || call.equals("POST return")) {
            // A new booking to place, of the same journey or back: not the service's yet.
            JsonObject copy = booking.deepCopy();
            for (String field : new String[]{"remoteId", "status", "owner", "driverName", "vehicle", "registration", "eta", "ready",
                    "paymentUrl", "paymentReceiptId", "trackingToken", "rating", "date"}) {
                copy.remove(field);
            }
            if (call.equals("POST return")) {
                java.util.List<JsonElement> stops = new ArrayList<JsonElement>();
                copy.getAsJsonArray("stops").forEach(stops::add);
                java.util.Collections.reverse(stops);
                copy.add("stops", new JsonArray());
                stops.forEach(copy.getAsJsonArray("stops")::add);
            }
            return copy;
        } else if (call.equals("GET rating") && status.equals("COMPLETED") && !booking.has("rating")) {
            Map<String, Object> form = new LinkedHashMap<String, Object>();
            form.put("questions", ratingQuestions);
            form.put("required", ratingQuestions.stream().anyMatch(q -> (Boolean) q.get("required")));
            form.put("driverName", string(booking, "driverName"));
            return form;
        } else if (call.equals("POST rating") && status.equals("COMPLETED") && !booking.has("rating")) {
            JsonObject rating = read(exchange);
            for (Map<String, Object> question : ratingQuestions) {
                if ((Boolean) question.get("required") && !rating.getAsJsonObject("answers").has(String.valueOf(question.get("id")))) {
                    return null;
                }
            }
            booking.add("rating", rating.get("rating"));
            booking.add("ratingAnswers", rating.get("answers"));
            booking.add("ratingComment", rating.get("comment"));
            return booking;
        } else if (call.equals("POST cancel") && (driverComing || status.equals("CONFIRMED") || status.equals("NO_DRIVERS"))) {
            booking.addProperty("status", "CANCELLED");
            release(booking);
            return booking;
        } else if (call.equals("POST ready") && driverComing) {
            booking.addProperty("ready", true);
            return booking;
        } else if (call.equals("POST retry") && status.equals("NO_DRIVERS")) {
            booking.addProperty("status", "CONFIRMED");
            return booking;
        } else if (call.equals("GET share")) {
            if (!booking.has("trackingToken")) {
                booking.addProperty("trackingToken", UUID.randomUUID().toString());
            }
            Map<String, Object> link = new LinkedHashMap<String, Object>();
            link.put("url", "http://127.0.0.1:" + port() + "/track/" + string(booking, "trackingToken"));
            return link;
        }
        return null;
    }

    private void release(JsonObject booking) {
        for (Driver driver : drivers) {
            if (driver.booking == booking) {
                driver.booking = null;
            }
        }
        booking.remove("eta");
    }

    private JsonObject booking(long id) {
        for (JsonObject booking : bookings) {
            if (booking.get("remoteId").getAsLong() == id) {
                return booking;
            }
        }
        return null;
    }

    /** The service's fare over the stops in order, to the penny. */
    private double price(JsonObject booking) {
        JsonElement service = booking.get("serviceRecord");
        double[] fare = service == null || service.isJsonNull() ? null : fares.get(service.getAsJsonObject().get("remoteId").getAsLong());
        double km = 0;
        JsonObject last = null;
        for (JsonElement element : booking.getAsJsonArray("stops")) {
            JsonObject stop = element.getAsJsonObject();
            if (last != null) {
                km += km(last.get("latitude").getAsDouble(), last.get("longitude").getAsDouble(), stop.get("latitude").getAsDouble(), stop.get("longitude").getAsDouble());
            }
            last = stop;
        }
        return Math.round((fare == null ? 3 + 1.5 * km : fare[0] + fare[1] * km) * 100) / 100.0;
    }

    private static Map<String, Object> address(Point point) {
        Map<String, Object> address = new LinkedHashMap<String, Object>();
        address.put("address", point.text);
        address.put("latitude", point.latitude);
        address.put("longitude", point.longitude);
        return address;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private Map<String, Object> voidPreauth(JsonObject request) {
        String receiptId = string(request, "receiptId");
        String amount = string(request, "receiptAmount");
        VoidedPreauth record = new VoidedPreauth(amount == null ? null : new BigDecimal(amount), string(request, "comment"));
        if (receiptId == null) {
            return error("NO_RECEIPT");
        }
        if (voided.containsKey(receiptId)) {
            return error("ALREADY_VOIDED");
        }
        voided.put(receiptId, record);
        return error(null);
    }

    private static Map<String, Object> error(String code) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("error", code);
        return error;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        JsonElement json = JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return json.getAsJsonObject(); // IllegalStateException when not an object
    }
}
