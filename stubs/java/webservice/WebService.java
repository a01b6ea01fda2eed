/*
 * Stand-in for the company's SOAP web service (WebService.asmx, not available here): a small JDK
 * HTTP server on loopback, at the address of util.AppConfig's service setting. It keeps users,
 * the master catalogs 1-18, the efficiencies and everything the phone sends in memory, seeded from
 * webservice/seed.json, and answers:
 * - POST <service path>: the SOAP 1.1 methods that util.SoapClient posts
 *   (<Method xmlns="http://tempuri.org/"><Name>value</Name>...</Method>); the reply's
 *   <MethodResult> holds JSON text (an array whose element 0 carries Exito/Mensaje, or
 *   CodigoError/MensajeError for GetValidaciones). A fault (HTTP 500) carries other failures.
 * - GET /version: the newest published app version, as plain text.
 * - GET /apk/<file>: the app's package.
 * Every reply is computed from the request and the stored data.
 */
package webservice;

import com.ralviria.laboresagricolas.util.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class WebService {

    private static final Pattern CALL = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(\\w+)[^>]*>(.*)</\\1>\\s*</(?:\\w+:)?Body>", Pattern.DOTALL);
    private static final Pattern ARG = Pattern.compile("<(\\w+)\\s*(?:/>|>(.*?)</\\1>)", Pattern.DOTALL);

    private static final String BAD_USER = "El numero de empleado o la contraseña no son correctos, favor de verificar";
    /** Methods answered only for a valid Usuario/Identificacion (GetDatosCombo checks them itself, with a fault). */
    private static final List<String> USER_METHODS = Arrays.asList("GetUsuario", "SetEmpleadoToken", "GetEficienciasTratosClaveDeLabor",
            "SetLaboresManoDeObra", "GetLaboresAgricolasManoDeObra", "SetLaboresAgricolasMaquinaria", "GetLaboresAgricolasMaquinaira",
            "SetLaboresAgricolasAsistencia", "SetMaquinariaRentada", "SetViajePalangana");
    private static final String[] USER_FIELDS = {"idUsuario", "Usuario", "Iniciales", "Nombre", "Descripcion", "idRol", "CorreoElectronico", "Telefono"};
    /** Accounts created from the app get this role and the app's module. */
    private static final String NEW_USER_ROLE = "2";
    private static final String APP_MODULE = "LAB";

    /** GetValidaciones: {catalog, field, label, "opcional"} checked in order; the error code is the position. */
    private static final String[][] MO_CHECKS = {{"2", "clavedelabor", "La clave de labor", ""}, {"3", "centrodecosto", "El centro de costo", ""},
            {"4", "numerodeempleado", "El empleado", ""}, {"9", "trato", "El trato", "opcional"}};
    private static final String[][] MAQ_CHECKS = {{"2", "ClaveDeLabor", "La clave de labor", ""}, {"3", "CentroDeCosto", "El centro de costo", ""},
            {"4", "OperadorMaquina", "El operador", ""}, {"6", "IdMaquina", "La maquinaria", ""}, {"5", "Implemento", "El implemento", "opcional"}};

    /** Fields of a machinery line in the replies (TipoConsulta 3 and 4): text ones and numeric ones. */
    private static final String LINE_TEXTS = "ClaveDeLabor,Fecha,TipoMaquina,Contratista,OperadorMaquina,IdMaquina,Implemento,CentroDeCosto,"
            + "LecturaInicialHorometro,LecturaFinalHorometro,Observaciones,Latitud,Longitud";
    private static final String LINE_NUMBERS = "Id,IdLaborAgricolaMaquinaria,Contrato,Horas,Area,CaudalimetroInicial,CaudalimetroFinal,HorasCaudalimetro";

    private static HttpServer server;
    private static String servicePath, versionPath, apkPath;
    private static String latestVersion;
    private static JSONObject catalogs;
    private static int nextId = 1;
    private static final List<JSONObject> users = new ArrayList<>(), efficiencies = new ArrayList<>(), manoDeObra = new ArrayList<>(),
            lines = new ArrayList<>(), lostTimes = new ArrayList<>(), personnel = new ArrayList<>(), attendance = new ArrayList<>(),
            rentals = new ArrayList<>(), hauls = new ArrayList<>();

    private WebService() {
    }

    /** Seeds the data and starts listening; later calls return at once. */
    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        JSONObject seed = new JSONObject(new String(WebService.class.getResourceAsStream("seed.json").readAllBytes(), StandardCharsets.UTF_8));
        latestVersion = seed.getString("version");
        catalogs = seed.getJSONObject("catalogs");
        addAll(users, seed.getJSONArray("users"));
        addAll(efficiencies, seed.getJSONArray("efficiencies"));

        AppConfig config = AppConfig.getInstance();
        URI host = URI.create(config.getServiceHost());
        servicePath = URI.create(config.getServiceUrl()).getPath();
        versionPath = host.getPath() + "version";
        apkPath = URI.create(config.getApkUrl()).getPath();
        HttpServer created = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
        created.createContext("/", WebService::handle);
        // Started from a daemon thread, so the server's own thread is a daemon too and does not
        // keep the JVM alive.
        Thread starter = new Thread(created::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        server = created;
    }

    /** Publishes another newest version (a test makes the installed app out of date with it). */
    public static synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "text/xml; charset=utf-8";
        int status = 200;
        byte[] reply;
        synchronized (WebService.class) {
            try {
                if (path.equals(versionPath)) {
                    type = "text/plain; charset=utf-8";
                    reply = latestVersion.getBytes(StandardCharsets.UTF_8);
                } else if (path.equals(apkPath)) {
                    type = "application/vnd.android.package-archive";
                    reply = apk();
                } else if (path.equals(servicePath)) {
                    Matcher call = CALL.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    if (!call.find())
                        throw new IllegalArgumentException("Solicitud SOAP no valida");
                    String method = call.group(1);
                    Map<String, String> p = new HashMap<>();
                    Matcher arg = ARG.matcher(call.group(2));
                    while (arg.find())
                        p.put(arg.group(1), arg.group(2) == null ? "" : unescape(arg.group(2)));
                    reply = envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                            + escape(dispatch(method, p)) + "</" + method + "Result></" + method + "Response>");
                } else {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    reply = ("No existe " + path).getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception ex) {
                status = 500;
                reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(ex.getMessage()))
                        + "</faultstring></soap:Fault>");
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String dispatch(String method, Map<String, String> p) throws JSONException {
        if (USER_METHODS.contains(method) && user(p) == null)
            return message("0", BAD_USER);
        switch (method) {
            case "GetUsuario": return getUsuario(p);
            case "SetUsuario": return setUsuario(p);
            case "SetEmpleadoToken": return setEmpleadoToken(p);
            case "GetDatosCombo": return getDatosCombo(p);
            case "GetEficienciasTratosClaveDeLabor": return rows(efficiencies, "No se encontraron eficiencias de tratos");
            case "GetValidaciones": return getValidaciones(p);
            case "SetLaboresManoDeObra": return received(save(manoDeObra, arg(p, "JSonString"), p, "numerodemovimiento").size(), "de mano de obra");
            case "GetLaboresAgricolasManoDeObra": return getManoDeObra(p);
            case "SetLaboresAgricolasMaquinaria": return setMaquinaria(p);
            case "GetLaboresAgricolasMaquinaira": return getMaquinaria(p);
            case "SetLaboresAgricolasAsistencia": return received(save(attendance, arg(p, "JSonString"), p, "fecha", "UsuarioCreacion").size(), "de asistencia");
            case "SetMaquinariaRentada": return received(save(rentals, arg(p, "JSonString"), p, "id", "IdDispositivo").size(), "de maquinaria rentada");
            case "SetViajePalangana": return received(save(hauls, arg(p, "JSonString"), p, "id", "IdDispositivo").size(), "de viajes de palangana");
            default: throw new IllegalArgumentException("Metodo no soportado: " + method);
        }
    }

    // region [Handlers]

    private static String getUsuario(Map<String, String> p) throws JSONException {
        JSONObject user = user(p);
        if (!Arrays.asList(user.getString("Modulos").split(",")).contains(arg(p, "Modulo")))
            return message("0", "El usuario " + user.getString("Nombre") + " no tiene acceso al modulo " + arg(p, "Modulo"));
        JSONObject reply = new JSONObject();
        for (String field : USER_FIELDS)
            reply.put(field, user.getString(field));
        return rows(Arrays.asList(reply), "");
    }

    /** IdUsuario "" creates an account; otherwise the account is updated and keeps its password. */
    private static String setUsuario(Map<String, String> p) throws JSONException {
        JSONObject user = arg(p, "IdUsuario").isEmpty() ? null : find(users, "idUsuario", arg(p, "IdUsuario"));
        if (user == null && !arg(p, "IdUsuario").isEmpty())
            return message("0", "El usuario " + arg(p, "IdUsuario") + " no existe");
        JSONObject owner = find(users, "NumeroDeEmpleado", arg(p, "NumeroDeEmpleado"));
        if (owner != null && owner != user)
            return message("0", "El numero de empleado " + arg(p, "NumeroDeEmpleado") + " ya esta registrado con otro usuario");
        boolean created = user == null;
        if (created) {
            user = new JSONObject().put("idUsuario", String.valueOf(users.size() + 1)).put("Contrasenia", arg(p, "Contrasenia"))
                    .put("idRol", NEW_USER_ROLE).put("Modulos", APP_MODULE);
            users.add(user);
        }
        for (String field : new String[]{"Usuario", "Nombre", "Descripcion", "NumeroDeEmpleado", "CorreoElectronico", "Telefono"})
            user.put(field, arg(p, field));
        StringBuilder initials = new StringBuilder();
        for (String word : arg(p, "Nombre").trim().split("\\s+"))
            if (!word.isEmpty())
                initials.append(Character.toUpperCase(word.charAt(0)));
        user.put("Iniciales", initials.toString());
        return message("1", created ? "Usuario " + arg(p, "Usuario") + " creado correctamente, ya puede iniciar sesion"
                : "Usuario " + arg(p, "Usuario") + " actualizado correctamente");
    }

    private static String setEmpleadoToken(Map<String, String> p) throws JSONException {
        JSONObject user = user(p).put("Dispositivo", arg(p, "Dispositivo")).put("AppToken", arg(p, "AppToken"));
        return message("1", "Bienvenido " + user.getString("Nombre") + ", dispositivo " + arg(p, "Dispositivo") + " registrado");
    }

    /** The rows of catalog Tipo as a bare array, or "" when it has none. */
    private static String getDatosCombo(Map<String, String> p) {
        if (user(p) == null)
            throw new IllegalArgumentException(BAD_USER);
        JSONArray rows = catalogs.optJSONArray(arg(p, "Tipo"));
        if (rows == null)
            throw new IllegalArgumentException("No existe el catalogo " + arg(p, "Tipo"));
        return rows.length() == 0 ? "" : rows.toString();
    }

    /**
     * Checks the one row of JsonStringMaquinaria, or of JsonStringMO when that one is empty,
     * against the catalogs, then the cost center's lot type against the labour key's.
     */
    private static String getValidaciones(Map<String, String> p) throws JSONException {
        boolean mo = arg(p, "JsonStringMaquinaria").isEmpty();
        JSONObject row = new JSONArray(arg(p, mo ? "JsonStringMO" : "JsonStringMaquinaria")).getJSONObject(0);
        String[][] checks = mo ? MO_CHECKS : MAQ_CHECKS;
        for (int i = 0; i < checks.length; i++) {
            String code = row.optString(checks[i][1]);
            if (!(code.isEmpty() && !checks[i][3].isEmpty()) && find(catalog(checks[i][0]), "Codigo", code) == null)
                return validation(i + 1, checks[i][2] + " '" + code + "' no existe en el catalogo");
        }
        JSONObject labor = find(catalog("2"), "Codigo", row.optString(checks[0][1]));
        JSONObject center = find(catalog("3"), "Codigo", row.optString(checks[1][1]));
        if (!labor.optString("TipoDeLote").equals(center.optString("TipoDeLote")))
            return validation(checks.length + 1, "El centro de costo '" + center.getString("Codigo") + "' no corresponde al tipo de lote de la clave de labor '"
                    + labor.getString("Codigo") + "'");
        return validation(0, "");
    }

    /** Lines of JsonStringMaquinaria replace the stored lines of their documents, with their lost time and personnel. */
    private static String setMaquinaria(Map<String, String> p) throws JSONException {
        List<JSONObject> added = save(lines, arg(p, "JsonStringMaquinaria"), p, "NumeroDeDocumento");
        Map<String, JSONObject> byPhoneId = new HashMap<>();
        for (JSONObject line : added)
            byPhoneId.put(line.put("IdLaborAgricolaMaquinaria", line.getInt("Id")).optString("IdLabor"), line);
        Set<String> lineIds = new HashSet<>();
        for (JSONObject line : lines)
            lineIds.add(line.optString("Id"));
        lostTimes.removeIf(r -> !lineIds.contains(r.optString("IdLaborAgricolaMaquinaria")));
        personnel.removeIf(r -> !lineIds.contains(r.optString("IdLaborAgricolaMaquinaria")));
        int lostTimeCount = attach(lostTimes, arg(p, "JsonStringMaquinariaTiempoPerdido"), p, byPhoneId);
        int personnelCount = attach(personnel, arg(p, "JsonStringMaquinariaPersonal"), p, byPhoneId);
        return message(added.isEmpty() ? "0" : "1", "Se recibieron " + added.size() + " lineas de maquinaria, " + lostTimeCount
                + " registros de tiempo perdido y " + personnelCount + " de personal");
    }

    /** TipoConsulta 1: per document, 2: per document and cost center, 3: the rows of a document's cost center. */
    private static String getManoDeObra(Map<String, String> p) throws JSONException {
        int tipo = Integer.parseInt(arg(p, "TipoConsulta"));
        List<JSONObject> found = filter(manoDeObra, "UsuarioCreacion", arg(p, "UsuarioCreacion"),
                "numerodemovimiento", tipo == 1 ? "" : arg(p, "NumeroDeDocumento"), "centrodecosto", tipo == 3 ? arg(p, "CentroDeCosto") : "");
        String[] groupBy = tipo == 1 ? new String[]{"numerodemovimiento"} : tipo == 2 ? new String[]{"numerodemovimiento", "centrodecosto"} : new String[]{"Id"};
        List<JSONObject> out = new ArrayList<>();
        for (List<JSONObject> group : group(found, groupBy).values()) {
            JSONObject first = group.get(0);
            Set<String> employees = new HashSet<>();
            for (JSONObject r : group)
                employees.add(r.optString("numerodeempleado"));
            JSONObject row = new JSONObject().put("NumeroDeDocumento", first.optString("numerodemovimiento")).put("Fecha", max(group, "fecha"))
                    .put("NumeroDeEmpleado", tipo == 3 ? first.optString("numerodeempleado") : String.valueOf(employees.size()))
                    .put("Cantidad", sum(group, "cantidad")).put("Area", sum(group, "area")).put("Horas", sum(group, "horas"))
                    .put("HorasExtras", sum(group, "horasextras")).put("Transferido", 1).put("Finalizado", 0);
            if (tipo > 1)
                row.put("CentroDeCosto", first.optString("centrodecosto"));
            if (tipo == 3)
                row.put("Id", first.getInt("Id")).put("Trato", first.optString("trato")).put("Caporal", first.optString("caporal"));
            out.add(row);
        }
        out.sort(descending(tipo == 1 ? "NumeroDeDocumento" : tipo == 2 ? "CentroDeCosto" : "Id"));
        return rows(out, "No se encontraron labores de mano de obra para la consulta");
    }

    /**
     * TipoConsulta 1: per document, 2: per document, cost center and machine, 3: a document's
     * lines, 4: the line IdLabor, 5: its lost time, 6: its personnel. Lines carry the totals of
     * their lost time and personnel.
     */
    private static String getMaquinaria(Map<String, String> p) throws JSONException {
        int tipo = Integer.parseInt(arg(p, "TipoConsulta"));
        List<JSONObject> out = new ArrayList<>();
        if (tipo == 5 || tipo == 6) {
            for (JSONObject r : filter(tipo == 5 ? lostTimes : personnel, "IdLaborAgricolaMaquinaria", arg(p, "IdLabor")))
                out.add(tipo == 5 ? lostTimeRow(r) : personRow(r));
        } else {
            List<JSONObject> found = tipo == 1 ? lines : tipo == 4 ? filter(lines, "Id", arg(p, "IdLabor"))
                    : filter(lines, "NumeroDeDocumento", arg(p, "NumeroDeDocumento"), "CentroDeCosto", tipo == 3 ? arg(p, "CentroDeCosto") : "",
                    "IdMaquina", tipo == 3 ? arg(p, "IdMaquina") : "");
            String[] groupBy = tipo == 1 ? new String[]{"NumeroDeDocumento"} : tipo == 2 ? new String[]{"NumeroDeDocumento", "CentroDeCosto", "IdMaquina"} : new String[]{"Id"};
            for (List<JSONObject> group : group(found, groupBy).values())
                out.add(lineRow(group, tipo));
        }
        out.sort(descending(tipo == 1 ? "NumeroDeDocumento" : tipo == 2 ? "CentroDeCosto" : "Id"));
        return rows(out, "No se encontraron labores de maquinaria para la consulta");
    }

    // endregion

    // region [Rows of the machinery replies]

    private static JSONObject lineRow(List<JSONObject> group, int tipo) throws JSONException {
        JSONObject first = group.get(0);
        JSONObject row = new JSONObject();
        if (tipo >= 3)
            copy(first, row, LINE_TEXTS, LINE_NUMBERS);
        else if (tipo == 2)
            copy(first, row, "CentroDeCosto,IdMaquina", "");
        Set<String> ids = new HashSet<>();
        for (JSONObject line : group)
            ids.add(line.optString("Id"));
        List<JSONObject> lost = new ArrayList<>(), people = new ArrayList<>();
        for (JSONObject r : lostTimes)
            if (ids.contains(r.optString("IdLaborAgricolaMaquinaria")))
                lost.add(r);
        for (JSONObject r : personnel)
            if (ids.contains(r.optString("IdLaborAgricolaMaquinaria")))
                people.add(r);
        return row.put("NumeroDeDocumento", first.optString("NumeroDeDocumento")).put("Fecha", max(group, "Fecha"))
                .put("TotalLineas", String.valueOf(group.size())).put("TotalRegistros", String.valueOf(lost.size())).put("TotalHoras", sum(lost, "Horas"))
                .put("TotalPersonas", String.valueOf(people.size()))
                .put("TotalPersonalHoras", number(total(people, "HorasOrdinarias") + total(people, "HorasDobles") + total(people, "HorasExtras")))
                .put("Transferido", 1);
    }

    /** The lost-time key goes out as "code-description", NA when the key is not in catalog 1. */
    private static JSONObject lostTimeRow(JSONObject r) throws JSONException {
        JSONObject key = find(catalog("1"), "Codigo", r.optString("ClaveTiempoPerdido"));
        return copy(r, new JSONObject(), "IdMaquina,HoraInicial,HoraFinal,Horas", "Id,NumeroDeDocumento,IdLaborAgricolaMaquinaria,OrdenDeTrabajoMaquinaria")
                .put("ClaveTiempoPerdido", r.optString("ClaveTiempoPerdido") + "-" + (key == null ? "NA" : key.optString("Descripcion")))
                .put("Transferido", 1);
    }

    /** IdLabor goes out as the server's line id; the codes come with their catalog descriptions. */
    private static JSONObject personRow(JSONObject r) throws JSONException {
        return copy(r, new JSONObject(), "NumeroDeEmpleado,Caporal,TipoDeOperador,TipoDeLabor,Trato,HorasOrdinarias,HorasDobles,HorasExtras,Cantidad", "Id")
                .put("IdLabor", r.getInt("IdLaborAgricolaMaquinaria"))
                .put("DescripcionNumeroDeEmpleado", describe("4", r.optString("NumeroDeEmpleado")))
                .put("CaporalNombre", describe("4", r.optString("Caporal")))
                .put("DescripcionTipoDeOperador", describe("7", r.optString("TipoDeOperador")))
                .put("DescripcionTipoDeLabor", describe("8", r.optString("TipoDeLabor")))
                .put("DescripcionTrato", describe("9", r.optString("Trato")))
                .put("Transferido", 1);
    }

    // endregion

    // region [Shared helpers]

    private static String arg(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    /** The user whose employee number is Usuario and whose password's md5 is Identificacion. */
    private static JSONObject user(Map<String, String> p) {
        for (JSONObject user : users)
            if (user.optString("NumeroDeEmpleado").equals(arg(p, "Usuario")) && user.optString("Contrasenia").equalsIgnoreCase(arg(p, "Identificacion")))
                return user;
        return null;
    }

    private static List<JSONObject> catalog(String number) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        addAll(rows, catalogs.getJSONArray(number));
        return rows;
    }

    private static String describe(String number, String code) throws JSONException {
        JSONObject row = find(catalog(number), "Codigo", code);
        return row == null ? "" : row.optString("Descripcion");
    }

    private static JSONObject find(List<JSONObject> rows, String field, String value) {
        for (JSONObject row : rows)
            if (row.optString(field).equals(value))
                return row;
        return null;
    }

    /** The rows whose fields equal the given values, as field/value pairs; an empty value matches all. */
    private static List<JSONObject> filter(List<JSONObject> rows, String... fieldValues) {
        List<JSONObject> found = new ArrayList<>();
        next:
        for (JSONObject row : rows) {
            for (int i = 0; i < fieldValues.length; i += 2)
                if (!fieldValues[i + 1].isEmpty() && !row.optString(fieldValues[i]).equals(fieldValues[i + 1].trim()))
                    continue next;
            found.add(row);
        }
        return found;
    }

    private static Map<String, List<JSONObject>> group(List<JSONObject> rows, String... fields) {
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        for (JSONObject row : rows)
            groups.computeIfAbsent(key(row, fields), k -> new ArrayList<>()).add(row);
        return groups;
    }

    private static String key(JSONObject row, String... fields) {
        StringBuilder key = new StringBuilder();
        for (String field : fields)
            key.append(row.optString(field)).append('\u0001');
        return key.toString();
    }

    /**
     * Stores the rows of a JSON array sent by the phone, each with a new server Id, the sender's
     * employee number (UsuarioCreacion) and device. Stored rows that share the key fields of a
     * received row are replaced, so a resend does not duplicate.
     */
    private static List<JSONObject> save(List<JSONObject> table, String json, Map<String, String> p, String... keyFields) throws JSONException {
        List<JSONObject> added = new ArrayList<>();
        addAll(added, new JSONArray(json.isEmpty() ? "[]" : json));
        Set<String> keys = new HashSet<>();
        for (JSONObject row : added)
            keys.add(key(row.put("Id", nextId++).put("UsuarioCreacion", arg(p, "Usuario")).put("IdDispositivo", arg(p, "IdDispositivo")), keyFields));
        table.removeIf(row -> keys.contains(key(row, keyFields)));
        table.addAll(added);
        return added;
    }

    /** Stores lost-time or personnel rows under the server line that has their phone IdLabor; others are dropped. */
    private static int attach(List<JSONObject> table, String json, Map<String, String> p, Map<String, JSONObject> byPhoneId) throws JSONException {
        // Keyed on the new Id, so nothing stored is replaced here; setMaquinaria removed the old rows.
        List<JSONObject> added = save(table, json, p, "Id");
        for (JSONObject row : added) {
            JSONObject line = byPhoneId.get(row.optString("IdLabor"));
            if (line == null)
                table.remove(row);
            else
                row.put("IdLaborAgricolaMaquinaria", line.getInt("Id")).put("NumeroDeDocumento", line.optString("NumeroDeDocumento"));
        }
        return (int) added.stream().filter(table::contains).count();
    }

    /** Copies the text fields ("" when missing) and the numeric ones ("0" when missing or empty). */
    private static JSONObject copy(JSONObject from, JSONObject to, String texts, String numbers) throws JSONException {
        for (String field : texts.split(","))
            to.put(field, from.optString(field));
        for (String field : numbers.isEmpty() ? new String[0] : numbers.split(",")) {
            String value = from.optString(field);
            to.put(field, value.isEmpty() ? "0" : value);
        }
        return to;
    }

    private static String max(List<JSONObject> rows, String field) {
        String max = "";
        for (JSONObject row : rows)
            if (row.optString(field).compareTo(max) > 0)
                max = row.optString(field);
        return max;
    }

    /** Text that is not a number adds 0, as in the phone's SQLite sums. */
    private static double total(List<JSONObject> rows, String field) {
        double total = 0;
        for (JSONObject row : rows) {
            try {
                total += Double.parseDouble(row.optString(field).trim());
            } catch (NumberFormatException ex) {
                // adds nothing
            }
        }
        return total;
    }

    private static String sum(List<JSONObject> rows, String field) {
        return number(total(rows, field));
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Longer text first, then reverse text order: numbers of any length and codes both sort descending. */
    private static Comparator<JSONObject> descending(String field) {
        return Comparator.comparing((JSONObject row) -> row.optString(field).length()).thenComparing(row -> row.optString(field)).reversed();
    }

    private static void addAll(List<JSONObject> rows, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++)
            rows.add(array.getJSONObject(i));
    }

    private static String message(String exito, String mensaje) throws JSONException {
        return new JSONArray().put(new JSONObject().put("Exito", exito).put("Mensaje", mensaje)).toString();
    }

    private static String received(int count, String what) throws JSONException {
        return count == 0 ? message("0", "No se recibieron registros " + what)
                : message("1", "Se recibieron " + count + " registros " + what + " correctamente");
    }

    private static String validation(int code, String error) throws JSONException {
        return new JSONArray().put(new JSONObject().put("CodigoError", String.valueOf(code)).put("MensajeError", error)).toString();
    }

    /** Copies of the rows, each with Exito "1"; no rows give Exito "0" with the message. */
    private static String rows(List<JSONObject> rows, String emptyMessage) throws JSONException {
        if (rows.isEmpty())
            return message("0", emptyMessage);
        JSONArray array = new JSONArray();
        for (JSONObject row : rows)
            array.put(new JSONObject(row.toString()).put("Exito", "1").put("Mensaje", ""));
        return array.toString();
    }

    /** A zip (what an APK is) holding the published version. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(latestVersion.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    // endregion
}
