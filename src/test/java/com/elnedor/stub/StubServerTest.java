package com.elnedor.stub;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// 대역 서버가 데이터 파일과 보낸 값으로 답하는지 확인한다
public class StubServerTest {
    StubServer s;

    @Before public void up() { s = new StubServer(new File("stubs/stub_data.txt")).start(); }
    @After public void down() { s.stop(); }

    String post(String name, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "EUC-KR"));
        HttpURLConnection c = (HttpURLConnection) new URL(s.url() + "/elnedor/" + name + ".php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(b.toString().getBytes("EUC-KR"));
        if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
        return new String(c.getInputStream().readAllBytes(), "EUC-KR");
    }

    @Test public void answers_from_data_and_state() throws Exception {
        assertEquals("OK\nPLAY\n3\n\n1", post("lte_login", "my_number", "IHGFEDCB", "ch", "1", "nick", "김", "ver", "1", "edition", "Free", "fcm", ""));
        assertEquals("김", s.logins().get(0).get("nick"));
        assertEquals("김", post("lte_my_name_check", "my_number", "IHGFEDCB"));
        assertEquals("OK", post("lte_number_cut_check", "my_number", "BCDEFGHI", "ch", "1"));
        s.setMaintenance(true);
        assertEquals("SERVER_READY", post("lte_number_cut_check", "my_number", "BCDEFGHI", "ch", "1"));
        int id = s.addClip("IHGFEDCB", "1", "Kim", new byte[]{1, 2, 3, 4});
        assertEquals("1\n" + id + "\nIHGFEDCB\nKim", post("lte_voice_list", "my_number", "BCDEFGHI", "ch", "1", "last", "0"));
        assertEquals("0", post("lte_voice_list", "my_number", "IHGFEDCB", "ch", "1", "last", "0"));
        assertEquals("\u0001\u0002\u0003\u0004", post("lte_voice_down", "id", "" + id));
        String[] r = post("lte_recker_list_v2", "my_number", "BCDEFGHI", "x", "DH.F", "y", "BCH.A").split("\n", -1);
        assertEquals("2", r[0]);
        assertEquals("01087654321", r[4]);
        assertEquals("1.4km", r[5]);
        assertEquals("ABAIHGFEDCB", r[7]);
        assertEquals("0", post("lte_internet_list", "ch", "1", "option", "0", "time", "60"));
        assertEquals("HTTP 404", post("lte_nothing"));
    }
}
