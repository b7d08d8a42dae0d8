// Stand-in for the door-controller server: its SOAP web service over HTTPS
// (/sbox/ws/SboxWSServer.php), its report-database upload over FTP (FTPDBData) and its event push
// port (1900), serving data from an SQLite database built from a SQL file (seed.sql by default).
package controllerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Options: --data FILE (default stubs/controller-server/seed.sql), --https-port N (default 443),
 * --push-port N (default 1900), --serial S (default SN0001). main() pushes every line of its standard
 * input to the push clients.
 */
public class ControllerServer {
    static final String PATH = "/sbox/ws/SboxWSServer.php";
    static final String NO_RECORD = "-1035";
    static final String UPLOAD_FAILED = "-1";
    static final int LIVE_COUNT = 10;
    private static final char[] PASS = "changeit".toCharArray();
    private static File keyStore;

    private final Connection db;
    private final String serial;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final ServerSocket pushSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    private ControllerServer(Map<String, String> options) throws Exception {
        serial = options.getOrDefault("--serial", "SN0001");
        db = DriverManager.getConnection("jdbc:sqlite::memory:");
        runSql(Paths.get(options.getOrDefault("--data", "stubs/controller-server/seed.sql")));

        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(certificate())) {
            ks.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(Integer.parseInt(options.getOrDefault("--https-port", "443"))), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext(PATH, this::handle);
        https.setExecutor(executor);

        pushSocket = new ServerSocket(Integer.parseInt(options.getOrDefault("--push-port", "1900")));
    }

    public static ControllerServer start(String... args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        ControllerServer server = new ControllerServer(options);
        server.https.start();
        server.executor.execute(server::acceptClients);
        return server;
    }

    public static void main(String[] args) throws Exception {
        ControllerServer server = start(args);
        System.out.println("Controller server: https port " + server.https.getAddress().getPort() + PATH
                + ", push port " + server.pushSocket.getLocalPort() + ". Type lines to push.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            server.push(line);
        }
        Thread.currentThread().join(); // keep serving after the end of input
    }

    /** Sends the line to every push client; IMAGE|name|path sends the file at path in base64. */
    public void push(String line) {
        String[] parts = line.split("\\|", 3);
        if (parts.length == 3 && parts[0].equals("IMAGE")) {
            try {
                line = "IMAGE|" + parts[1] + "|" + Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(parts[2])));
            } catch (IOException e) {
                System.err.println("Cannot read " + parts[2] + ": " + e);
                return;
            }
        }
        for (Socket client : clients) {
            try {
                Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
                out.write(line + "\n");
                out.flush();
            } catch (IOException e) {
                clients.remove(client);
                closeQuietly(client);
            }
        }
    }

    /** True once a push client has been taken in. */
    public boolean hasClient() {
        return !clients.isEmpty();
    }

    public Connection database() {
        return db;
    }

    /** Closes the ports, the push clients and the database, so that another server can start. */
    public void stop() {
        https.stop(0);
        closeQuietly(pushSocket);
        for (Socket client : clients) {
            closeQuietly(client);
        }
        clients.clear();
        executor.shutdownNow();
        try {
            db.close();
        } catch (Exception e) {
            // already closed
        }
    }

    private void acceptClients() {
        while (!pushSocket.isClosed()) {
            try {
                clients.add(pushSocket.accept());
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception e) {
            // nothing to do
        }
    }

    /** Runs the SQL file, one statement per ';' at the end of a line; lines starting with -- are skipped. */
    private void runSql(Path file) throws Exception {
        StringBuilder sql = new StringBuilder();
        try (Statement st = db.createStatement()) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.trim().startsWith("--")) continue;
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    st.executeUpdate(sql.toString());
                    sql.setLength(0);
                }
            }
        }
    }

    /** A self-signed certificate for 127.0.0.1, made with keytool once per JVM. */
    private static synchronized File certificate() throws Exception {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("controller-server").toFile();
            File file = new File(dir, "server.p12");
            Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                    .redirectErrorStream(true).start();
            byte[] output = p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
            }
            file.deleteOnExit();
            dir.deleteOnExit();
            keyStore = file;
        }
        return keyStore;
    }

    // ---------------------------------------------------------------- SOAP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element method = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                Element envelope = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement();
                Element soapBody = firstChild(envelope, "Body");
                method = soapBody == null ? null : firstChild(soapBody, null);
            }
            if (method == null) {
                throw new IllegalArgumentException("No SOAP request");
            }
            String name = method.getLocalName();
            body = envelope("<ns1:" + name + "Response xmlns:ns1=\"uri:sbox\"><return>" + call(name, parameters(method))
                    + "</return></ns1:" + name + "Response>");
        } catch (Exception e) {
            status = 500;
            body = envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:" + (e instanceof IllegalArgumentException ? "Client" : "Server")
                    + "</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></SOAP-ENV:Fault>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body>" + content + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The method's children by name; a child with children (AuditTrialRequest) gives its own children. */
    private static Map<String, String> parameters(Element method) {
        Map<String, String> params = new HashMap<>();
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (firstChild((Element) n, null) != null) {
                    params.putAll(parameters((Element) n));
                } else {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
        }
        return params;
    }

    /** The content of the reply's return element. */
    private String call(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "GetSerialNo":
                return element("SerialNo", serial);
            case "GetLiveTransactionList":
                return items("SELECT TL.CardNo, TL.CardName, TL.TrCode, TR.TrName, CT.TagName, TL.ControllerID, CT.UnitNo,"
                        + " strftime('%Y-%m-%d %H:%M:%S', TL.DateTime, 'unixepoch') AS DateTime, TL.TrCurrentPtr, CT.EntryCAM1, CT.ExitCAM1"
                        + " FROM TransactionLiveAll AS TL LEFT OUTER JOIN Controller AS CT ON TL.ControllerID = CT.ControllerID"
                        + " LEFT OUTER JOIN TransactionCode AS TR ON TL.TrCode = TR.TrCode"
                        + " ORDER BY TL.DateTime DESC, TL.TrCurrentPtr DESC LIMIT ?", LIVE_COUNT);
            case "GetCardList":
                return items("SELECT CardNo, CardNo || ' ' || CardName AS CardNoName FROM CardDB ORDER BY CAST(CardNo AS INT)");
            case "GetDoorList":
                return items("SELECT ControllerID, TagName FROM Controller ORDER BY ControllerID");
            case "GetDepartmentList":
                return items("SELECT DepartmentCode, DepartmentDescription FROM Department ORDER BY DepartmentCode");
            case "UserLogin":
                synchronized (db) {
                    try (PreparedStatement st = db.prepareStatement("SELECT 1 FROM Users WHERE UserName = ? AND Password = ?")) {
                        st.setString(1, p.get("UserName"));
                        st.setString(2, p.get("Password"));
                        try (ResultSet rs = st.executeQuery()) {
                            return element("Result", rs.next() ? "0" : "-1");
                        }
                    }
                }
            case "InsertAuditTrial":
                synchronized (db) {
                    try (PreparedStatement st = db.prepareStatement(
                            "INSERT INTO AuditTrial (UserName, Action, ActionDetail, DateTime) VALUES (?, ?, ?, strftime('%s', 'now'))")) {
                        st.setString(1, p.get("UserName"));
                        st.setString(2, p.get("Action"));
                        st.setString(3, p.get("ActionDetail"));
                        st.executeUpdate();
                    }
                }
                return element("Result", "0");
            case "FTPDBData":
                return element("Result", ftpDbData(p.get("FTPIP"), Integer.parseInt(p.get("FTPPort")), p.get("DateFrom"), p.get("DateTo")));
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /** One item element per row, with one child element per column (an empty element for null or ''). */
    private String items(String sql, Object... args) throws Exception {
        StringBuilder sb = new StringBuilder();
        synchronized (db) {
            try (PreparedStatement st = db.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) {
                    st.setObject(i + 1, args[i]);
                }
                try (ResultSet rs = st.executeQuery()) {
                    int columns = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        sb.append("<item>");
                        for (int c = 1; c <= columns; c++) {
                            sb.append(element(rs.getMetaData().getColumnLabel(c), rs.getString(c)));
                        }
                        sb.append("</item>");
                    }
                }
            }
        }
        return sb.toString();
    }

    private static String element(String name, String value) {
        return value == null || value.isEmpty() ? "<" + name + "/>" : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- FTPDBData

    /**
     * Writes FalcoWeb.sqlite (reference tables) and MM-yyyy-FalcoWeb.sqlite (that month's
     * TransactionLiveAll) for each month from..to ("MM-yyyy") holding transactions, and uploads them
     * anonymously to the app's FTP server. Returns 0, NO_RECORD or UPLOAD_FAILED.
     */
    private String ftpDbData(String ftpIp, int ftpPort, String from, String to) throws Exception {
        DateTimeFormatter monthFormat = DateTimeFormatter.ofPattern("MM-yyyy");
        YearMonth first = YearMonth.parse(from, monthFormat);
        YearMonth last = YearMonth.parse(to, monthFormat);
        File dir = Files.createTempDirectory("ftpdbdata").toFile();
        List<File> files = new ArrayList<>();
        try {
            synchronized (db) {
                for (YearMonth m = first; !m.isAfter(last); m = m.plusMonths(1)) {
                    long start = m.atDay(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
                    long end = m.plusMonths(1).atDay(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
                    File file = new File(dir, m.format(monthFormat) + "-FalcoWeb.sqlite");
                    if (export(file, "TransactionLiveAll", " WHERE DateTime >= ? AND DateTime < ? ORDER BY DateTime", start, end) > 0) {
                        files.add(file);
                    }
                }
                if (files.isEmpty()) {
                    return NO_RECORD;
                }
                File reference = new File(dir, "FalcoWeb.sqlite");
                for (String table : new String[]{"Controller", "TransactionCode", "CardDB", "Department"}) {
                    export(reference, table, "");
                }
                files.add(0, reference);
            }
            return upload(ftpIp, ftpPort, files) ? "0" : UPLOAD_FAILED;
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    /** Copies the table's rows matching the condition into the file (a new table there); returns their count. */
    private int export(File file, String table, String condition, Object... args) throws Exception {
        try (PreparedStatement attach = db.prepareStatement("ATTACH DATABASE ? AS out")) {
            attach.setString(1, file.getPath());
            attach.execute();
        }
        try (PreparedStatement st = db.prepareStatement("CREATE TABLE out." + table + " AS SELECT * FROM main." + table + condition)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            st.executeUpdate();
            try (Statement count = db.createStatement();
                 ResultSet rs = count.executeQuery("SELECT COUNT(*) FROM out." + table)) {
                rs.next();
                return rs.getInt(1);
            }
        } finally {
            try (Statement detach = db.createStatement()) {
                detach.execute("DETACH DATABASE out");
            }
        }
    }

    private static boolean upload(String ip, int port, List<File> files) {
        FTPClient ftp = new FTPClient();
        try {
            ftp.setConnectTimeout(10000);
            ftp.connect(ip, port);
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login("anonymous", "anonymous@")) {
                return false;
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            for (File f : files) {
                try (InputStream in = new FileInputStream(f)) {
                    if (!ftp.storeFile(f.getName(), in)) {
                        return false;
                    }
                }
            }
            ftp.logout();
            return true;
        } catch (IOException e) {
            System.err.println("FTP upload to " + ip + ":" + port + " failed: " + e);
            return false;
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
