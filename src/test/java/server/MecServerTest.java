package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend replacement's own rules, over HTTP and WebSocket on 127.0.0.1. */
public class MecServerTest {
    private MecServer server;

    @Before
    public void setUp() throws Exception {
        server = new MecServer(0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongPasswordIs2002AndBadTokenIs2003() throws Exception {
        register("13800000001", "secret1");
        assertEquals(2002, status(call("POST", "/v1/login", null, "username=13800000001&password=wrong&platform=2&device=x")));
        assertEquals(2001, status(call("POST", "/v1/login", null, "username=13800000001&password=secret1&platform=2&device=x")));
        assertEquals(2003, status(call("GET", "/v1/user/info", "not-a-token", null)));
    }

    @Test
    public void unlockIsPaidInStarsAndOnlyForTheBuyer() throws Exception {
        String a = register("13800000002", "secret2");
        String b = register("13800000003", "secret3");
        String buy = "cid=11&content_type=1&content_id=102"; // "A Rainy Day", cost 5
        assertEquals("true", movie(a, 102).get("is_locked").getAsString());
        assertEquals(2002, status(call("POST", "/v1/user/buy", a, buy)));
        server.grantStars("13800000002", 5);
        assertEquals(2001, status(call("POST", "/v1/user/buy", a, buy)));
        assertEquals("false", movie(a, 102).get("is_locked").getAsString());
        assertEquals("true", movie(b, 102).get("is_locked").getAsString());
        assertEquals(0, call("GET", "/v1/user/info", a, null).getAsJsonObject("data").get("stars").getAsInt());
    }

    @Test
    public void scorerRatesVoicedAudioAboveSilence() throws Exception {
        int voiced = score(8000);
        int silent = score(0);
        assertTrue(voiced + " > " + silent, voiced > silent);
    }

    private String register(String tele, String password) throws Exception {
        call("POST", "/v1/register/checkcode", null, "tele=" + tele);
        JsonObject r = call("POST", "/v1/register", null, "tele=" + tele + "&password=" + password
                + "&code=" + server.lastSmsCode(tele) + "&platform=2&device=000000");
        assertEquals(2001, status(r));
        return r.getAsJsonObject("data").get("token").getAsString();
    }

    private JsonObject movie(String token, int movieid) throws Exception {
        JsonArray list = call("GET", "/v1/movie/listwithstatus", token, "cid=11").getAsJsonArray("data");
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("movieid").getAsInt() == movieid) return e.getAsJsonObject();
        }
        throw new AssertionError("no movie " + movieid);
    }

    private static int status(JsonObject reply) {
        return reply.get("status").getAsInt();
    }

    private JsonObject call(String method, String path, String token, String form) throws Exception {
        boolean get = method.equals("GET");
        URL url = new URL("http://127.0.0.1:" + server.getPort() + path + (get && form != null ? "?" + form : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (!get) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Sends the app's frames (head, 1.6 s of 16 kHz PCM tone of this amplitude, "EOS") and returns overall. */
    private int score(int amplitude) throws Exception {
        CompletableFuture<byte[]> reply = new CompletableFuture<>();
        WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + server.getPort() + "/engzoscorer/stream/upload"), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onBinary(WebSocket w, ByteBuffer data, boolean last) {
                        byte[] b = new byte[data.remaining()];
                        data.get(b);
                        if (new String(b, StandardCharsets.ISO_8859_1).contains("\"flag\":1")) reply.complete(b);
                        w.request(1);
                        return null;
                    }
                }).get(5, TimeUnit.SECONDS);
        byte[] json = Base64.getEncoder().encode("{\"type\":\"readaloud\",\"quality\":-1,\"reference\":\"this is my cat\",\"endpoint-seconds\":3.00}"
                .getBytes(StandardCharsets.UTF_8));
        ByteBuffer head = ByteBuffer.allocate(4 + json.length).putInt(json.length).put(json);
        ws.sendBinary(head.flip(), true).get();
        ByteBuffer pcm = ByteBuffer.allocate(16000 * 2 * 8 / 5).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int k = 0; pcm.hasRemaining(); k++) pcm.putShort((short) (amplitude * Math.sin(2 * Math.PI * 440 * k / 16000.0)));
        ws.sendBinary(pcm.flip(), true).get();
        ws.sendText("EOS", true).get();
        byte[] b = reply.get(5, TimeUnit.SECONDS);
        JsonObject msg = JsonParser.parseString(new String(b, 4, b.length - 4, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject result = JsonParser.parseString(new String(Base64.getDecoder().decode(msg.get("result").getAsString()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        ws.abort();
        return result.get("overall").getAsInt();
    }
}
