/*
 * Stand-in for the broadband API server that the app talks to: the real one cannot be reached
 * from here. JDK only. It keeps a few customers in memory and computes every reply from them and
 * the request, in the JSON that SelberaService and the screens read.
 *
 * On its own: java stubs/broadband/BroadbandServer.java [port]   (default 8080)
 * then point the app at it with the system property api_url=http://localhost:PORT/api_android/
 */
package broadband;

import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class BroadbandServer {
    static final String API = "/api_android/";
    static final String UNAUTHORIZED = "{\"success\":false,\"msg\":\"401 Unauthorized\"}";
    static final ZoneId ZONE = ZoneId.of("Asia/Jakarta");
    static final long GB = 1_000_000_000L;

    static class Customer {
        final String id;
        String password, fullname, gender = "", email = "", phone = "", address = "";
        final String packet, type, abonemen;
        final int downloadKbps, uploadKbps;
        final long end;
        long quota;
        /** {datetime "yyyy-MM-dd HH:mm:ss", amount} */
        final List<String[]> topups = new ArrayList<>();
        /** {datetime, download kbps, upload kbps, description} */
        final List<String[]> speeds = new ArrayList<>();

        Customer(String id, String password, String fullname, String packet, String type,
                 String abonemen, int downloadKbps, int uploadKbps, String end, long quota) {
            this.id = id;
            this.password = password;
            this.fullname = fullname;
            this.packet = packet;
            this.type = type;
            this.abonemen = abonemen;
            this.downloadKbps = downloadKbps;
            this.uploadKbps = uploadKbps;
            this.end = end == null ? 0 : LocalDateTime.parse(end).atZone(ZONE).toEpochSecond();
            this.quota = quota;
        }

        boolean active() {
            return end != 0;
        }
    }

    static final String[][] TOPUP_PACKETS = {{"Kuota 5 GB", "50000"}, {"Kuota 10 GB", "90000"}, {"Kuota 25 GB", "200000"}};
    static final Color[] TOPUP_COLOURS = {new Color(0xFF9800), new Color(0x2196F3), new Color(0x43A047)};
    /** {name, contract months, price, abonemen, description, channel} */
    static final String[][] BROADBAND_PACKETS = {
            {"Paket Rumah 5 Mbps", "12", "75000", "250000", "internet 5 Mbps", "40 kanal TV"},
            {"Paket Keluarga 10 Mbps", "12", "75000", "350000", "internet 10 Mbps", "80 kanal TV"},
            {"Paket Bisnis 20 Mbps", "24", "150000", "650000", "internet 20 Mbps", "telepon rumah"}};

    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Long> vouchers = new HashMap<>();
    private final Set<String> usedVouchers = new HashSet<>();
    private final HttpServer server;

    public BroadbandServer(int port) throws IOException {
        Customer budi = new Customer("1001", "rahasia", "Budi Santoso", "Paket Keluarga 10 Mbps",
                "Pascabayar", "350000", 10240, 1024, "2030-12-31T23:59:59", 12 * GB);
        budi.topups.add(new String[]{"2014-11-05 09:12:00", "50000"});
        budi.topups.add(new String[]{"2015-03-02 10:00:00", "90000"});
        budi.topups.add(new String[]{"2015-03-20 19:45:10", "50000"});
        budi.topups.add(new String[]{"2015-04-11 08:30:00", "200000"});
        budi.speeds.add(new String[]{"2014-11-01 00:00:00", "5120", "512", "Paket awal"});
        budi.speeds.add(new String[]{"2015-03-15 12:00:00", "10240", "1024", "Naik paket"});
        customers.put(budi.id, budi);
        Customer siti = new Customer("1002", "sandi", "Siti Aminah", "", "", "", 0, 0, null, 0);
        customers.put(siti.id, siti);

        vouchers.put("HEMAT5", 5 * GB);
        vouchers.put("BONUS10", 10 * GB);

        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static BroadbandServer start(int port) throws IOException {
        BroadbandServer broadband = new BroadbandServer(port);
        broadband.server.start();
        return broadband;
    }

    /** The base URL for the app's api_url setting. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + API;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BroadbandServer broadband = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Broadband API stand-in at " + broadband.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            int packet = Integer.parseInt(path.substring(5, path.length() - ".png".length()));
            send(exchange, HTTP_OK, "image/png", placeholder(TOPUP_COLOURS[packet]));
            return;
        }
        Customer customer = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (customer == null) {
            reply(exchange, HTTP_UNAUTHORIZED, UNAUTHORIZED);
            return;
        }
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        switch (path.substring(API.length())) {
            case "dashboard":
                reply(exchange, HTTP_OK, dashboard(customer));
                break;
            case "customer_service":
                reply(exchange, HTTP_OK, "{\"success\":true,\"customer_service\":["
                        + "{\"label\":\"Call center: 0800 1234 567\"},{\"label\":\"Email: cs@broadband.example\"}]}");
                break;
            case "topup_packet":
                reply(exchange, HTTP_OK, topupPackets(exchange.getRequestHeaders().getFirst("Host")));
                break;
            case "broadband_packet":
                reply(exchange, HTTP_OK, broadbandPackets());
                break;
            case "transaction_history":
                reply(exchange, HTTP_OK, history(customer, parse(exchange.getRequestURI().getRawQuery())));
                break;
            case "update_profile":
                customer.fullname = form.getOrDefault("fullname", customer.fullname);
                customer.gender = form.getOrDefault("gender", customer.gender);
                customer.email = form.getOrDefault("email", customer.email);
                customer.phone = form.getOrDefault("phone", customer.phone);
                customer.address = form.getOrDefault("address", customer.address);
                reply(exchange, HTTP_OK, result(true, "Profile updated"));
                break;
            case "change_password":
                reply(exchange, HTTP_OK, changePassword(customer, form));
                break;
            case "submit_voucher":
                reply(exchange, HTTP_OK, redeem(customer, form.get("voucher_code")));
                break;
            default:
                reply(exchange, HTTP_NOT_FOUND, result(false, "Not found"));
        }
    }

    private Customer authenticate(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String[] credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        Customer customer = customers.get(credentials[0]);
        return customer != null && credentials.length == 2 && customer.password.equals(credentials[1]) ? customer : null;
    }

    private String dashboard(Customer c) {
        boolean active = c.active();
        LocalDateTime end = LocalDateTime.ofInstant(Instant.ofEpochSecond(c.end), ZONE);
        return "{\"success\":" + active + ",\"fullname\":" + q(c.fullname) + ",\"customer_id\":" + q(c.id)
                + ",\"member_packet\":" + q(c.packet) + ",\"service_stat\":{"
                + "\"customer_name\":" + q(c.fullname)
                + ",\"datetime_end\":" + c.end
                + ",\"active_time_exceeded\":" + (active && c.end < Instant.now().getEpochSecond())
                + ",\"download_speed\":" + q(active ? "" + c.downloadKbps : "")
                + ",\"upload_speed\":" + q(active ? "" + c.uploadKbps : "")
                + ",\"date_end\":" + q(active ? end.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) : "")
                + ",\"time_end\":" + q(active ? end.format(DateTimeFormatter.ofPattern("HH:mm")) : "")
                + ",\"remaining_quota_fmt\":" + q(active ? String.format("%.2f GB", c.quota / (double) GB) : "")
                + ",\"quota_exceeded\":" + (active && c.quota <= 0)
                + ",\"current_speed\":" + q(active ? c.downloadKbps / 1024 + " Mbps" : "") + "}}";
    }

    private String topupPackets(String host) {
        StringBuilder json = new StringBuilder("{\"success\":true,\"topup_packet\":[");
        for (int i = 0; i < TOPUP_PACKETS.length; i++) {
            json.append(i > 0 ? "," : "").append("{\"name\":").append(q(TOPUP_PACKETS[i][0]))
                    .append(",\"price\":").append(q(TOPUP_PACKETS[i][1]))
                    .append(",\"blanja_item_img_url\":").append(q("http://" + host + "/img/" + i + ".png")).append("}");
        }
        return json.append("]}").toString();
    }

    private String broadbandPackets() {
        String[] keys = {"name", "contract_duration", "price", "abonemen", "description", "channel"};
        StringBuilder json = new StringBuilder("{\"success\":true,\"broadband_packet\":[");
        for (int i = 0; i < BROADBAND_PACKETS.length; i++) {
            json.append(i > 0 ? ",{" : "{");
            for (int k = 0; k < keys.length; k++) {
                json.append(k > 0 ? "," : "").append(q(keys[k])).append(":").append(q(BROADBAND_PACKETS[i][k]));
            }
            json.append("}");
        }
        return json.append("]}").toString();
    }

    /** The customer's top-ups and speed changes of the month and year asked for, and the subscription. */
    private String history(Customer c, Map<String, String> query) {
        String month;
        try {
            month = String.format("%s-%02d-", query.get("year"), Integer.parseInt(query.get("month")));
        } catch (NumberFormatException e) {
            return result(false, "Invalid month");
        }
        StringBuilder json = new StringBuilder("{\"success\":true,\"log_topup\":[");
        String comma = "";
        for (String[] t : c.topups) {
            if (!t[0].startsWith(month)) continue;
            json.append(comma).append("{\"topup_amount\":").append(q(t[1])).append(",\"topup_datetime\":").append(q(t[0])).append("}");
            comma = ",";
        }
        json.append("],\"log_speed_change\":[");
        comma = "";
        for (String[] s : c.speeds) {
            if (!s[0].startsWith(month)) continue;
            json.append(comma).append("{\"download_speed\":").append(q(s[1])).append(",\"upload_speed\":").append(q(s[2]))
                    .append(",\"datetime_change\":").append(q(s[0])).append(",\"desc\":").append(q(s[3])).append("}");
            comma = ",";
        }
        json.append("],\"packet_subscr\":[");
        if (c.active()) {
            json.append("{\"name\":").append(q(c.packet)).append(",\"type\":").append(q(c.type))
                    .append(",\"abonemen\":").append(q(c.abonemen)).append("}");
        }
        return json.append("]}").toString();
    }

    private String changePassword(Customer c, Map<String, String> form) {
        if (!c.password.equals(form.get("old_password"))) return result(false, "Old password is wrong");
        String password = form.getOrDefault("new_password", "");
        if (password.isEmpty()) return result(false, "New password is empty");
        if (!password.equals(form.get("confirm_new_password"))) return result(false, "New password and its confirmation differ");
        c.password = password;
        return result(true, "Password changed");
    }

    private String redeem(Customer c, String code) {
        if (usedVouchers.contains(code)) return result(false, "Voucher code has already been used");
        Long bytes = vouchers.get(code);
        if (bytes == null) return result(false, "Voucher code is not valid");
        usedVouchers.add(code);
        c.quota += bytes;
        return result(true, String.format("Voucher accepted: %.2f GB added", bytes / (double) GB));
    }

    private static String result(boolean success, String msg) {
        return "{\"success\":" + success + ",\"msg\":" + q(msg) + "}";
    }

    private static byte[] placeholder(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static String q(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') json.append('\\').append(ch);
            else if (ch < 0x20 || ch > 0x7e) json.append(String.format("\\u%04x", (int) ch));
            else json.append(ch);
        }
        return json.append('"').toString();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
