/*
 * Minimal WebSocket contract: media types for text and binary frames plus close, send and ping.
 * SpeechManager sends all its frames as TEXT.
 */
package cn.galvetor.mec.utils.SpeechEvaluation;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

public interface WebSocket {
    MediaType TEXT = MediaType.parse("application/vnd.okhttp.websocket+text; charset=utf-8");
    MediaType BINARY = MediaType.parse("application/vnd.okhttp.websocket+binary");

    void close(int code, String reason) throws IOException;

    void sendMessage(RequestBody message) throws IOException;

    void sendPing(Buffer payload) throws IOException;
}
