// Stand-in for the app's backend: a server that commands watches, not a rebuild of the real backend. It
// speaks the app's socket protocol (framing, the getkey exchange, enciphered JSON commands, several frames
// on one connection) on a command port and a file port, and the HTTP calls plus an HTTP-DNS answer on an
// HTTP port, all on 127.0.0.1. Accounts, watches and their settings live in memory; a run or a test seeds
// them (addAccount, addWatch) and receives every validation code the server "sends" (CodeListener,
// sentCode, and the console). Each area's commands are handlers in a map (cmd -> Command); the account
// commands are in AccountCommands.
package com.selravan.kids.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

    /** Reply codes, as the app's callers read them. */
    public static final int OK = 0;
    public static final int FAILED = 1;
    public static final int EXISTS = 2;
    public static final int WRONG_PASSWORD = 3;
    public static final int NO_ACCOUNT = 4;
    public static final int WRONG_CODE = 6;
    public static final int BAD_SESSION = 7;

    /** A socket command: returns the reply, or null to send none (link can push frames later). */
    public interface Command {
        JsonObject run(JsonObject request, Link link) throws IOException;
    }

    /** An HTTP API command: the params part, the file part (or null); returns the flat reply. */
    public interface HttpCommand {
        JsonObject run(JsonObject params, byte[] file);
    }

    /** A file-port command, chosen by the payload's first byte: returns the reply payload or null. */
    public interface FileCommand {
        byte[] run(byte[] payload, Link link) throws IOException;
    }

    public interface CodeListener {
        void onCode(String target, String code);
    }

    final AtomicInteger keyExchanges = new AtomicInteger();
    final AtomicInteger encipheredFrames = new AtomicInteger();
    private final AtomicInteger connections = new AtomicInteger();
    /** How long an issued session key lasts. */
    long keyLifetimeMillis = 24L * 60 * 60 * 1000;
    /** While set, getkey is answered with FAILED and no key, as by a backend that cannot issue one now. */
    volatile boolean refuseKeys;

    private final String host = "127.0.0.1";
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final Map<String, HttpCommand> httpCommands = new ConcurrentHashMap<>();
    private final Map<Integer, FileCommand> fileCommands = new ConcurrentHashMap<>();
    private final Set<Link> links = ConcurrentHashMap.newKeySet();
    private final List<ServerSocket> serverSockets = new ArrayList<>();
    private HttpServer http;

    // The data, guarded by this server's lock (every handler runs under it).
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Watch> watches = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private int nextId = 10001;
    private volatile CodeListener codeListener;
    int latestVersion;
    String latestUrl;

    public StandInServer() {
        AccountCommands.register(this);
        WatchSettingCommands.register(this);
        HealthCommands.register(this);
        HomeCommands.register(this);
        FamilyCommands.register(this);
        MessageCommands.register(this);
        AddWatchCommands.register(this);
        FencingCommands.register(this);
    }

    /** Listens on 127.0.0.1; a port of 0 picks a free one. */
    public synchronized StandInServer start(int commandPort, int filePort, int httpPort) throws IOException {
        serverSockets.add(listen(commandPort, true));
        serverSockets.add(listen(filePort, false));
        http = HttpPort.start(this, host, httpPort);
        System.out.println("stand-in: listening on " + host + ", command port " + commandPort()
                + ", file port " + filePort() + ", http port " + httpPort());
        return this;
    }

    public synchronized void stop() {
        for (ServerSocket serverSocket : serverSockets) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        for (Link link : links) {
            link.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    private ServerSocket listen(int port, final boolean commandPort) throws IOException {
        final ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        daemon("stand-in accept " + serverSocket.getLocalPort(), new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
                        connections.incrementAndGet();
                        Link link = new Link(StandInServer.this, socket, commandPort);
                        links.add(link);
                        daemon("stand-in link " + socket.getPort(), link);
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
        return serverSocket;
    }

    static void daemon(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
    }

    void closed(Link link) {
        links.remove(link);
    }

    public String host() {
        return host;
    }

    public int commandPort() {
        return serverSockets.get(0).getLocalPort();
    }

    public int filePort() {
        return serverSockets.get(1).getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** The HTTP-DNS query URL; the host name to resolve is appended. */
    public String httpDnsUrl() {
        return "http://" + host + ":" + httpPort() + "/d?dn=";
    }

    public String apiUrl() {
        return "http://" + host + ":" + httpPort() + HttpPort.API_PATH;
    }

    /** Connections accepted on both socket ports. */
    public int connections() {
        return connections.get();
    }

    public int keyExchanges() {
        return keyExchanges.get();
    }

    public int encipheredFrames() {
        return encipheredFrames.get();
    }

    public void refuseKeys(boolean refuse) {
        refuseKeys = refuse;
    }

    // ---- handlers

    public void command(String cmd, Command command) {
        commands.put(cmd, command);
    }

    public void httpCommand(String cmd, HttpCommand command) {
        httpCommands.put(cmd, command);
    }

    public void fileCommand(int cmdByte, FileCommand command) {
        fileCommands.put(cmdByte, command);
    }

    synchronized JsonObject run(JsonObject request, Link link) throws IOException {
        String cmd = request.has("cmd") ? request.get("cmd").getAsString() : "";
        Command command = commands.get(cmd);
        return command == null ? reply(FAILED, "unknown command " + cmd) : command.run(request, link);
    }

    synchronized JsonObject runHttp(String cmd, JsonObject params, byte[] file) {
        HttpCommand command = cmd == null ? null : httpCommands.get(cmd);
        return command == null ? reply(FAILED, "unknown command " + cmd) : command.run(params, file);
    }

    synchronized byte[] runFile(byte[] payload, Link link) throws IOException {
        FileCommand command = fileCommands.get(payload[0] & 0xff);
        return command == null ? new byte[]{0} : command.run(payload, link);
    }

    /** {"code":code,"desc":desc}, to which a handler adds "result". */
    public static JsonObject reply(int code, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("desc", desc);
        return reply;
    }

    static String text(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : null;
    }

    /** A success reply that carries result. */
    static JsonObject withResult(JsonElement result) {
        JsonObject reply = reply(OK, "");
        reply.add("result", result);
        return reply;
    }

    /** The caller's binding to the request's watch (terminalid), or null (no session, or the watch is not theirs). */
    static Watch.Binding binding(StandInServer server, JsonObject request) {
        Account account = server.session(text(request, "userkey"), text(request, "userid"));
        Watch watch = server.watch(text(request, "terminalid"));
        return account == null || watch == null ? null : watch.binding(account);
    }

    /** The entry whose key holds id, or null. */
    static JsonObject find(Iterable<? extends JsonElement> entries, String key, String id) {
        for (JsonElement entry : entries) {
            if (id != null && id.equals(text(entry.getAsJsonObject(), key))) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- data

    public synchronized Account addAccount(String username, String password, String country) {
        Account account = new Account(String.valueOf(nextId++), username, password, country);
        accounts.put(username, account);
        return account;
    }

    public synchronized Account account(String username) {
        return username == null ? null : accounts.get(username);
    }

    /** The avatar of the account with this picture id (updateuserinfo), or null. */
    synchronized byte[] picture(String pictureid) {
        for (Account account : accounts.values()) {
            if (pictureid.equals(account.pictureid)) {
                return account.picture;
            }
        }
        return null;
    }

    /** The account whose session key this is (and whose id, when userid is not null), or null. */
    synchronized Account session(String userkey, String userid) {
        for (Account account : accounts.values()) {
            if (account.userkey.equals(userkey) && (userid == null || account.userid.equals(userid))) {
                return account;
            }
        }
        return null;
    }

    /** A new watch with its settings at their defaults, bound to the account as its owner. */
    public synchronized Watch addWatch(String username, String imei, String name) {
        Watch watch = new Watch(String.valueOf(nextId++), imei, name);
        watches.put(watch.terminalid, watch);
        bind(username, watch, true);
        return watch;
    }

    /** A watch as it leaves the maker: the server knows its id (a CID or a WID), nobody follows it yet. */
    public synchronized Watch addWatch(String imei) {
        Watch watch = new Watch(String.valueOf(nextId++), imei, "");
        watches.put(watch.terminalid, watch);
        return watch;
    }

    /** The watch with that CID or WID, or null. */
    synchronized Watch watchById(String imei) {
        for (Watch watch : watches.values()) {
            if (watch.imei.equals(imei)) {
                return watch;
            }
        }
        return null;
    }

    public synchronized Watch.Binding bind(String username, Watch watch, boolean owner) {
        return watch.bind(accounts.get(username), owner);
    }

    public synchronized Watch watch(String terminalid) {
        return terminalid == null ? null : watches.get(terminalid);
    }

    /** The bindings of an account, in the order its watches were bound. */
    synchronized List<Watch.Binding> bindings(Account account) {
        List<Watch.Binding> result = new ArrayList<>();
        for (Watch watch : watches.values()) {
            Watch.Binding binding = watch.binding(account);
            if (binding != null) {
                result.add(binding);
            }
        }
        return result;
    }

    /** What getnewapp offers to a client with an older version code. */
    public synchronized void setLatestApp(int versionCode, String url) {
        latestVersion = versionCode;
        latestUrl = url;
    }

    // ---- validation codes

    public void setCodeListener(CodeListener listener) {
        codeListener = listener;
    }

    /** The last validation code sent to target (an e-mail address or a phone number), or null. */
    public String sentCode(String target) {
        String code = codes.get("register:" + target);
        return code != null ? code : codes.get("reset:" + target);
    }

    /** "Sends" a fresh random code to target by mail or SMS: hands it to the listener and the console. */
    void sendCode(String purpose, String target) {
        String code = Wire.randomDigits(6);
        codes.remove("register:" + target);
        codes.remove("reset:" + target);
        codes.put(purpose + ":" + target, code);
        System.out.println("stand-in: validation code for " + target + ": " + code);
        CodeListener listener = codeListener;
        if (listener != null) {
            listener.onCode(target, code);
        }
    }

    /** Whether code is the one sent to target for purpose; a matching code is used up. */
    boolean takeCode(String purpose, String target, String code) {
        return code != null && codes.remove(purpose + ":" + target, code);
    }

    /** Arguments: command port, file port, HTTP port (0 or none = pick), then optionally user and password. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer().start(port(args, 0), port(args, 1), port(args, 2));
        if (args.length >= 5) {
            server.addAccount(args[3], args[4], null);
        }
        Thread.currentThread().join();
    }

    private static int port(String[] args, int index) {
        return args.length > index ? Integer.parseInt(args[index]) : 0;
    }

    /**
     * Offers a newer app: getnewapp hands out the address of file, which the HTTP port serves under
     * /app/fileName. Returns that address.
     */
    public synchronized String offerApp(int versionCode, String fileName, final byte[] file) {
        String path = "/app/" + fileName;
        http.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, file.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(file);
            }
        });
        setLatestApp(versionCode, "http://" + host + ":" + httpPort() + path);
        return latestUrl;
    }
}
