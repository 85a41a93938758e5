/*
 * Tests the ham_su helpers and My_AsyncTask under Robolectric against a JDK HttpServer on a
 * loopback port that the OS picks. setUp registers two handlers. The text page records the request
 * method, Content-Type and raw body into shared AtomicReferences, then replies with two EUC-KR
 * lines. The image page returns five bytes only when the form body names the encoded number
 * BCDEFGHI, and 404 otherwise. Each test uses url, which is built from the port actually bound,
 * and tearDown stops the server so every test gets a fresh one.
 */
package com.elnedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ham_suTest {

    private Context ctx;
    private HttpServer server;
    private String url;
    /**
     * The server's handler thread writes these and the test thread reads them after server_post
     * returns, so AtomicReference makes the written value visible across threads.
     */
    private final AtomicReference<String> got_body = new AtomicReference<>();
    private final AtomicReference<String> got_type = new AtomicReference<>();

    private static byte[] read_all(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS choose a free port, so repeated runs don't clash; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // 글 응답: 본문과 content-type 을 기록하고 두 줄(한글 포함, EUC-KR)을 돌려준다.
        server.createContext("/elnedor/lte_test.php", ex -> {
            got_type.set(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type"));
            try {
                // ISO-8859-1 maps each byte to exactly one char, so the percent-encoded form comes
                // back byte for byte for an exact string compare.
                got_body.set(new String(read_all(ex.getRequestBody()), "ISO-8859-1"));
            } catch (Exception e) {
                got_body.set("read failed");
            }
            // The reply is encoded as EUC-KR so the test proves server_post decodes that charset;
            // the expected result "OK\n한글" shows the trailing newline is dropped.
            byte[] reply = "OK\n한글\n".getBytes("EUC-KR");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(reply); }
        });
        // 이미지: 부호화된 번호 BCDEFGHI 만 있고 나머지는 404
        server.createContext("/elnedor/lte_image_download.php", ex -> {
            String body;
            try {
                body = new String(read_all(ex.getRequestBody()), "ISO-8859-1");
            } catch (Exception e) {
                body = "";
            }
            // Only a body carrying my_number=BCDEFGHI gets the image; the 404 download case relies
            // on every other body falling through.
            if (body.contains("my_number=BCDEFGHI")) {
                byte[] img = new byte[]{1, 2, 3, 4, 5};
                ex.sendResponseHeaders(200, img.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(img); }
            } else {
                // A length of -1 means no body follows, and close ends the exchange.
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.start();
        // Built after start, so getAddress reports the real bound port.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void str_check_is_null_safe_and_tests_contains() {
        assertEquals(0, ham_su.str_check(null, "a"));
        assertEquals(0, ham_su.str_check("a", null));
        assertEquals(0, ham_su.str_check(null, null));
        assertEquals(1, ham_su.str_check("UPDATE\n", "UPDATE"));
        // An empty needle counts as found, the same as String.contains.
        assertEquals(1, ham_su.str_check("abc", ""));
        assertEquals(0, ham_su.str_check("OK", "error"));
    }

    @Test
    public void number_code_keeps_last_8_and_maps_digits() {
        // 01012345678 keeps its last eight digits, 12345678, and each digit d becomes 'A'+d,
        // giving BCDEFGHI; "09" shows 0 maps to A and 9 maps to J.
        assertEquals("BCDEFGHI", ham_su.number_code("01012345678"));
        // Input that is already encoded passes through unchanged.
        assertEquals("BCDEFGHI", ham_su.number_code("BCDEFGHI"));
        assertEquals("AJ", ham_su.number_code("09"));
        assertEquals("", ham_su.number_code(null));
    }

    @Test
    public void server_post_sends_euc_kr_form_and_joins_lines() {
        // The arguments after the page name alternate key and value; "lte_test" reaches the
        // handler at /elnedor/lte_test.php.
        String reply = ham_su.server_post(ctx, url, "lte_test", "a", "한", "b", "x y&z");
        assertEquals("OK\n한글", reply);
        // 한 is bytes C7 D1 in EUC-KR; a space becomes +, & becomes %26, and the pairs are joined
        // with &.
        assertEquals("a=%C7%D1&b=x+y%26z", got_body.get());
        assertEquals("POST application/x-www-form-urlencoded", got_type.get());
    }

    @Test
    public void server_post_returns_error_on_closed_port_and_404() throws Exception {
        int port;
        // Binding and then closing a socket frees a port that almost surely has no listener, so
        // the connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        assertEquals("error", ham_su.server_post(ctx, "http://127.0.0.1:" + port, "lte_test", "a", "1"));
        // No context exists for lte_missing, so the server answers 404; both failures must come
        // back as the string "error".
        assertEquals("error", ham_su.server_post(ctx, url, "lte_missing", "a", "1"));
    }

    @Test
    public void HttpFileDownload_saves_file_on_200_and_returns_0_on_404() throws Exception {
        File dir = ctx.getExternalFilesDir(null);
        File ok = new File(dir, "BCDEFGHI");
        // Deleting first stops a file left over from an earlier run from passing the content
        // check.
        ok.delete();
        assertEquals(1, ham_su.HttpFileDownload(ctx, url, "12345678", "BCDEFGHI", "1"));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(ok.toPath()));

        File none = new File(dir, "AAAAAAAA");
        none.delete();
        assertEquals(0, ham_su.HttpFileDownload(ctx, url, "00000000", "AAAAAAAA", "1"));
        // A 404 must not leave an empty file behind.
        assertFalse(none.exists());
    }

    @Test
    public void My_AsyncTask_runs_background_off_main_and_post_on_main() throws Exception {
        final Thread main = Thread.currentThread();
        final AtomicReference<Thread> pre = new AtomicReference<>();
        final AtomicReference<Thread> bg = new AtomicReference<>();
        final AtomicReference<Thread> post = new AtomicReference<>();
        final AtomicReference<String> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        // onPreExecute must run inside execute on the calling thread, which is checked right after
        // execute returns.
        new My_AsyncTask<String, String>() {
            @Override
            protected void onPreExecute() { pre.set(Thread.currentThread()); }

            @Override
            protected String doInBackground(String param) {
                bg.set(Thread.currentThread());
                return param + "!";
            }

            @Override
            protected void onPostExecute(String r) {
                post.set(Thread.currentThread());
                result.set(r);
                done.countDown();
            }
        }.execute("go");
        assertSame(main, pre.get());
        // 메인 루퍼를 돌리며 onPostExecute 를 기다린다.
        long end = System.currentTimeMillis() + 5000;
        // Robolectric's main looper runs posted work only when it is idled, so the loop idles it
        // and then waits briefly for the background thread, for up to five seconds.
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("go!", result.get());
        assertTrue(bg.get() != null);
        assertNotSame(main, bg.get());
        // The result is delivered back on the main (test) thread.
        assertSame(main, post.get());
    }
}
