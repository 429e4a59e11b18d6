/*
 * Callbacks for a WebSocket's open, failure, incoming frame, pong and close; SpeechManager
 * implements them to receive server scores and errors.
 */
package cn.galvetor.mec.utils.SpeechEvaluation;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public interface WebSocketListener {
    void onOpen(WebSocket webSocket, Response response);

    void onFailure(IOException e, Response response);

    void onMessage(ResponseBody message) throws IOException;

    void onPong(Buffer payload);

    void onClose(int code, String reason);
}
