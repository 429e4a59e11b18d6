/*
 * Lets code written against this package's older WebSocket and WebSocketListener types run on
 * okhttp3. create() rewrites only the request URL through AsyncHttpUtils.backend. enqueue() opens
 * an okhttp3 web socket and forwards its callbacks: on open it hands over a wrapper implementing
 * the older socket, incoming text and bytes become ResponseBody objects typed TEXT or BINARY, a
 * close from the peer is answered, and close and failure are passed on.
 */
package cn.galvetor.mec.utils.SpeechEvaluation;

import cn.galvetor.mec.httputils.AsyncHttpUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.ByteString;

/**
 * 旧 okhttp-ws 接口（本包的 WebSocket / WebSocketListener）到 okhttp3 newWebSocket 的适配。
 * 地址经 AsyncHttpUtils.backend，设置了 mec.backend 时评分主机也指向它
 */
public class WebSocketCall {

    private final OkHttpClient client;
    private final Request request;

    private WebSocketCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public static WebSocketCall create(OkHttpClient client, Request request) {
        // newBuilder keeps the method, headers and body of the request; only the URL changes.
        return new WebSocketCall(client, request.newBuilder()
                .url(AsyncHttpUtils.backend(request.url().toString())).build());
    }

    /**
     * 连接并在 okhttp 的读线程回调 listener
     */
    public void enqueue(final WebSocketListener listener) {
        client.newWebSocket(request, new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(final okhttp3.WebSocket webSocket, Response response) {
                listener.onOpen(new WebSocket() {
                    @Override
                    public void close(int code, String reason) throws IOException {
                        webSocket.close(code, reason);
                    }

                    /**
                     * BINARY 发二进制帧；TEXT 的内容是合法 UTF-8 时发文本帧，否则（如录音数据）只能发二进制帧
                     */
                    @Override
                    public void sendMessage(RequestBody message) throws IOException {
                        Buffer buffer = new Buffer();
                        message.writeTo(buffer);
                        ByteString bytes = buffer.readByteString();
                        // bytes.utf8() replaces invalid sequences, so re-encoding the text matches
                        // the original bytes only for valid UTF-8. A lone 0xFF byte decodes to
                        // U+FFFD, which re-encodes as three bytes, fails the check and goes out as
                        // a binary frame.
                        String text = bytes.utf8();
                        if (WebSocket.TEXT.equals(message.contentType()) && ByteString.encodeUtf8(text).equals(bytes)) {
                            webSocket.send(text);
                        } else {
                            webSocket.send(bytes);
                        }
                    }

                    // okhttp3 只按 OkHttpClient 的 pingInterval 自动发 ping
                    @Override
                    public void sendPing(Buffer payload) throws IOException {
                    }
                }, response);
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                deliver(listener, ResponseBody.create(WebSocket.TEXT, text));
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
                deliver(listener, ResponseBody.create(WebSocket.BINARY, bytes.toByteArray()));
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                // The peer's close is answered with the same code and reason to finish the
                // handshake; the listener hears of it only in onClosed.
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                listener.onClose(code, reason);
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                // The older listener only accepts IOException, so any other Throwable is wrapped
                // in one.
                listener.onFailure(t instanceof IOException ? (IOException) t : new IOException(t), response);
            }
        });
    }

    /**
     * An IOException thrown by the listener is printed and dropped here, so it does not reach
     * okhttp's reader thread.
     */
    private static void deliver(WebSocketListener listener, ResponseBody message) {
        try {
            listener.onMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
