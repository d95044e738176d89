// Stands in for the hotel's booking web service, which is not here. It answers the app's
// POST /cekroomrate from the data files beside it (rooms.txt, bookings.txt, members.txt) and serves
// the room images of stubs/images at GET /images/<name>. JDK only; run it from the project's root:
//     java stubs/HotelServer.java [port]        (8080 when no port is given)
// The request's token is not checked: its secret lives with the member sign-in, which is not here.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers each /cekroomrate form post by rereading the data files, so edits to them take effect
 * without a restart. A booking takes its rooms off a type's free count when its stay overlaps the
 * asked one, meaning it starts before the check-out and ends after the check-in. A type is listed
 * when its free rooms times its capacity holds the guests, for example 2 free rooms of capacity 2
 * for 3 guests. A bad date or guest count comes back as an error status inside an HTTP 200 reply.
 */
public class HotelServer {
    static final Path DATA = Path.of("stubs");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/cekroomrate", HotelServer::cekRoomRate);
        server.createContext("/images/", HotelServer::image);
        server.start();
        System.out.println("Hotel booking service on http://localhost:" + port + "/");
    }

    /** The rows of a data file, fields split at '|'; blank lines and lines starting with '#' are left out. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.resolve(file), UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        return rows;
    }

    static LocalDate date(String value, String what) {
        try {
            return LocalDate.parse(value == null ? "" : value, DATE);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException(what + " is not a dd/MM/yyyy date: " + value);
        }
    }

    static void cekRoomRate(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) form.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
        }
        String reply;
        try {
            reply = "{\"status\":\"success\",\"msg\":" + freeRooms(form) + "}";
        } catch (IllegalArgumentException e) {
            reply = json(Map.of("status", "error", "msg", e.getMessage()));
        }
        send(exchange, 200, "application/json", reply.getBytes(UTF_8));
    }

    /** The room types whose free rooms hold the guests for the stay, as a JSON array. */
    static String freeRooms(Map<String, String> form) throws IOException {
        LocalDate in = date(form.get("tgldatang"), "Check-in");
        LocalDate out = date(form.get("tglpergi"), "Check-out");
        if (!out.isAfter(in)) throw new IllegalArgumentException("Check-out must be after check-in");
        int person;
        try {
            person = Integer.parseInt(form.getOrDefault("person", ""));
        } catch (NumberFormatException e) {
            person = 0;
        }
        if (person < 1) throw new IllegalArgumentException("At least 1 guest is needed");

        String diskmember = "false";
        for (String[] m : rows("members.txt")) // login|member code|member discount %|kind|discount kind
            if (m[0].equals(form.get("login")))
                diskmember = json(Map.of("kodemember", m[1], "diskonmember", m[2], "jenis", m[3], "jenisdiskon", m[4]));

        List<String> rooms = new ArrayList<>();
        List<String[]> bookings = rows("bookings.txt"); // room code|check-in|check-out|rooms
        for (String[] r : rows("rooms.txt")) { // code|name|category|price|discount %|rooms|capacity|breakfast|description|image
            int free = Integer.parseInt(r[5]);
            for (String[] b : bookings)
                if (b[0].equals(r[0]) && date(b[1], "Booked check-in").isBefore(out) && date(b[2], "Booked check-out").isAfter(in))
                    free -= Integer.parseInt(b[3]);
            if (free * Integer.parseInt(r[6]) < person) continue;
            long price = Long.parseLong(r[3]);
            Map<String, String> room = new LinkedHashMap<>();
            room.put("kode_jenis", r[0]);
            room.put("nama_jenis", r[1]);
            room.put("nama_kategori", r[2]);
            room.put("hargabefore", r[3]);
            room.put("disc", r[4]);
            room.put("hargaafter", String.valueOf(price * (100 - Integer.parseInt(r[4])) / 100));
            room.put("stok", String.valueOf(free));
            room.put("deskripsi", r[8]);
            room.put("gbr_utama", r[9]);
            room.put("kapasitas", r[6]);
            room.put("sarapan", r[7]);
            room.put("diskmember", diskmember);
            rooms.add(json(room));
        }
        return "[" + String.join(",", rooms) + "]";
    }

    static String json(Map<String, String> fields) {
        List<String> pairs = new ArrayList<>();
        fields.forEach((key, value) -> pairs.add(quote(key) + ":" + quote(value)));
        return "{" + String.join(",", pairs) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void image(HttpExchange exchange) throws IOException {
        Path images = DATA.resolve("images");
        Path file = images.resolve(exchange.getRequestURI().getPath().substring("/images/".length())).normalize();
        if (file.startsWith(images) && Files.isRegularFile(file))
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        else
            send(exchange, 404, "text/plain", "No such image".getBytes(UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
