/*
 * Stand-in for the canteen web service, which can't be had here. It serves the protocol that
 * serverConnection.JSONConn speaks (GET <base>/Android44/Service1.svc/<method>/<P>,<E>,<B>,<K>,
 * <version>[,<arg>...], answers {"jUser": {...}, "_jData": enc(payload)}) over TLS on
 * 127.0.0.1:443, with the app's own Crypto. It holds its state in memory, loaded from
 * stubs/seed.json with dates relative to today, and does the real work: accounts, permissions,
 * menu plans of any week, orders with their rules, ratings, balances, messages, kiosk purchases
 * and sick notes. It runs inside the test JVM; tests and the start command share it.
 */
package standin;

import com.daldevel.mensamax.core.CryptoSingleton;
import com.daldevel.mensamax.serverConnection.Crypto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
    public static final String BASE_URL = "https://localhost";
    private static final String SERVICE = "/Android44/Service1.svc/";
    private static final DateTimeFormatter DATUM = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter DATUM_ZEIT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    private static final int[] GANG = {0, 3, 8}; // Speise.SPEISEART: VORSPEISE, HAUPTSPEISE, NACHSPEISE
    private static final String[] GANG_NAME = {"Vorspeise", "Hauptspeise", "Nachspeise"};

    private static HttpsServer server;
    private static JsonObject seed;
    private static List<Konto> konten;
    private static Map<Integer, float[]> speiseNoten; // dish id -> {sum, count}
    private static Map<Integer, float[]> menuNoten;   // menu id -> {sum, count}
    private static int naechsteBestellID;

    private StandIn() {
    }

    /** Starts the service once per JVM and loads the seed data. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        reset();
        char[] pass = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.store", "target/standin.jks"))) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Loads the seed data again, dropping every change made since. */
    public static synchronized void reset() throws Exception {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
        konten = new ArrayList<>();
        speiseNoten = new HashMap<>();
        menuNoten = new HashMap<>();
        naechsteBestellID = 1;
        for (JsonElement k : seed.getAsJsonArray("Konten")) {
            Konto konto = new Konto(k.getAsJsonObject());
            for (JsonElement b : konto.daten.getAsJsonArray("Bestellungen")) {
                JsonObject o = b.getAsJsonObject();
                int menuID = menuID(tag(o), o.get("Menuegruppe").getAsInt());
                konto.bestellungen.put(menuID, new int[]{o.get("Anzahl").getAsInt(), naechsteBestellID++});
            }
            konten.add(konto);
        }
    }

    /** Quantity that the account with this user name has ordered of the menu group on that day. */
    public static synchronized int bestellmenge(String benutzername, LocalDate tag, int menuegruppe) {
        int[] bestellung = konto(benutzername).bestellungen.get(menuID(tag, menuegruppe));
        return bestellung == null ? 0 : bestellung[0];
    }

    /** Whether the message is marked read for the account. */
    public static synchronized boolean gelesen(String benutzername, int kettID) {
        for (JsonElement m : konto(benutzername).daten.getAsJsonArray("Mitteilungen")) {
            if (m.getAsJsonObject().get("KETTID").getAsInt() == kettID) {
                return m.getAsJsonObject().get("Status").getAsBoolean();
            }
        }
        throw new IllegalArgumentException("no message " + kettID);
    }

    private static Konto konto(String benutzername) {
        for (Konto k : konten) {
            if (k.name().equalsIgnoreCase(benutzername)) {
                return k;
            }
        }
        throw new IllegalArgumentException("no account " + benutzername);
    }

    private static void handle(HttpExchange exchange) {
        try {
            String antwort = "";
            String path = exchange.getRequestURI().getRawPath();
            int start = path.indexOf(SERVICE);
            if (start >= 0) {
                String rest = path.substring(start + SERVICE.length());
                int slash = rest.indexOf('/');
                antwort = anfrage(rest.substring(0, slash), rest.substring(slash + 1).split(",", -1));
            }
            byte[] body = antwort.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(start >= 0 ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static synchronized String anfrage(String methode, String[] teile) {
        Crypto crypto = CryptoSingleton.getInstance();
        String projekt = crypto.decrypt(teile[0]);
        String einrichtung = crypto.decrypt(teile[1]);
        String benutzer = crypto.decrypt(teile[2]);
        String passwort = crypto.decrypt(teile[3]);
        String[] args = Arrays.copyOfRange(teile, 5, teile.length);
        boolean projektBekannt = seed.get("Projekt").getAsString().equalsIgnoreCase(projekt);

        JsonObject antwort = new JsonObject();
        if (methode.equals("getURLVonProjekt")) {
            JsonObject url = new JsonObject();
            url.addProperty("URL", projektBekannt ? BASE_URL : "NoProject");
            url.addProperty("ServerVersion", seed.get("ServerVersion").getAsString());
            antwort.add("jUser", JsonNull.INSTANCE);
            antwort.addProperty("_jData", crypto.encrypt(url.toString()));
            return antwort.toString();
        }

        Konto konto = null;
        if (projektBekannt && seed.get("Einrichtung").getAsString().equalsIgnoreCase(einrichtung)) {
            for (Konto k : konten) {
                if (k.name().equalsIgnoreCase(benutzer) && k.daten.get("Passwort").getAsString().equals(passwort)) {
                    konto = k;
                }
            }
        }
        String payload;
        if (konto == null) {
            if (!methode.equals("login")) {
                antwort.add("jUser", JsonNull.INSTANCE);
                antwort.addProperty("_jData", "");
                return antwort.toString();
            }
            payload = "false";
        } else {
            payload = ausfuehren(konto, methode, args);
        }
        JsonObject user = new JsonObject();
        user.addProperty("username", teile[2]);
        user.addProperty("projectname", teile[0]);
        user.addProperty("einrichtung", teile[1]);
        antwort.add("jUser", user);
        antwort.addProperty("_jData", crypto.encrypt(payload));
        return antwort.toString();
    }

    private static String ausfuehren(Konto konto, String methode, String[] args) {
        switch (methode) {
            case "login":
                return "true";
            case "ladeBerechtigungen":
                return konto.rechte().toString();
            case "speiseplan":
                return speiseplan(konto, Integer.parseInt(args[0]), Integer.parseInt(args[1])).toString();
            case "getKontostaende":
                JsonObject stand = new JsonObject();
                stand.addProperty("Aktuell", euro(konto.saldo(false)));
                stand.addProperty("Voraussichtlich", euro(konto.saldo(true)));
                return stand.toString();
            case "meineDaten":
                return konto.daten.get("MeineDaten").toString();
            case "getMitteilungen":
                return mitteilungen(konto, Integer.parseInt(args[0])).toString();
            case "setMitteilung":
                for (JsonElement m : konto.daten.getAsJsonArray("Mitteilungen")) {
                    if (m.getAsJsonObject().get("KETTID").getAsString().equals(args[0])) {
                        m.getAsJsonObject().addProperty("Status", true);
                    }
                }
                return "";
            case "essenBestellen":
                return ergebnis("Bestellung", bestellen(konto, Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                        LocalDate.parse(args[2], DATUM), Boolean.parseBoolean(args[3])));
            case "essenAbbestellen":
                return ergebnis("Abbestellung", abbestellen(konto, Integer.parseInt(args[0]), LocalDate.parse(args[1], DATUM),
                        Boolean.parseBoolean(args[2])));
            case "updateNoten":
                JsonObject bewertung = new JsonObject();
                bewertung.addProperty("Bewertung", bewerten(konto, args));
                return bewertung.toString();
            case "getKioskwaren":
                return kiosk(konto, LocalDate.parse(args[0], DATUM), LocalDate.parse(args[1], DATUM)).toString();
            case "Krankmeldungen":
                JsonArray liste = new JsonArray();
                for (JsonElement k : konto.rechte().getAsJsonObject("Krankmeldung").getAsJsonArray("Klassen")) {
                    if (k.getAsJsonObject().get("Klasse").getAsString().equals(args[0])
                            && seed.getAsJsonObject("Krankmeldungen").has(args[0])) {
                        liste = seed.getAsJsonObject("Krankmeldungen").getAsJsonArray(args[0]);
                    }
                }
                return liste.toString();
            default:
                return "";
        }
    }

    private static String ergebnis(String schluessel, String text) {
        JsonObject o = new JsonObject();
        o.addProperty(schluessel, text);
        return o.toString();
    }

    // ----- Menu plan -----

    private static JsonArray speiseplan(Konto konto, int kw, int jahr) {
        LocalDate montag = LocalDate.of(jahr, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, kw).with(DayOfWeek.MONDAY);
        JsonArray woche = new JsonArray();
        for (int i = 0; i < 5; i++) {
            LocalDate tag = montag.plusDays(i);
            String sperre = sperrtag(tag);
            if (sperre != null) {
                JsonObject o = new JsonObject();
                o.addProperty("Datum", tag.format(DATUM));
                o.addProperty("Sperrtag", true);
                o.addProperty("Sperrbemerkung", sperre);
                woche.add(o);
                continue;
            }
            for (JsonObject gruppe : gruppen(tag)) {
                woche.add(menu(konto, tag, gruppe));
            }
        }
        JsonArray wochen = new JsonArray();
        wochen.add(woche);
        return wochen;
    }

    private static JsonObject menu(Konto konto, LocalDate tag, JsonObject gruppe) {
        int id = menuID(tag, gruppe.get("ID").getAsInt());
        int[] bestellung = konto.bestellungen.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("Datum", tag.format(DATUM));
        o.addProperty("MenuID", id);
        o.addProperty("MenuNote", schnitt(menuNoten.get(id)));
        o.addProperty("NoteAnzahl", menuNoten.containsKey(id) ? (int) menuNoten.get(id)[1] : 0);
        o.addProperty("Menugruppe", gruppe.get("Name").getAsString());
        o.addProperty("MenuegruppeID", gruppe.get("ID").getAsInt());
        o.addProperty("RF", gruppe.get("RF").getAsInt());
        o.addProperty("Anzahl", bestellung == null ? 0 : bestellung[0]);
        o.addProperty("BestellID", bestellung == null ? 0 : bestellung[1]);
        o.addProperty("Preis", String.format(Locale.GERMANY, "%.2f", gruppe.get("Preis").getAsDouble()));
        o.addProperty("Anzeigbar", true);
        o.addProperty("Vorbestellbar", true);
        JsonArray speisen = new JsonArray();
        for (int g = 0; g < GANG.length && gruppe.has(GANG_NAME[g]); g++) {
            JsonArray namen = gruppe.getAsJsonArray(GANG_NAME[g]);
            int speiseID = id * 10 + g + 1;
            JsonObject s = new JsonObject();
            s.addProperty("ID", speiseID);
            s.addProperty("Bezeichnung", namen.get((tag.getDayOfWeek().getValue() - 1) % namen.size()).getAsString());
            s.addProperty("Note", konto.noten.getOrDefault(speiseID, 0f));
            s.addProperty("Gesamt_Note", schnitt(speiseNoten.get(speiseID)));
            s.addProperty("Gang", GANG[g]);
            speisen.add(s);
        }
        if (speisen.size() > 0) {
            // A group that names no dishes, such as a salad bar, goes out without them.
            o.add("Speisen", speisen);
        }
        return o;
    }

    private static List<JsonObject> gruppen(LocalDate tag) {
        List<JsonObject> gruppen = new ArrayList<>();
        if (sperrtag(tag) == null) {
            for (JsonElement g : seed.getAsJsonArray("Menuegruppen")) {
                for (JsonElement t : g.getAsJsonObject().getAsJsonArray("Tage")) {
                    if (t.getAsInt() == tag.getDayOfWeek().getValue()) {
                        gruppen.add(g.getAsJsonObject());
                    }
                }
            }
        }
        return gruppen;
    }

    private static String sperrtag(LocalDate tag) {
        for (JsonElement s : seed.getAsJsonArray("Sperrtage")) {
            if (tag(s.getAsJsonObject()).equals(tag)) {
                return s.getAsJsonObject().get("Bemerkung").getAsString();
            }
        }
        return null;
    }

    // ----- Orders -----

    private static String bestellen(Konto konto, int menuID, int menge, LocalDate tag, boolean bestaetigt) {
        JsonObject gruppe = gruppe(menuID, tag);
        JsonObject rechte = konto.rechte();
        JsonObject mehrfach = rechte.getAsJsonObject("Mehrfachbestellung");
        boolean mehrfachErlaubt = mehrfach.get("Enabled").getAsBoolean() && mehrfach.get("MaxAnzahl").getAsInt() > 1;
        if (gruppe == null) {
            return "Dieses Menü kann nicht bestellt werden.";
        }
        if (!rechte.getAsJsonObject("Speiseplan").get("Write").getAsBoolean()) {
            return "Sie dürfen keine Bestellungen ändern.";
        }
        if (tag.isBefore(LocalDate.now())) {
            return "Für vergangene Tage kann nicht mehr bestellt werden.";
        }
        if (menge < 1 || (menge > 1 && (!mehrfachErlaubt || menge > mehrfach.get("MaxAnzahl").getAsInt()
                || menge > gruppenAnzahl(mehrfach, gruppe.get("ID").getAsInt())))) {
            return "Diese Anzahl kann nicht bestellt werden.";
        }
        if (!bestaetigt && fristAbgelaufen(konto, tag)) {
            return text("BestellfristAbgelaufen");
        }
        List<String> allergene = new ArrayList<>();
        for (JsonElement a : gruppe.getAsJsonArray("Allergene")) {
            for (JsonElement u : konto.daten.getAsJsonArray("Unvertraeglichkeiten")) {
                if (a.getAsString().equals(u.getAsString())) {
                    allergene.add(a.getAsString());
                }
            }
        }
        if (!bestaetigt && !allergene.isEmpty()) {
            return text("Unvertraeglichkeit") + ": " + String.join(", ", allergene);
        }
        if (!mehrfachErlaubt) {
            // In single-order mode an order replaces the day's other order.
            for (JsonObject andere : gruppen(tag)) {
                konto.bestellungen.remove(menuID(tag, andere.get("ID").getAsInt()));
            }
        }
        int[] alt = konto.bestellungen.get(menuID);
        konto.bestellungen.put(menuID, new int[]{menge, alt == null ? naechsteBestellID++ : alt[1]});
        return "";
    }

    private static String abbestellen(Konto konto, int menuID, LocalDate tag, boolean bestaetigt) {
        if (gruppe(menuID, tag) == null || !konto.bestellungen.containsKey(menuID)) {
            return text("KeineBestellung");
        }
        if (!konto.rechte().getAsJsonObject("Speiseplan").get("Write").getAsBoolean()) {
            return "Sie dürfen keine Bestellungen ändern.";
        }
        if (tag.isBefore(LocalDate.now())) {
            return "Für vergangene Tage kann nicht mehr abbestellt werden.";
        }
        if (!bestaetigt && fristAbgelaufen(konto, tag)) {
            return text("BestellfristAbgelaufen");
        }
        konto.bestellungen.remove(menuID);
        return "";
    }

    /** The menu group of a menu id, if that menu is offered on that day. */
    private static JsonObject gruppe(int menuID, LocalDate tag) {
        for (JsonObject g : gruppen(tag)) {
            if (menuID(tag, g.get("ID").getAsInt()) == menuID) {
                return g;
            }
        }
        return null;
    }

    private static int gruppenAnzahl(JsonObject mehrfach, int gruppe) {
        for (JsonElement e : mehrfach.getAsJsonArray("MGrEinst")) {
            if (e.getAsJsonObject().get("Menuegruppe").getAsInt() == gruppe) {
                return e.getAsJsonObject().get("AnzahlMenuegruppe").getAsInt();
            }
        }
        return 0;
    }

    /** The cancellation deadline lies Tage days before the day, at Zeit. */
    private static boolean fristAbgelaufen(Konto konto, LocalDate tag) {
        int id = tag.getDayOfWeek().getValue() % 7 + 1; // Calendar.DAY_OF_WEEK: Sunday = 1
        for (JsonElement f : konto.rechte().getAsJsonObject("Fristen").getAsJsonArray("Abbestellung")) {
            JsonObject frist = f.getAsJsonObject();
            if (frist.get("ID").getAsInt() == id) {
                LocalDateTime ende = tag.minusDays(frist.get("Tage").getAsInt()).atTime(LocalTime.parse(frist.get("Zeit").getAsString()));
                return LocalDateTime.now().isAfter(ende);
            }
        }
        return false;
    }

    // ----- Ratings: grades 20 to 100 (one to five stars); 0 or -1 is no grade -----

    private static boolean bewerten(Konto konto, String[] args) {
        int bestellID = Integer.parseInt(args[0]);
        for (Map.Entry<Integer, int[]> b : konto.bestellungen.entrySet()) {
            if (b.getValue()[1] == bestellID && datum(b.getKey()).isBefore(LocalDate.now())) {
                float summe = 0;
                int anzahl = 0;
                for (int i = 1; i + 1 < args.length; i += 2) {
                    int speiseID = Integer.parseInt(args[i]);
                    float note = Float.parseFloat(args[i + 1]);
                    if (speiseID != 0 && note > 0 && speiseID / 10 == b.getKey()) {
                        Float alt = konto.noten.put(speiseID, note);
                        float[] gesamt = speiseNoten.computeIfAbsent(speiseID, k -> new float[2]);
                        gesamt[0] += note - (alt == null ? 0 : alt);
                        gesamt[1] += alt == null ? 1 : 0;
                        summe += note;
                        anzahl++;
                    }
                }
                if (anzahl > 0) {
                    float[] menu = menuNoten.computeIfAbsent(b.getKey(), k -> new float[2]);
                    menu[0] += summe / anzahl;
                    menu[1]++;
                }
                return true;
            }
        }
        return false;
    }

    private static float schnitt(float[] noten) {
        return noten == null || noten[1] == 0 ? 0 : noten[0] / noten[1];
    }

    // ----- Messages, kiosk -----

    private static JsonArray mitteilungen(Konto konto, int status) {
        JsonArray liste = new JsonArray();
        for (JsonElement e : konto.daten.getAsJsonArray("Mitteilungen")) {
            JsonObject m = e.getAsJsonObject();
            boolean gelesen = m.get("Status").getAsBoolean();
            if (status == 0 || (status == 1) == gelesen) {
                JsonObject o = m.deepCopy();
                o.remove("Woche");
                o.remove("Tag");
                o.addProperty("Datum", tag(m).format(DATUM));
                liste.add(o);
            }
        }
        return liste;
    }

    private static JsonArray kiosk(Konto konto, LocalDate von, LocalDate bis) {
        JsonArray liste = new JsonArray();
        for (JsonElement e : konto.daten.getAsJsonArray("Kiosk")) {
            JsonObject k = e.getAsJsonObject();
            LocalDate tag = tag(k);
            if (!tag.isBefore(von) && !tag.isAfter(bis)) {
                JsonObject o = new JsonObject();
                o.add("ID", k.get("ID"));
                o.add("Bezeichnung", k.get("Bezeichnung"));
                o.addProperty("Datum", tag.atTime(LocalTime.parse(k.get("Zeit").getAsString())).format(DATUM_ZEIT));
                o.add("Anzahl", k.get("Anzahl"));
                o.add("Einzelpreis", k.get("Einzelpreis"));
                liste.add(o);
            }
        }
        return liste;
    }

    // ----- Helpers -----

    private static String text(String name) {
        return seed.getAsJsonObject("Texte").get(name).getAsString();
    }

    private static String euro(double betrag) {
        return String.format(Locale.GERMANY, "%.2f €", betrag);
    }

    /** A seed date: Woche weeks from the current one, Tag 1 (Monday) to 7 (Sunday). */
    private static LocalDate tag(JsonObject o) {
        return LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(o.get("Woche").getAsInt()).plusDays(o.get("Tag").getAsInt() - 1);
    }

    private static int menuID(LocalDate tag, int gruppe) {
        return Integer.parseInt(tag.format(DateTimeFormatter.BASIC_ISO_DATE)) * 10 + gruppe;
    }

    private static LocalDate datum(int menuID) {
        return LocalDate.parse(String.valueOf(menuID / 10), DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static final class Konto {
        final JsonObject daten;
        final Map<Integer, int[]> bestellungen = new TreeMap<>(); // menu id -> {quantity, order id}
        final Map<Integer, Float> noten = new HashMap<>();         // dish id -> this account's grade

        Konto(JsonObject daten) {
            this.daten = daten;
        }

        String name() {
            return daten.get("Benutzername").getAsString();
        }

        JsonObject rechte() {
            return daten.getAsJsonObject("Berechtigungen");
        }

        /** Deposit less the orders (up to today, or all of them) and the kiosk purchases. */
        double saldo(boolean alle) {
            double saldo = daten.get("Guthaben").getAsDouble();
            for (Map.Entry<Integer, int[]> b : bestellungen.entrySet()) {
                LocalDate tag = datum(b.getKey());
                JsonObject gruppe = gruppe(b.getKey(), tag);
                if (gruppe != null && (alle || !tag.isAfter(LocalDate.now()))) {
                    saldo -= gruppe.get("Preis").getAsDouble() * b.getValue()[0];
                }
            }
            for (JsonElement e : daten.getAsJsonArray("Kiosk")) {
                JsonObject k = e.getAsJsonObject();
                if (!tag(k).isAfter(LocalDate.now())) {
                    saldo -= k.get("Anzahl").getAsDouble() * k.get("Einzelpreis").getAsDouble();
                }
            }
            return saldo;
        }
    }
}
