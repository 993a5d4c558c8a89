// A replacement for the app's server, which can't be had, written from the app's calls.
// HTTP on 127.0.0.1: every DataService path (POST, the passenger known from the UserId and Phone
// headers), the map API (GET api/autocomplete, GET api/route) and GET page/<id> for the notice
// pages. TCP push on its own port (Push). The dispatch console below stands in for the missing
// driver side.
// Run: java backend.Server [httpPort [tcpPort]] (8080 and 10006 by default); stdin takes
// "dispatch <jobId> accept|arrive|pickup|finish|notaxi|decline|reset|logout".
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String STEPS = "accept|arrive|pickup|finish|notaxi|decline|reset|logout";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Push push;
    private final Store store;
    private final MapApi maps;

    private Server(int httpPort, int tcpPort) throws IOException {
        Data data = new Data();
        push = new Push(tcpPort);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
        store = new Store(data, push, "http://127.0.0.1:" + http.getAddress().getPort() + "/page/");
        maps = new MapApi(data);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts both listeners on 127.0.0.1; a port of 0 takes any free one (see the getters). */
    public static Server start(int httpPort, int tcpPort) throws IOException {
        return new Server(httpPort, tcpPort);
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getTcpPort() {
        return push.getPort();
    }

    public void stop() {
        http.stop(0);
        push.stop();
        pool.shutdownNow();
    }

    /** Moves a job one step on, as a driver would: 1 when done, 0 for an unknown job or a step that doesn't fit. */
    public int dispatch(int jobId, String step) {
        return store.dispatch(jobId, step);
    }

    /** The last code the SMS stand-in sent to this phone, or null. */
    public String smsCode(String phone) {
        return store.smsCode(phone);
    }

    /** The statuses the app's heartbeat reported for this job, in order. */
    public List<Integer> clientStatuses(int jobId) {
        return store.clientStatuses(jobId);
    }

    /** Whether a push socket has named this phone in its keep-alive line. */
    public boolean isPushConnected(String phone) {
        return store.isPushConnected(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if ("GET".equals(exchange.getRequestMethod())) {
                Map<String, List<String>> query = query(exchange.getRequestURI().getRawQuery());
                if (path.equals("api/autocomplete")) {
                    send(exchange, 200, maps.autocomplete(query));
                } else if (path.equals("api/route")) {
                    send(exchange, 200, maps.route(query));
                } else if (path.startsWith("page/") && !store.html(path.substring(5)).isEmpty()) {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    send(exchange, 200, store.html(path.substring(5)));
                } else {
                    send(exchange, 404, "not found");
                }
                return;
            }
            JsonObject body;
            try {
                body = GSON.fromJson(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8), JsonObject.class);
            } catch (JsonParseException | ClassCastException e) {
                send(exchange, 400, "bad request: " + e.getMessage());
                return;
            }
            if (body == null) {
                body = new JsonObject();
            }
            Store.Passenger passenger = store.caller(exchange.getRequestHeaders().getFirst("UserId"),
                    exchange.getRequestHeaders().getFirst("Phone"));
            Object answer = "POST".equals(exchange.getRequestMethod()) ? post(path, passenger, body) : null;
            if (answer == null) {
                send(exchange, 404, "not found");
            } else {
                send(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "server error: " + e);
        } finally {
            exchange.close();
        }
    }

    /** The answer to a POST path, or null when there is no such path. */
    private Object post(String path, Store.Passenger p, JsonObject body) {
        switch (path) {
            case "PassengerRegister": return store.passengerRegister(body);
            case "PassengerActivateAccount": return store.passengerActivateAccount(body);
            case "LogOn": return store.logOn(body);
            case "Login": return store.login(body);
            case "LogOut": return store.logOut(p);
            case "UpdateProfile": return store.updateProfile(p, body);
            case "ConfirmInvited": return store.confirmInvited(p, body);
            case "GetFcmToken": return "";
            case "GetCompanyVehiclesByRadius": return store.vehiclesByRadius(body);
            case "GetDriverPhotoById": return store.driverPhoto(body);
            case "GetAmountByVehicleTypes": return store.amountByVehicleTypes(body);
            case "GetListAddress": return store.listAddress(p);
            case "GetValidPromotionCode": return store.promotions(p);
            case "BookVehicle": return store.bookVehicle(p, body);
            case "ConfirmJob": return store.confirmJob(p, body);
            case "CancelJob": return store.cancelJob(p, body);
            case "GetCurrentJobs": return store.currentJobs(p);
            case "GetDriverById": return store.driverById(body);
            case "GetDriverLocationById": return store.driverLocation(body);
            case "ConfirmPickup": return store.confirmPickup(p, body);
            case "ClientStatus": return store.clientStatus(body);
            case "UpdateDriverRating": return store.updateDriverRating(p, body);
            case "GetHistoryJobs": return store.historyJobs(p);
            case "GetDetailJob": return store.detailJob(p, body);
            case "GetWaypointHistories": return store.waypoints(p, body);
            case "BookVehicleBySchedule": return store.bookBySchedule(p, body);
            case "GetSchedule": return store.scheduleList(p);
            case "GetScheduleDetail": return store.scheduleDetail(p, body);
            case "UpdateBookingSchedule": return store.updateSchedule(p, body);
            case "CancleSchedule": return store.cancelSchedule(p, body);
            case "GetAdvertiments": return store.advertisements();
            case "GetNotificationList": return store.notificationList(p, body);
            case "ReadNotification": return store.readNotification(p, body);
            case "DeleteNotification": return store.deleteNotification(p, body);
            case "GetHtmlNotification": return store.html(Store.str(body, "id"));
            case "GetPhotosFromNoties": return store.notificationPhotos(p);
            case "GetPhotoNotiById": return store.notificationPhoto(body);
            default: return null;
        }
    }

    /** byte[] goes raw, Integer and String as plain text, anything else as JSON. */
    private static void send(HttpExchange exchange, int code, Object answer) throws IOException {
        byte[] bytes;
        String type;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            type = "application/octet-stream";
        } else if (answer instanceof String || answer instanceof Integer) {
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else {
            bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, List<String>> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, List<String>> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!query.containsKey(name)) {
                query.put(name, new ArrayList<String>());
            }
            query.get(name).add(value);
        }
        return query;
    }

    public static void main(String[] args) throws Exception {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 10006);
        System.out.println("HTTP on http://127.0.0.1:" + server.getHttpPort() + "/, TCP push on 127.0.0.1:" + server.getTcpPort());
        System.out.println("console: dispatch <jobId> " + STEPS);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 3 && words[0].equals("dispatch") && words[1].matches("\\d+")) {
                boolean done = server.dispatch(Integer.parseInt(words[1]), words[2]) == 1;
                System.out.println(done ? "ok" : "failed: no such job, or the step doesn't fit its status");
            } else if (!line.trim().isEmpty()) {
                System.out.println("usage: dispatch <jobId> " + STEPS);
            }
        }
        // stdin is closed (e.g. run in the background): keep serving until the process is stopped
        Thread.currentThread().join();
    }
}
