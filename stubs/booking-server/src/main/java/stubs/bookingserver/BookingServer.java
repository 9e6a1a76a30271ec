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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class BookingServer {

    public static final class Account {
        public final String companyId, email;
        public String password, name, phone;
        public final List<JsonObject> cards = new ArrayList<JsonObject>();
        boolean activated = true;

        Account(String companyId, String email, String password, String name, String phone) {
            this.companyId = companyId;
            this.email = email;
            this.password = password;
            this.name = name;
            this.phone = phone;
        }
    }

    /**
     * A card payment or pre-authorisation: "Success", or "Pending" until its 3-D Secure is done.
     */
    public static final class Receipt {
        public final String id, type, amount, cardToken, md;
        public String result;
        public boolean voided;
        public BigDecimal tipVoided;

        Receipt(String id, String type, String amount, String cardToken, String result, String md) {
            this.id = id;
            this.type = type;
            this.amount = amount;
            this.cardToken = cardToken;
            this.result = result;
            this.md = md;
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
        boolean airport;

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
    private final Set<String> voided = new HashSet<String>();
    private final Map<String, Map<String, String>> registrations = new HashMap<String, Map<String, String>>();
    private final List<String> activationLinks = new ArrayList<String>();
    private final List<String> reminders = new ArrayList<String>();
    private final Map<String, Receipt> receipts = new HashMap<String, Receipt>();
    private boolean threeDSecure;
    private final java.util.Random random = new java.util.Random();
    private final Map<Long, double[]> fares = new HashMap<Long, double[]>();
    private final List<JsonObject> bookings = new ArrayList<JsonObject>();
    private final Map<String, Integer> prebookings = new HashMap<String, Integer>();
    private int warnAt = Integer.MAX_VALUE, blockAt = Integer.MAX_VALUE;
    private final Map<String, List<Map<String, Object>>> flights = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, Map<String, Map<String, Object>>> favorites = new HashMap<String, Map<String, Map<String, Object>>>();
    private final Map<Long, List<Map<String, Object>>> extras = new HashMap<Long, List<Map<String, Object>>>();
    private final Map<String, List<Map<String, Object>>> referenceTypes = new HashMap<String, List<Map<String, Object>>>();
    private final Map<Long, List<String>> referenceValues = new HashMap<Long, List<String>>();
    private final Map<String, Map<String, Object>> promos = new HashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> loyaltyCards = new HashMap<String, Map<String, Object>>();
    private final List<Driver> drivers = new ArrayList<Driver>();
    private final List<Map<String, Object>> ratingQuestions = new ArrayList<Map<String, Object>>();
    private final List<JsonObject> sentReceipts = new ArrayList<JsonObject>();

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

    /**
     * A business account created by its company that must open its activation link first; the
     * link's opening is activate().
     */
    public synchronized void addInactiveBusinessAccount(String companyId, String email, String password, String name, String phone) {
        addBusinessAccount(companyId, email, password, name, phone);
        accounts.get(key(companyId, email)).activated = false;
    }

    public synchronized void activate(String companyId, String email) {
        accounts.get(key(companyId, email)).activated = true;
    }

    /** The code last sent for the e-mail's registration. */
    public synchronized String confirmationCode(String email) {
        String code = null;
        for (Map<String, String> registration : registrations.values()) {
            if (registration.get("email").equalsIgnoreCase(email)) {
                code = registration.get("code");
            }
        }
        return code;
    }

    /** The e-mails the activation link was sent to again, in order. */
    public synchronized List<String> activationLinks() {
        return new ArrayList<String>(activationLinks);
    }

    /** The e-mails a password reset was sent to, in order. */
    public synchronized List<String> reminders() {
        return new ArrayList<String>(reminders);
    }

    /**
     * companyId null for a private account.
     */
    public synchronized Account account(String companyId, String email) {
        return accounts.get(key(companyId, email));
    }


    public synchronized Receipt receipt(String id) {
        return receipts.get(id);
    }

    /**
     * Card payments wait for the card holder's 3-D Secure verification from now on.
     */
    public synchronized void requireThreeDSecure(boolean required) {
        threeDSecure = required;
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

    /** An address at an airport: the app offers to link a pickup there to a flight. */
    public synchronized void addAirport(String address, double latitude, double longitude) {
        Point airport = new Point(address, 0, latitude, longitude);
        airport.airport = true;
        addresses.add(airport);
    }

    /** A service's fare: base plus perKm for each km from stop to stop (3 + 1.5/km when not set). */
    public synchronized void setFare(long serviceId, double base, double perKm) {
        fares.put(serviceId, new double[]{base, perKm});
    }

    /** An extra (child seat, pet) that bookings of a service can ask for, up to maxCount. */
    public synchronized void addExtra(long serviceId, String name, int maxCount) {
        Map<String, Object> extra = new LinkedHashMap<String, Object>();
        extra.put("name", name);
        extra.put("count", 0);
        extra.put("maxCount", maxCount);
        extras.computeIfAbsent(serviceId, id -> new ArrayList<Map<String, Object>>()).add(extra);
    }

    /** A kind of reference a company's bookings carry, with the values of its list. */
    public synchronized void addReferenceType(String companyId, long id, String name, boolean mandatory, boolean mustBeInList, String... values) {
        Map<String, Object> type = new LinkedHashMap<String, Object>();
        type.put("id", id);
        type.put("name", name);
        type.put("mandatory", mandatory);
        type.put("mustBeInList", mustBeInList);
        referenceTypes.computeIfAbsent(companyId, company -> new ArrayList<Map<String, Object>>()).add(type);
        referenceValues.put(id, java.util.Arrays.asList(values));
    }

    /** A promo code taking percent off the fare. */
    public synchronized void addPromo(String code, int discountPercent, String description) {
        Map<String, Object> voucher = new LinkedHashMap<String, Object>();
        voucher.put("code", code);
        voucher.put("discountPercent", discountPercent);
        voucher.put("description", description);
        promos.put(code.toUpperCase(Locale.ROOT), voucher);
    }

    /** The loyalty card of the account signed in with this e-mail. */
    public synchronized void addLoyaltyCard(String email, String number, double balance, double minimumPayment, String programName, String programDescription) {
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("number", number);
        card.put("balance", balance);
        card.put("minimumPayment", minimumPayment);
        card.put("programName", programName);
        card.put("programDescription", programDescription);
        loyaltyCards.put(email.toLowerCase(Locale.ROOT), card);
    }

    /** The balance left on the loyalty card of the account with this e-mail. */
    public synchronized double loyaltyBalance(String email) {
        return (Double) loyaltyCards.get(email.toLowerCase(Locale.ROOT)).get("balance");
    }

    /** Takes the amount off the account's card; false when there is no card or not enough on it. */
    private boolean payFromLoyaltyCard(Account account, double amount) {
        Map<String, Object> card = loyaltyCards.get(account.email.toLowerCase(Locale.ROOT));
        if (amount <= 0) {
            return true;
        }
        if (card == null || amount > (Double) card.get("balance")) {
            return false;
        }
        card.put("balance", (Double) card.get("balance") - amount);
        return true;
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
    public synchronized List<JsonObject> sentReceipts() {
        return new ArrayList<JsonObject>(sentReceipts);
    }

    /** The bookings placed, as the service holds them (with remoteId, status, price, owner). */
    public synchronized List<JsonObject> bookings() {
        List<JsonObject> copies = new ArrayList<JsonObject>();
        for (JsonObject booking : bookings) {
            copies.add(booking.deepCopy());
        }
        return copies;
    }

    public synchronized boolean hasAccount(String companyId, String email) {
        return accounts.containsKey(key(companyId, email));
    }

    /** From warnAt prebookings in an hour a new one is warned about; from blockAt it is refused. */
    public synchronized void setCapacity(int warnAt, int blockAt) {
        this.warnAt = warnAt;
        this.blockAt = blockAt;
    }

    /** A prebooking already taken for a time (yyyy-MM-ddTHH:mm:ss). */
    public synchronized void addPrebooking(String date) {
        prebookings.merge(date.substring(0, 13), 1, Integer::sum);
    }

    /** A trip (ARRIVAL or DEPARTURE) of a flight on its dates (yyyy-MM-ddTHH:mm:ss), late by delay minutes. */
    public synchronized void addFlightTrip(String number, String type, String counterpartAirport, String meetingPlace,
                                           double latitude, double longitude, int delay, String... dates) {
        List<Map<String, Object>> dateList = new ArrayList<Map<String, Object>>();
        for (String date : dates) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("date", date);
            item.put("status", delay > 0 ? "DELAYED" : "ON_TIME");
            item.put("delay", delay);
            dateList.add(item);
        }
        Map<String, Object> trip = new LinkedHashMap<String, Object>();
        trip.put("type", type);
        trip.put("counterpartAirport", counterpartAirport);
        trip.put("meetingPlace", address(new Point(meetingPlace, 0, latitude, longitude)));
        trip.put("dates", dateList);
        flights.computeIfAbsent(number.toUpperCase(Locale.ROOT), k -> new ArrayList<Map<String, Object>>()).add(trip);
    }

    /** The favourites an account saved: name to address. */
    public synchronized Map<String, String> favorites(String email) {
        Map<String, String> saved = new LinkedHashMap<String, String>();
        for (Map<String, Object> favorite : favorites.getOrDefault(email, new LinkedHashMap<String, Map<String, Object>>()).values()) {
            saved.put((String) favorite.get("name"), (String) favorite.get("address"));
        }
        return saved;
    }

    public synchronized List<String> signIns() {
        return new ArrayList<String>(signIns);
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
            } else if (route.equals("POST /registration")) {
                register(exchange, read(exchange));
            } else if (route.equals("POST /registration/confirm-code") || route.equals("POST /registration/confirm")) {
                confirm(exchange, read(exchange), route.endsWith("code") ? "code" : "password");
            } else if (route.equals("POST /activation/resend")) {
                resendActivation(exchange, read(exchange));
            } else if (route.equals("POST /auth/remind")) {
                remind(exchange, read(exchange));
            } else if (route.equals("POST /payments/receipt/void")) {
                voidReceipt(exchange, read(exchange));
            } else if (route.startsWith("POST /judo/transactions/")) {
                send(exchange, 200, judo(route.substring("POST /judo/transactions/".length()), read(exchange)));
            } else if (route.matches("POST /(profile|auth/password|cards)")) {
                String session = exchange.getRequestHeaders().getFirst("Authorization");
                Account account = session == null ? null : tokens.get(session.replace("Bearer ", ""));
                JsonObject body = read(exchange);
                if (account == null) {
                    send(exchange, 401, error("UNAUTHORIZED"));
                } else if (route.equals("POST /profile")) {
                    account.name = required(body, "name");
                    account.phone = string(body, "phone");
                    send(exchange, 200, user(account));
                } else if (route.equals("POST /auth/password")) {
                    account.password = required(body, "password");
                    send(exchange, 200, error(null));
                } else {
                    required(body, "cardToken");
                    account.cards.add(body);
                    send(exchange, 200, body);
                }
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
                Receipt preauth = receipts.get(String.valueOf(string(booking, "paymentReceiptId")));
                if (account == null) {
                    send(exchange, 401, error("UNAUTHORIZED"));
                } else if (!booking.has("serviceRecord") || booking.get("serviceRecord").isJsonNull() || booking.getAsJsonArray("stops").size() < 2) {
                    send(exchange, 400, error("INCOMPLETE"));
                } else if (booking.getAsJsonObject("methodOfPayment").get("card").getAsBoolean()
                        && (preauth == null || !"PreAuth".equals(preauth.type) || !"Success".equals(preauth.result) || preauth.voided)) {
                    send(exchange, 402, error("PAYMENT_REQUIRED"));
                } else if (!payFromLoyaltyCard(account, booking.has("loyaltyCardAmount") ? booking.get("loyaltyCardAmount").getAsDouble() : 0)) {
                    send(exchange, 402, error("LOYALTY_CARD_BALANCE"));
                } else {
                    booking.addProperty("remoteId", 1001 + bookings.size());
                    booking.addProperty("status", "CONFIRMED");
                    booking.addProperty("price", price(booking));
                    booking.addProperty("owner", account.email);
                    bookings.add(booking);
                    send(exchange, 200, booking);
                }
            } else if (route.equals("POST /favorites")) {
                JsonObject request = read(exchange);
                String session = exchange.getRequestHeaders().getFirst("Authorization");
                Account account = session == null ? null : tokens.get(session.replace("Bearer ", ""));
                if (account != null) {
                    saveFavorite(account, request);
                }
                send(exchange, account == null ? 401 : 200, error(account == null ? "NOT_SIGNED_IN" : null));
            } else if (route.equals("POST /promo")) {
                Map<String, Object> voucher = promos.get(String.valueOf(string(read(exchange), "code")).trim().toUpperCase(Locale.ROOT));
                Map<String, Object> unknown = error("UNKNOWN_PROMO");
                unknown.put("message", "This promo code is not valid");
                send(exchange, voucher == null ? 404 : 200, voucher == null ? unknown : voucher);
            } else if (route.equals("GET /references/types") || route.equals("GET /loyalty-card")) {
                String session = exchange.getRequestHeaders().getFirst("Authorization");
                Account account = session == null ? null : tokens.get(session.replace("Bearer ", ""));
                Object answer = account == null ? null : route.equals("GET /loyalty-card") ? loyaltyCards.get(account.email.toLowerCase(Locale.ROOT))
                        : referenceTypes.getOrDefault(account.companyId, new ArrayList<Map<String, Object>>());
                send(exchange, account == null ? 401 : answer == null ? 404 : 200, answer == null ? error(account == null ? "UNAUTHORIZED" : "NOT_FOUND") : answer);
            } else if (route.equals("GET /references")) {
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                List<String> values = referenceValues.getOrDefault(Long.parseLong(query(exchange).get("type")), new ArrayList<String>());
                for (int i = 0; i < values.size(); i++) {
                    Map<String, Object> value = new LinkedHashMap<String, Object>();
                    value.put("id", i + 1);
                    value.put("refname", values.get(i));
                    found.add(value);
                }
                send(exchange, 200, found);
            } else if (route.equals("POST /receipts")) {
                JsonObject receipt = read(exchange);
                JsonObject booking = booking(receipt.get("bookingId").getAsLong());
                boolean sent = booking != null && "COMPLETED".equals(string(booking, "status")) && string(receipt, "email") != null;
                if (sent) {
                    sentReceipts.add(receipt);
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
                Object answer = route.equals("GET /addresses") ? findAddresses(query.get("text"))
                        : route.equals("GET /capacity") ? capacity(query.get("date"))
                        : route.equals("GET /flights") ? flight(query.get("number")) : null;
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
        if (!account.activated) {
            send(exchange, 403, error("NOT_ACTIVATED"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        signIns.add(account.email);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("token", token);
        answer.put("user", user(account));
        send(exchange, 200, answer);
    }

    private static Map<String, Object> user(Account account) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("name", account.name);
        user.put("email", account.email);
        user.put("phone", account.phone);
        user.put("account", account.companyId);
        user.put("profile", account.companyId == null ? "PRIVATE" : "BUSINESS");
        return user;
    }

    /**
     * A registration waits for its confirmation under a new id; the code is "sent" (kept for
     * confirmationCode). A business registration needs a company the service knows.
     */
    private void register(HttpExchange exchange, JsonObject request) throws IOException {
        String companyId = string(request, "companyId");
        String email = string(request, "email");
        boolean business = "BUSINESS".equals(string(request, "profile"));
        if (email == null || string(request, "password") == null || business && companyId == null) {
            throw new IllegalArgumentException("registration");
        }
        if (business && !knownCompany(companyId)) {
            send(exchange, 404, error("UNKNOWN_COMPANY"));
            return;
        }
        if (accounts.containsKey(key(business ? companyId : null, email))) {
            send(exchange, 409, error("USER_ALREADY_EXISTS"));
            return;
        }
        Map<String, String> registration = new HashMap<String, String>();
        for (String field : new String[]{"name", "email", "password"}) {
            registration.put(field, string(request, field));
        }
        registration.put("companyId", business ? companyId : null);
        registration.put("code", String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        String id = UUID.randomUUID().toString();
        registrations.put(id, registration);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("registrationId", id);
        send(exchange, 200, answer);
    }

    private boolean knownCompany(String companyId) {
        for (Account account : accounts.values()) {
            if (companyId.equals(account.companyId)) {
                return true;
            }
        }
        return false;
    }

    /** Creates the registered account when the code (or the password) matches. */
    private void confirm(HttpExchange exchange, JsonObject request, String field) throws IOException {
        Map<String, String> registration = registrations.get(string(request, "registrationId"));
        if (registration == null) {
            send(exchange, 404, error("UNKNOWN_REGISTRATION"));
        } else if (!registration.get(field).equals(string(request, field))) {
            send(exchange, 400, error(field.equals("code") ? "WRONG_CODE" : "WRONG_PASSWORD"));
        } else if (accounts.containsKey(key(registration.get("companyId"), registration.get("email")))) {
            send(exchange, 409, error("USER_ALREADY_EXISTS"));
        } else {
            Account account = new Account(registration.get("companyId"), registration.get("email"), registration.get("password"), registration.get("name"), null);
            accounts.put(key(account.companyId, account.email), account);
            send(exchange, 200, message("Registered"));
        }
    }

    private void resendActivation(HttpExchange exchange, JsonObject request) throws IOException {
        Account account = accounts.get(key(string(request, "companyId"), string(request, "email")));
        if (account == null || account.companyId == null) {
            send(exchange, 404, error("UNKNOWN_ACCOUNT"));
        } else if (account.activated) {
            send(exchange, 409, error("ALREADY_ACTIVATED"));
        } else {
            activationLinks.add(account.email);
            send(exchange, 200, message("We sent the activation link to " + account.email));
        }
    }

    private void remind(HttpExchange exchange, JsonObject request) throws IOException {
        String companyId = string(request, "companyId");
        String email = required(request, "email");
        boolean named = companyId != null && !companyId.isEmpty();
        Account account = accounts.get(key(named ? companyId : null, email));
        // A reset that names no account number finds the account by its e-mail, business ones too.
        if (account == null && !named) {
            account = accounts.values().stream().filter(any -> any.email.equalsIgnoreCase(email)).findFirst().orElse(null);
        }
        if (account == null) {
            Map<String, Object> unknown = error("UNKNOWN_ACCOUNT");
            unknown.put("message", "No account with this e-mail");
            send(exchange, 404, unknown);
        } else {
            reminders.add(account.email);
            send(exchange, 200, message("We sent the password reset to " + account.email));
        }
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> answer = error(null);
        answer.put("message", text);
        return answer;
    }

    private Map<String, Object> capacity(String date) {
        int taken = prebookings.getOrDefault(date.substring(0, 13), 0);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("hardLimitExceeded", taken >= warnAt);
        answer.put("blockBooking", taken >= blockAt);
        answer.put("warning", taken >= blockAt ? "No more bookings can be taken for this time. Please choose another."
                : taken >= warnAt ? "This time is busy: your car may come a little late." : null);
        return answer;
    }

    /** The flight's trips; none for a flight not known. */
    private Map<String, Object> flight(String number) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("trips", flights.getOrDefault(number == null ? "" : number.trim().toUpperCase(Locale.ROOT), new ArrayList<Map<String, Object>>()));
        return answer;
    }

    /** Saves under the name, replacing the one saved under the previous name. */
    private void saveFavorite(Account account, JsonObject request) {
        Map<String, Map<String, Object>> saved = favorites.computeIfAbsent(account.email, k -> new LinkedHashMap<String, Map<String, Object>>());
        String name = string(request, "name");
        if (name == null || string(request, "address") == null) {
            throw new IllegalArgumentException("favorite");
        }
        saved.remove(string(request, "previousName"));
        saved.put(name, gson.fromJson(request, Map.class));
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
                item.put("extras", extras.getOrDefault(service.id, new ArrayList<Map<String, Object>>()));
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
            for (String field : new String[]{"stops", "serviceRecord", "date", "holdOffTime", "linked", "flightNumber", "notes", "passengers", "booker", "bookingExtras", "voucher", "references"}) {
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
            form.put("driverPhoto", booking.get("driverPhoto"));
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

    /** The service's fare over the stops in order, less a known promo's percent, to the penny. */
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
        JsonElement voucher = booking.get("voucher");
        Map<String, Object> promo = voucher == null || voucher.isJsonNull() ? null : promos.get(String.valueOf(string(voucher.getAsJsonObject(), "code")).toUpperCase(Locale.ROOT));
        double discount = promo == null ? 0 : ((Integer) promo.get("discountPercent")) / 100.0;
        return Math.round((fare == null ? 3 + 1.5 * km : fare[0] + fare[1] * km) * (1 - discount) * 100) / 100.0;
    }

    private static Map<String, Object> address(Point point) {
        Map<String, Object> address = new LinkedHashMap<String, Object>();
        address.put("address", point.text);
        address.put("latitude", point.latitude);
        address.put("longitude", point.longitude);
        address.put("airport", point.airport);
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
        if (receiptId == null) {
            return error("NO_RECEIPT");
        }
        if (!voided.add(receiptId)) {
            return error("ALREADY_VOIDED");
        }
        return error(null);
    }

    /**
     * The payment provider's API: token payments and pre-authorisations of saved cards, and their
     * 3-D Secure completion. Declines are answers, with the reason as message.
     */
    private Map<String, Object> judo(String path, JsonObject request) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (path.endsWith("/complete3ds")) {
            Receipt receipt = receipts.get(path.substring(0, path.indexOf('/')));
            if (receipt == null || !"Pending".equals(receipt.result) || !receipt.md.equals(string(request, "md"))) {
                return declined(answer, "No payment waits for this verification");
            }
            receipt.result = "Success";
            return receipt(answer, receipt);
        }
        String token = string(request, "cardToken");
        String amount = string(request, "amount");
        JsonObject card = null;
        for (Account account : accounts.values()) {
            for (JsonObject saved : account.cards) {
                if (token != null && saved.get("cardToken").getAsString().split("_:_")[0].equals(token.split("_:_")[0])) {
                    card = saved;
                }
            }
        }
        if (card == null || !Objects.equals(string(card, "consumerReference"), string(request, "yourConsumerReference"))) {
            return declined(answer, "Unknown card");
        }
        if (amount == null || new BigDecimal(amount).signum() <= 0) {
            return declined(answer, "Invalid amount");
        }
        String id = UUID.randomUUID().toString();
        Receipt receipt = new Receipt(id, path.equals("preauths") ? "PreAuth" : "Payment", amount, token,
                threeDSecure ? "Pending" : "Success", threeDSecure ? UUID.randomUUID().toString() : null);
        receipts.put(id, receipt);
        if (threeDSecure) {
            answer.put("acsUrl", "https://issuer.invalid/acs");
            answer.put("md", receipt.md);
        }
        Map<String, Object> cardDetails = new LinkedHashMap<String, Object>();
        cardDetails.put("lastFour", string(card, "number"));
        cardDetails.put("token", token);
        answer.put("cardDetails", cardDetails);
        return receipt(answer, receipt);
    }

    private static Map<String, Object> receipt(Map<String, Object> answer, Receipt receipt) {
        answer.put("receiptId", receipt.id);
        answer.put("result", receipt.result);
        answer.put("amount", receipt.amount);
        return answer;
    }

    private static Map<String, Object> declined(Map<String, Object> answer, String message) {
        answer.put("result", "Declined");
        answer.put("message", message);
        return answer;
    }

    private void voidReceipt(HttpExchange exchange, JsonObject request) throws IOException {
        Receipt receipt = receipts.get(string(request, "receiptId"));
        if (receipt == null || !"Success".equals(receipt.result)) {
            send(exchange, 404, error("UNKNOWN_RECEIPT"));
        } else if (receipt.voided) {
            send(exchange, 409, error("ALREADY_VOIDED"));
        } else {
            String tip = string(request, "tipAmount");
            receipt.voided = true;
            receipt.tipVoided = tip == null ? null : new BigDecimal(tip);
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            answer.put("receiptId", receipt.id);
            answer.put("amount", new BigDecimal(receipt.amount).add(tip == null ? BigDecimal.ZERO : receipt.tipVoided));
            send(exchange, 200, answer);
        }
    }

    private static Map<String, Object> error(String code) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("error", code);
        return error;
    }

    private static String required(JsonObject object, String name) {
        String value = string(object, name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(name);
        }
        return value;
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
