package com.elnedor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * 앱 서버의 대역(stand-in). 실제 서버는 구할 수 없으므로 테스트와 README의 실행 명령이 이 서버를 쓴다.
 * 127.0.0.1 에서 POST {url}/elnedor/{이름}.php 를 받는다 (폼 값은 EUC-KR, 응답도 EUC-KR, 한 줄에 한 값).
 * 데이터 파일(stubs/stub_data.txt, 형식은 그 파일 머리말)에서 읽은 값과 클라이언트가 보낸 값으로 답한다.
 * 모르는 이름은 404. 실행: java StubServer.java stubs/stub_data.txt [포트]  (포트 생략 = 0, 임의 포트)
 */
public class StubServer {
    static final Charset KR = Charset.forName("EUC-KR");

    /** 사용자 (번호코드 8글자) */
    public static final class User {
        public final String code;
        public volatile String nick, ch, state, image_time, login_time = "";
        User(String code, String nick, String ch, String state, String image_time) {
            this.code = code; this.nick = nick; this.ch = ch; this.state = state; this.image_time = image_time;
        }
    }

    /** 음성 클립 (16비트 모노 PCM 8000Hz) */
    public static final class Clip {
        public final int id;
        public final String sender, ch, nick;
        public final byte[] pcm;
        Clip(int id, String sender, String ch, String nick, byte[] pcm) {
            this.id = id; this.sender = sender; this.ch = ch; this.nick = nick; this.pcm = pcm;
        }
    }

    static final class Recker { String title, name, memo, phone, ad, dial; double x, y; }
    static final class Way { String x, y; int speed, angle, kind; long t; }
    static final class Net { String ch, nick, state, signal, telecom, x, y; int kind; long t; }

    private final Map<String, String> settings = new HashMap<>(), infos = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Recker> reckers = new ArrayList<>();
    private final List<Way> ways = new ArrayList<>();
    private final List<Net> nets = new ArrayList<>();
    private final List<Clip> clips = new ArrayList<>();
    private final List<Map<String, String>> logins = new ArrayList<>(), calls = new ArrayList<>(), app_lists = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final int port;
    private HttpServer server;
    private ExecutorService pool;

    public StubServer(File data) { this(data, 0); }

    public StubServer(File data, int port) {
        this.port = port;
        try {
            long now = System.currentTimeMillis();
            for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
                String[] p = line.split("\\|", -1);
                for (int i = 0; i < p.length; i++) p[i] = p[i].trim();
                switch (p[0]) {
                    case "set": settings.put(p[1], p[2]); break;
                    case "info": infos.put(p[1], p[2].replace("\\n", "\n")); break;
                    case "user": users.put(p[1], new User(p[1], p[2], ch_norm(p[3]), p[4], p[5])); break;
                    case "image": images.put(p[1], p[2].startsWith("#") ? png(Integer.parseInt(p[2].substring(1), 16))
                            : Files.readAllBytes(new File(data.getAbsoluteFile().getParentFile(), p[2]).toPath())); break;
                    case "recker": {
                        Recker r = new Recker();
                        r.title = p[1]; r.name = p[2]; r.memo = p[3]; r.phone = p[4];
                        r.x = Double.parseDouble(p[5]); r.y = Double.parseDouble(p[6]); r.ad = p[7]; r.dial = p[8];
                        reckers.add(r); break;
                    }
                    case "way": {
                        Way w = new Way();
                        w.x = p[1]; w.y = p[2]; w.speed = Integer.parseInt(p[3]); w.angle = Integer.parseInt(p[4]);
                        w.t = now - Long.parseLong(p[5]) * 60000L; w.kind = Integer.parseInt(p[6]);
                        ways.add(w); break;
                    }
                    case "net": {
                        Net n = new Net();
                        n.ch = ch_norm(p[1]); n.t = now - Long.parseLong(p[2]) * 60000L; n.nick = p[3]; n.state = p[4];
                        n.signal = p[5]; n.telecom = p[6]; n.x = p[7]; n.y = p[8]; n.kind = Integer.parseInt(p[9]);
                        nets.add(n); break;
                    }
                    default: throw new IllegalArgumentException("stub_data: unknown line: " + line);
                }
            }
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- 시작/종료
    public synchronized StubServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            pool = Executors.newCachedThreadPool();
            server.setExecutor(pool);
            server.createContext("/", this::handle);
            server.start();
            return this;
        } catch (java.io.IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    // ---------------------------------------------------------------- 테스트용 상태
    public synchronized List<Map<String, String>> logins() { return new ArrayList<>(logins); }
    public synchronized List<Map<String, String>> calls() { return new ArrayList<>(calls); }
    public synchronized List<Map<String, String>> appLists() { return new ArrayList<>(app_lists); }
    public synchronized List<Clip> clips() { return new ArrayList<>(clips); }
    /** 받은 요청의 이름(lte_login 등)을 받은 순서대로 */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }
    public synchronized User user(String code) { return users.get(code(code)); }
    public synchronized void setMaintenance(boolean on) { settings.put("maintenance", on ? "yes" : "no"); }
    public synchronized void setLatestVer(int ver) { settings.put("latest_ver", "" + ver); }
    public synchronized void setInfo(String key, String text) { infos.put(key, text); }

    public synchronized void setUserState(String code, String state) {
        user_get(code(code)).state = state;
    }

    /** 다른 번호가 채널에 클립을 보낸 것처럼 넣는다. 클립 id 를 돌려준다. */
    public synchronized int addClip(String sender_code, String ch, String nick, byte[] pcm) {
        Clip c = new Clip(clips.size() + 1, code(sender_code), ch_norm(ch), nick, pcm);
        clips.add(c);
        return c.id;
    }

    /** 전화번호 -> 번호코드: 마지막 8글자, 숫자 0..9 -> A..J (글자는 그대로) */
    public static String code(String number) {
        String s = number == null ? "" : number.trim();
        if (s.length() > 8) s = s.substring(s.length() - 8);
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c >= '0' && c <= '9' ? (char) ('A' + c - '0') : c);
        return b.toString();
    }

    static String letters(String s) { // 숫자 전체를 A..J 로 (자르지 않음)
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c >= '0' && c <= '9' ? (char) ('A' + c - '0') : c);
        return b.toString();
    }

    static String digits(String s) { // A..J -> 0..9, '.' 등은 그대로
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c >= 'A' && c <= 'J' ? (char) ('0' + c - 'A') : c);
        return b.toString();
    }

    static String ch_norm(String ch) {
        try { return String.valueOf(Integer.parseInt(ch.trim())); } catch (Exception e) { return ch == null ? "" : ch.trim(); }
    }

    static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    static double dbl(String s) {
        try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; }
    }

    private User user_get(String code) {
        return users.computeIfAbsent(code, k -> new User(k, "", "1", "OK", ""));
    }

    // ---------------------------------------------------------------- HTTP
    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> f = new LinkedHashMap<>();
            for (String src : new String[]{ex.getRequestURI().getRawQuery(), new String(body, KR)}) {
                if (src == null) continue;
                for (String kv : src.split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    f.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "EUC-KR"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "EUC-KR"));
                }
            }
            Object a = null;
            if (path.startsWith("/elnedor/") && path.endsWith(".php")) a = answer(path.substring(9, path.length() - 4), f);
            byte[] out = a == null ? "not found".getBytes(KR) : a instanceof byte[] ? (byte[]) a : ((String) a).getBytes(KR);
            ex.getResponseHeaders().set("Content-Type", a instanceof byte[] ? "application/octet-stream" : "text/plain; charset=EUC-KR");
            ex.sendResponseHeaders(a == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            try { ex.sendResponseHeaders(500, -1); } catch (Exception ignore) { }
            System.err.println("StubServer: " + e);
        } finally {
            ex.close();
        }
    }

    /** 응답: String(줄 목록을 \n 으로), byte[](원본 바이트), null(404) */
    private synchronized Object answer(String name, Map<String, String> f) {
        requests.add(name);
        String me = code(f.getOrDefault("my_number", ""));
        String ch = ch_norm(f.getOrDefault("ch", "1"));
        User u = users.get(me);
        List<String> r = new ArrayList<>();
        switch (name) {
            case "lte_ver_update_check":
                return num(f.get("ver"), 0) < num(settings.get("latest_ver"), 0) ? "UPDATE" : "OK";
            case "lte_free_run_check": return "CLOSE";   // 체험기간 끝
            case "lte_premium_check": return "NO";       // 유료 확인은 늘 거절
            case "lte_number_cut_check":
                if ("yes".equals(settings.get("maintenance"))) return "SERVER_READY";
                return u == null ? "OK" : u.state;
            case "lte_my_ch_check": return u == null ? "1" : u.ch;
            case "lte_my_name_check": return u == null ? "" : u.nick;
            case "lte_ch_info_read": return infos.getOrDefault(f.getOrDefault("info", ""), "");
            case "lte_my_image_time_read": return u == null ? "" : u.image_time;
            case "lte_image_download": return images.get(me);
            case "lte_app_list":
                app_lists.add(f); return "OK";
            case "lte_call":
                calls.add(f); return "OK";
            case "lte_login": {
                logins.add(f);
                User x = user_get(me);
                x.ch = ch;
                if (!f.getOrDefault("nick", "").isEmpty()) x.nick = f.get("nick");
                x.login_time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                boolean recker = false;
                for (Recker k : reckers) recker |= code(k.phone).equals(me);
                r.add("OK");
                r.add(recker ? "PLAY" : "NO");
                r.add("" + on_ch(ch).size());
                r.add(settings.getOrDefault("server_url_link", ""));
                r.add(settings.getOrDefault("r_ver", "0"));
                return String.join("\n", r);
            }
            case "lte_voice_send": {
                byte[] pcm = Base64.getDecoder().decode(f.getOrDefault("data", "").replace(' ', '+'));
                int id = addClip(me, ch, f.getOrDefault("nick", ""), pcm);
                return "OK\n" + id;
            }
            case "lte_voice_list": {
                int last = num(f.get("last"), 0);
                for (Clip c : clips)
                    if (c.id > last && c.ch.equals(ch) && !c.sender.equals(me)) { r.add("" + c.id); r.add(c.sender); r.add(c.nick); }
                r.add(0, "" + r.size() / 3);
                return String.join("\n", r);
            }
            case "lte_voice_down": {
                int id = num(f.get("id"), 0);
                return id >= 1 && id <= clips.size() ? clips.get(id - 1).pcm : null;
            }
            case "lte_nick_name_list_v2": {
                // 한 줄에 "번호코드,닉네임,마지막 접속시각" (접속 전이면 "-", 삭제된 사용자 제외)
                for (User x : on_ch(ch)) r.add(x.code + "," + x.nick.replace(',', ' ') + "," + (x.login_time.isEmpty() ? "-" : x.login_time));
                r.add(0, "" + r.size());
                return String.join("\n", r);
            }
            case "lte_recker_list_v2": {
                // x, y 는 A..J 로 적힌 숫자. 가까운 순서로 7줄씩
                double x = dbl(digits(f.getOrDefault("x", ""))), y = dbl(digits(f.getOrDefault("y", "")));
                List<Recker> list = new ArrayList<>(reckers);
                list.sort(Comparator.comparingDouble(k -> km(x, y, k.x, k.y)));
                r.add("" + list.size());
                for (Recker k : list) {
                    r.addAll(List.of(k.title, k.name, k.memo, k.phone, String.format(Locale.ROOT, "%.1fkm", km(x, y, k.x, k.y)), k.ad, letters(k.dial)));
                }
                return String.join("\n", r);
            }
            case "lte_way_list": {
                // time 분 이내 기록 (time 0 = 전부), 속도 10km/h 이하는 보내지 않는다.
                // option 1, 3 은 그 종류(kind)의 기록만, 0, 2 는 모든 종류. option 2 는 시각 줄 "HH_mm" 을 붙인다.
                int opt = num(f.get("option"), 0), win = num(f.get("time"), 0);
                for (Way w : ways) {
                    if (w.speed <= 10 || !in_window(w.t, win) || ((opt == 1 || opt == 3) && w.kind != opt)) continue;
                    r.addAll(List.of(w.x, w.y, "" + w.speed, "" + w.angle));
                    if (opt == 2) r.add(new SimpleDateFormat("HH_mm").format(new Date(w.t)));
                }
                r.add(0, "" + r.size() / (opt == 2 ? 5 : 4));
                return String.join("\n", r);
            }
            case "lte_internet_list": {
                // option < 5: 접속채널(ch)의 기록만. 공개채널(ch < 99)에서는 앱처럼 거절 -> 0개.
                // option >= 5: 공개채널(< 99) 전체와 자기 채널의 기록. option 0, 4, 5 는 모든 종류, 그 밖은 kind == option.
                // 시각: time 0(전부)이면 "yyyyMMdd", 아니면 "HH_mm_ss" (앱 도움말의 (시_분_초) 또는 (년월일)).
                int opt = num(f.get("option"), 0), win = num(f.get("time"), 0), my = num(ch, 0);
                if (opt < 5 && my < 99) return "0";
                SimpleDateFormat fmt = new SimpleDateFormat(win == 0 ? "yyyyMMdd" : "HH_mm_ss");
                for (Net n : nets) {
                    boolean ch_ok = n.ch.equals(ch) || (opt >= 5 && num(n.ch, 0) < 99);
                    if (!ch_ok || !in_window(n.t, win) || (opt != 0 && opt != 4 && opt != 5 && n.kind != opt)) continue;
                    r.addAll(List.of(fmt.format(new Date(n.t)), n.nick, n.state, n.signal, n.telecom, n.x, n.y));
                }
                r.add(0, "" + r.size() / 7);
                return String.join("\n", r);
            }
            default: return null;
        }
    }

    /** 채널의 사용자 (DEL 제외) */
    private List<User> on_ch(String ch) {
        List<User> l = new ArrayList<>();
        for (User x : users.values()) if (x.ch.equals(ch) && !"DEL".equals(x.state)) l.add(x);
        return l;
    }

    private static boolean in_window(long t, int minutes) {
        return minutes <= 0 || System.currentTimeMillis() - t <= minutes * 60000L;
    }

    /** 두 좌표(위도, 경도) 사이 거리 km */
    static double km(double x1, double y1, double x2, double y2) {
        double a = Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2)
                + Math.cos(Math.toRadians(x1)) * Math.cos(Math.toRadians(x2)) * Math.pow(Math.sin(Math.toRadians(y2 - y1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** 16x16 단색 PNG (rgb = 0xRRGGBB) */
    static byte[] png(int rgb) {
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int y = 0; y < 16; y++)
            for (int x = 0; x < 16; x++) {
                int o = y * 49 + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16); raw[o + 1] = (byte) (rgb >> 8); raw[o + 2] = (byte) rgb;
            }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[4096];
        int z = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", Arrays.copyOf(buf, z));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/stub_data.txt");
        StubServer s = new StubServer(data, args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println(s.url());
        System.out.flush();
        Thread.currentThread().join();
    }
}
