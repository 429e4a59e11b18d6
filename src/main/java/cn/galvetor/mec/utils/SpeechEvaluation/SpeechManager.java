/*
 * Runs one pronunciation-scoring session at a time for a reference text and reports begin, end,
 * volume, a score and errors to a SpeechListener. The iFlytek path hands the text to a
 * SpeechEvaluator that records and scores by itself. Its XML total score is then scaled. The LLS
 * path opens a WebSocket and starts an AIRecorder once the socket is open. It sends a
 * length-prefixed Base64 JSON header with the reference, streams audio chunks, ends with an "EOS"
 * frame, and parses server frames for a stop flag, a score or an error. A countdown sized by word
 * count forces a stop. setContext must come first, and state such as listener, time and socket is
 * shared across callback threads.
 */
package cn.galvetor.mec.utils.SpeechEvaluation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.galvetor.mec.R;
import cn.galvetor.mec.utils.SDcardUtils;

import com.chivox.AIEngine;
import com.chivox.AIRecorder;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.ise.result.Result;
import com.iflytek.ise.result.xml.XmlResultParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

public class SpeechManager {
    private static String TAG = SpeechManager.class.getSimpleName();
    /**
     * Created eagerly and shared by every caller, so a new startEvaluating overwrites the previous
     * session's listener, text and timer.
     */
    private static SpeechManager instance = new SpeechManager();
    /**
     * Must be set through setContext before startEvaluating, which reads string resources and
     * initializes the evaluator SDK with it.
     */
    private Context context;
    /**
     * Created lazily on the worker thread by initAIEngine and reused across sessions until
     * cleanAll drops it.
     */
    AIRecorder recorder = null;
    /**
     * Created on the first iFlytek session and kept; cleanAll destroys it, so the next session
     * creates a new one.
     */
    private SpeechEvaluator speechEvaluator;
    /**
     * Zero means no handle, in which case stopEvaluating, cancelEvaluating and cleanAll skip their
     * AIEngine calls.
     */
    long engines = 0;
    /**
     * A single thread, so queued tasks run one after another in submission order.
     */
    ExecutorService workerThread = Executors.newFixedThreadPool(1);
    /**
     * Receives all session callbacks; cancelEvaluating sets it to null, and every delivery checks
     * for null, so nothing is reported after a cancel.
     */
    private SpeechListener listener;
    /**
     * Reference text of the current session; the recorder's start callback rewrites it to its
     * normalized form before sending it.
     */
    private String text;
    /**
     * Target for runOnUi; cancelEvaluating clears it, after which runOnUi posts nothing.
     */
    private Activity mActivity;
    /**
     * Whole seconds left on the countdown, updated on each tick.
     */
    long timeDrop = 100;
    /**
     * Set in the WebSocket open callback and used by every later send; closeSocket clears it
     * before closing.
     */
    private WebSocket socket;
    /**
     * Active countdown of the session; each path that ends a session cancels it and sets it to
     * null.
     */
    private WeeklyCountDownTimer time;

    int textType = 0;//1:单词,2:短句,3:长文章

    /**
     * True when the stop came from the countdown or a server flag of 0 rather than from a caller;
     * stopEvaluating then reports onEndOfSpeech. The recorder start callback resets it.
     */
    boolean isAutoStop = false;

    /**
     * Returns true when the text holds any digit, e.g. "page 2" gives true and "hello" false.
     * matches() must cover the whole input and . does not match line terminators, so text with a
     * newline gives false even when it has digits.
     */
    public boolean hasDigit(String content) {

        boolean flag = false;

        Pattern p = Pattern.compile(".*\\d+.*");

        Matcher m = p.matcher(content);
        if (m.matches()) {
            flag = true;
        }
        return flag;

    }

    /**
     * Countdown used on the LLS path to stop the session automatically shortly before it runs out.
     */
    class WeeklyCountDownTimer extends CountDownTimer {
        int jingmo = 0;

        public WeeklyCountDownTimer(long millisInFuture,
                                    long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 1999 ms left gives 1 and 2000 ms gives 2.
            timeDrop = (millisUntilFinished) / 1000;
            Log.i("timeDrop", "" + timeDrop);

            // With an 11000 ms timer ticking each second, this is reached when 1000 to 1999 ms
            // remain, so the session stops roughly nine to ten seconds after it started.
            if (timeDrop == 1) {
                isAutoStop = true;
                stopEvaluating();
            }

        }

        @Override
        public void onFinish() {

        }

    }


    /**
     * Shared by every LLS session; connect, read and write each wait up to 3000 seconds before
     * failing.
     */
    final static OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .readTimeout(3000, TimeUnit.SECONDS)
            .writeTimeout(3000, TimeUnit.SECONDS)
            .connectTimeout(3000, TimeUnit.SECONDS)
            .build();


    private SpeechManager() {
    }

    public static SpeechManager getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        Log.i(TAG, "context:" + context);
    }

    /**
     * Starts a session and returns at once; all outcomes come through the listener. The error
     * counter and failure flag are reset first, so each session reports at most one error and
     * accepts server frames again.
     */
    public void startEvaluating(Activity activity, String text, int timeout, SpeechListener listener, SpeechEngine engine) {
        mActivity = activity;
        iError = 0;
        isFailure = false;
        // Text with an apostrophe, hyphen or digit goes to the iFlytek path whatever engine was
        // requested.
        if (text.contains("'") || text.contains("-") || hasDigit(text)) {
            engine = SpeechEngine.IFLY;
        }
        this.listener = listener;
        if (engine == SpeechEngine.IFLY) {
            String category_ise = "read_sentence";
            String str = text;
            // The cleaned copy str only decides the category; for longer texts the original text,
            // quotes and punctuation included, is what gets evaluated.
            if (str.contains("\"")) {
                Pattern p2 = Pattern.compile("\"");
                Matcher m2 = p2.matcher(str);
                str = m2.replaceAll("");
            }
            // Example: "Good morning, Tom." becomes "Good morning Tom " after punctuation turns
            // into spaces and runs collapse; split drops the trailing empty piece, giving 3 words.
            str = str.replace(",", " ").replace(".", " ").replace("?", " ").replace("!", " ").replace(":", " ").replaceAll(" +", " ");
            String[] arr = str.split(" ");

            // Five words or fewer switch to word mode: lowercased, one word per line and prefixed
            // with a header from string resources, e.g. header + "good\nmorning\ntom\n".
            if (arr.length <= 5) {
                category_ise = "read_word";
                str = str.toLowerCase().replace(" ", "\n");
                text = context.getString(R.string.text_en_head_word) + str;
            }
            this.text = text;
            // New timestamped wav path for each session; the evaluator writes its recording there
            // and onResult reports it.
            fileNameXunFei = SDcardUtils.getCachePath("/cacheMusic") + "/csops_" + System.currentTimeMillis() + ".wav";
            // Fixed parameters are applied only when the evaluator is first created; the
            // per-session ones below are set on every call.
            if (speechEvaluator == null) {
                SpeechUtility.createUtility(context, "appid=YOUR_IFLYTEK_APP_ID");
                speechEvaluator = SpeechEvaluator.createEvaluator(context, null);
                speechEvaluator.setParameter("language", "en_us");
                speechEvaluator.setParameter("text_encoding", "utf-8");
                speechEvaluator.setParameter("result_level", "complete");
                speechEvaluator.setParameter("vad_bos", "5000");
                speechEvaluator.setParameter("vad_eos", "1800");
                speechEvaluator.setParameter("speech_timeout", "-1");
            }
            speechEvaluator.setParameter("audio_format", "wav");
            speechEvaluator.setParameter("ise_audio_path", fileNameXunFei);
            speechEvaluator.setParameter("category", category_ise);
            speechEvaluator.startEvaluating(text, null, evaluatorListener);
        } else if (engine == SpeechEngine.LLS) {
            // Recorder creation is queued on the worker thread, so in a first session it may not
            // exist yet when the socket opens, and onOpen then starts no recording.
            initAIEngine();
            if (!text.contains(" ")) {
                textType = 1;
                time = new WeeklyCountDownTimer(11000, 1000);
                time.start();
            } else if (text.split(" ").length >= 2 && text.split(" ").length <= 15) {
                textType = 2;
                time = new WeeklyCountDownTimer(26000, 1000);
                time.start();
            } else {
                textType = 3;
                time = new WeeklyCountDownTimer(120000, 1000);
                time.start();
            }
            this.text = text;

            // Any socket left from an earlier session is closed and cleared first, so later sends
            // cannot reach it; the new socket is stored only once it opens.
            closeSocket();
            Request request = new Request.Builder().url(cn.galvetor.mec.httputils.AsyncHttpUtils.backend("ws://scorer.example:80/engzoscorer/stream/upload"))
                    .build();
            final WebSocketCall webSocketCall = WebSocketCall.create(mOkHttpClient, request);
            webSocketCall.enqueue(new WebSocketListener() {
                private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();


                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    Log.i("WebSocketCall", "onOpen");
                    socket = webSocket;

                    if (recorder != null) {
                        fileName = SDcardUtils.getCachePath("/cacheMusic") + "/csops_" + System.currentTimeMillis() + ".wav";
                        Log.i(TAG, "recorder  :" + recorder);
                        recorder.start(fileName, recorderCallbackLLS);
                    }

                }

                @Override
                public void onFailure(IOException e, Response response) {
                    isFailure = true;
                    Log.i("WebSocketCall", "onFailure");
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                if (time != null) {
                                    time.cancel();
                                    time = null;
                                }
                                listener.onError(0, "引擎初始化失败,请重试");
                            }
                        }
                    });
                }

                @Override
                public void onMessage(ResponseBody message) throws IOException {
                    if (!isFailure) {
                        byte[] bytes = message.source().readByteArray();
                        Log.i("WebSocketCall-----", "onMessage:" + bytes);
                        // Keeps bytes 4 onward, e.g. a 120-byte frame yields a 116-byte JSON body.
                        byte[] bytes1 = new byte[bytes.length - 4];

                        for (int i = 0; i < bytes.length; i++) {
                            if (i > 3) {
                                bytes1[i - 4] = bytes[i];
                            }
                        }
                        try {
                            String re = new String(bytes1, "UTF-8");
                            JSONObject jsonObject = new JSONObject(re);
                            Log.i("jsonObject", jsonObject + "");
                            String result = jsonObject.getString("result");
                            byte[] decode = Base64.decode(result.getBytes(), Base64.NO_WRAP);
                            String s = new String(decode, "UTF-8");
                            final JSONObject json = new JSONObject(s);
                            Log.i("json", json + "");
                            boolean b;
                            // An inner object with no keys counts as a failed evaluation.
                            if (!json.keys().hasNext()) {
                                b = true;
                            } else {
                                b = false;
                            }
                            if (jsonObject.keys().hasNext()) {
                                if (!jsonObject.isNull("flag")) {
                                    final int llsflag = jsonObject.getInt("flag");
                                    Log.i("llsflag", llsflag + "");
                                    // Flag 0 makes the session stop as an automatic stop:
                                    // stopEvaluating sends "EOS" and reports onEndOfSpeech, and
                                    // the countdown is cancelled.
                                    if (llsflag == 0) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                isAutoStop = true;
                                                SpeechManager.getInstance().stopEvaluating();
                                                if (time != null) {
                                                    time.cancel();
                                                    time = null;
                                                }
                                            }
                                        });

                                    } else {
                                        if (!b) {
                                            if (!json.isNull("overall")) {
                                                // The score is truncated, e.g. "87.6" gives 87, and
                                                // reported with the LLS recording path.
                                                final int score = (int) Double.parseDouble(json.getString("overall"));
                                                mActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (listener != null) {
                                                            if (time != null) {
                                                                time.cancel();
                                                                time = null;
                                                            }
                                                            listener.onResult(score, fileName);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // An empty inner object under a nonzero flag reports code
                                        // -100 through showError.
                                        if (b) {
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (listener != null) {
                                                        try {
                                                            if (time != null) {
                                                                time.cancel();
                                                                time = null;
                                                            }
                                                            showError(-100, "评测失败,请重试");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                    }
                                }

                            }

                            // This check and the next run whether or not a flag was present. An
                            // inner "error" with "oov" reports the error code with the oov text;
                            // one without "oov" reports the code with a generic message.
                            if (!b) {
                                if (!json.isNull("error")) {
                                    if (!json.isNull("oov")) {
                                        //"内容错误"
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listener != null) {
                                                    try {
                                                        if (time != null) {
                                                            time.cancel();
                                                            time = null;
                                                        }
                                                        showError(json.getInt("error"), json.getString("oov"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        });
                                    }
                                }
                            }
                            if (!b) {
                                if (!json.isNull("error")) {
                                    if (json.isNull("oov")) {
                                        //评测失败
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listener != null) {
                                                    try {
                                                        if (time != null) {
                                                            time.cancel();
                                                            time = null;
                                                        }
                                                        showError(json.getInt("error"), "评测失败,请重试");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parsing failures are only logged, so a malformed frame produces no
                            // callback.
                            e.printStackTrace();
                        }

                        // The body source is closed after parsing whether or not parsing failed.
                        message.source().close();
                    }
                }

                @Override
                public void onPong(Buffer payload) {
                    Log.i("WebSocketCall", "onPong:");
                }

                @Override
                public void onClose(int code, String reason) {
                    try {
                        // Shuts down the executor owned by this listener; any exception is
                        // ignored.
                        sendExecutor.shutdown();
                    } catch (Exception ignored) {
                    }
                }
            });
        } else {
            // Any other engine value, CHIVOX included, is only logged and starts nothing.
            Log.e(TAG, "engine:" + engine + "暂时不支持");
        }

    }

    /**
     * Posts to the current activity's UI thread; when no activity is set, e.g. after
     * cancelEvaluating, the runnable is dropped.
     */
    private void runOnUi(Runnable runnable) {
        Activity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * The field is cleared before closing, so later sends see no socket. The close, with the
     * standard normal-closure code 1000, runs on a new thread to keep network I/O off the caller.
     */
    private void closeSocket() {
        final WebSocket old = socket;
        socket = null;
        if (old != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        old.close(1000, "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * On the UI thread, stops recording, cancels the countdown and counts the error. Only the
     * first error since startEvaluating reaches the listener, e.g. a -100 followed by an error
     * frame reports only -100. Without a listener nothing is counted.
     */
    private void showError(final int code, final String msg) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (recorder != null && recorder.isRunning()) {
                    recorder.stop();
                }
                if (listener != null) {
                    if (time != null) {
                        time.cancel();
                        time = null;
                    }
                    iError++;
                    if (iError == 1) {
                        listener.onError(code, msg);
                    }

                }
            }
        });
    }

    /**
     * The null check is repeated inside the task because several calls can queue before the first
     * task runs. The tasks run one at a time on the single worker thread, so only one recorder is
     * created.
     */
    private void initAIEngine() {
        if (recorder == null) {

            runOnWorkerThread(new Runnable() {
                public void run() {
                    if (recorder == null) {
                        recorder = new AIRecorder();
                        Log.d(TAG, "airecorder: " + recorder);
                    }
                }
            });

        }
    }

    /**
     * Ends a session normally: stops the evaluator if one exists, stops a running LLS recorder
     * with its countdown, signals the end of the audio, and stops the engine handle if set.
     */
    public void stopEvaluating() {
        if (speechEvaluator != null) {
            speechEvaluator.stopEvaluating();
        }
        if (recorder != null && recorder.isRunning()) {
            recorder.stop();
            if (time != null) {
                time.cancel();
                time = null;
            }
            Log.i(TAG, "recorder.stop();");
            if (socket != null) {
                // The three bytes "EOS" go as a text frame to mark the end of the audio stream,
                // sent on a new thread to keep network I/O off the caller.
                byte[] end = new byte[]{(byte) 'E', (byte) 'O', (byte) 'S'};
                final RequestBody requestBody1 = RequestBody.create(WebSocket.TEXT, end);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            socket.sendMessage(requestBody1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                Log.i("MainActivity", end + "");

                // Only automatic stops report onEndOfSpeech; a stop by a caller leaves isAutoStop
                // false, as onStarted reset it.
                if (isAutoStop) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onEndOfSpeech();
                            }
                        }
                    });
                }

            }
        }
        if (engines != 0) {
            AIEngine.aiengine_stop(engines);
            Log.i(TAG, "engines.stop();");
        }
    }

    /**
     * Drops the session without a result. The listener is nulled first so callbacks still in
     * flight report nothing. The activity is cleared last so runOnUi stops posting.
     */
    public void cancelEvaluating() {
        if (speechEvaluator != null) {
            speechEvaluator.cancel();
        }
        listener = null;
        if (recorder != null && recorder.isRunning()) {

            recorder.stop();
        }
        if (engines != 0) {
            AIEngine.aiengine_cancel(engines);
            Log.d(TAG, "engine cancel: " + engines);
        }
        closeSocket();
        mActivity = null;
    }


    /**
     * Releases everything so the next session starts fresh. The evaluator is recreated on the next
     * iFlytek start, and the engine handle is deleted and zeroed. initAIEngine builds a new
     * recorder. The listener and activity are kept.
     */
    public void cleanAll() {
        if (speechEvaluator != null) {
            speechEvaluator.destroy();
            speechEvaluator = null;
        }
        if (engines != 0) {
            AIEngine.aiengine_delete(engines);
            engines = 0;
        }
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
        closeSocket();
    }


    private void runOnWorkerThread(Runnable runnable) {
        workerThread.execute(runnable);
    }

    /**
     * Drives the LLS stream: the start callback sends the reference header, the data callback
     * sends each audio chunk and reports volume.
     */
    private AIRecorder.Callback recorderCallbackLLS = new AIRecorder.Callback() {
        @Override
        public void onStarted() {
            // Reset here so that only a later countdown or server stop counts as automatic.
            isAutoStop = false;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBeginOfSpeech();
                    }
                }
            });


            // Example: "Well-done, Tom!\nGo." lowercases, turns the newline and hyphen into spaces
            // and strips , . ? ! :, giving "well done tom go".
            if (text != null) {
                text = text.toLowerCase();
                Pattern p = Pattern.compile("\n");
                Matcher m = p.matcher(text);
                text = m.replaceAll(" ");
                if (text.contains("-")) {
                    text = text.replace("-", " ");
                }
                if (text.contains(",")) {
                    text = text.replace(",", "");
                }
                if (text.contains(".")) {
                    text = text.replace(".", "");
                }
                if (text.contains("?")) {
                    text = text.replace("?", "");
                }
                if (text.contains("!")) {
                    text = text.replace("!", "");
                }
                if (text.contains(":")) {
                    text = text.replace(":", "");
                }
                // Replaces a whitespace run that ends in a space with one space, e.g. "a   b"
                // becomes "a b"; a single space is left alone.
                Pattern p1 = Pattern.compile("\\s+ ");
                Matcher m1 = p1.matcher(text);
                text = m1.replaceAll(" ");
                // Double quotes are removed because the text is placed inside a JSON string
                // literal below without escaping.
                Pattern p2 = Pattern.compile("\"");
                Matcher m2 = p2.matcher(text);
                text = m2.replaceAll("");
            } else {
                text = "";
            }

            // Example: for "hello world" the JSON is 83 characters and its Base64 112, so the
            // frame is the bytes {0,0,0,112} followed by those 112 characters.
            final String encode = Base64.encodeToString(("{\"type\":\"readaloud\",\"quality\":-1,\"reference\":\"" + text + "\",\"endpoint-seconds\":3.00}").getBytes(), Base64.NO_WRAP);
            byte[] Head = intToBytes(encode.length());
            byte[] Body = encode.getBytes();
            final byte[] bytes = new byte[Head.length + Body.length];

            for (int i = 0; i < bytes.length; i++) {
                if (i < Head.length) {
                    bytes[i] = Head[i];
                } else {
                    bytes[i] = Body[i - Head.length];
                }
            }
            // socket is already set here because onOpen stores it before starting the recorder.
            final RequestBody requestBody1 = RequestBody.create(WebSocket.TEXT, bytes);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        socket.sendMessage(requestBody1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

        @Override
        public void onStopped() {
            Log.d(TAG, "engine stopped");
        }

        @Override
        public void onData(final byte[] data, int size) {

            final RequestBody requestBody = RequestBody.create(WebSocket.TEXT, data);
            try {
                socket.sendMessage(requestBody);
            } catch (Exception e) {
                // A failed send ends the session: on the UI thread the countdown is cancelled,
                // error type 0 is reported and cancelEvaluating stops further reports.
                e.printStackTrace();
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (time != null) {
                                time.cancel();
                                time = null;
                            }
                            listener.onError(0, "评测失败,请重试");
                            cancelEvaluating();
                        }
                    }
                });
            }

            Log.i(TAG, "data.lenght:" + data.length + " size:" + size);
            // Volume is the root mean square of the chunk with each byte as a signed value from
            // -128 to 127, scaled by 0.33. Bytes of all ±30 give 30 and v = 9; the largest v is 42
            // (128 × 0.33 = 42.24).
            double sumv = 0;
            for (int i = 0; i < size; i++) {
                sumv += (data[i] * data[i]);//计算平方和
            }
            // An empty chunk is skipped, which avoids dividing by zero.
            if (size > 0) {
                double amplitude = sumv / size;
                volume = (int) Math.sqrt(amplitude);
                Log.i(TAG, "Volume:" + volume);
                final int v = (int) (volume * 0.33);
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onVolumeChanged(v);
                        }
                    }
                });
            }

        }
    };
    /**
     * Last root-mean-square volume computed from an LLS chunk.
     */
    int volume;

    /**
     * int转4字节数组，高位在前（大端序）。
     */
    public static byte[] intToBytes(int loginType) {
        // Example: 300 gives {0x00, 0x01, 0x2C} preceded by 0x00; this prefixes the header frame
        // with the Base64 length.
        byte[] src = new byte[4];
        src[0] = (byte) ((loginType >> 24) & 0xFF);
        src[1] = (byte) ((loginType >> 16) & 0xFF);
        src[2] = (byte) ((loginType >> 8) & 0xFF);
        src[3] = (byte) (loginType & 0xFF);
        return src;
    }

    /**
     * One instance serves every iFlytek session and reads the current listener field at call time.
     */
    private IFlyEvaluatorListener evaluatorListener = new IFlyEvaluatorListener();
    /**
     * Wav path of the latest LLS recording, set in onOpen and reported with the LLS score.
     */
    private String fileName;
    /**
     * Wav path of the latest iFlytek recording, reported with its score.
     */
    private String fileNameXunFei;

    private class IFlyEvaluatorListener implements EvaluatorListener {

        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
            Log.d(TAG, volume + "");
            if (listener != null) {
                listener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d(TAG, "");
            if (listener != null) {
                listener.onBeginOfSpeech();
            }
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "");
            if (listener != null) {
                listener.onEndOfSpeech();
            }
        }

        @Override
        public void onResult(EvaluatorResult evaluatorResult, boolean b) {

            Log.d(TAG, evaluatorResult.toString() + "");
            if (b) {
                String resultString = evaluatorResult.getResultString() + "";
                if (!TextUtils.isEmpty(resultString)) {
                    //解析xml结果
                    XmlResultParser resultParser = new XmlResultParser();
                    Result result = resultParser.parse(resultString);
                    if (result != null) {
                        int score = (int) (result.total_score * 20);
                        if (listener != null) {
                            listener.onResult(score, fileNameXunFei);
                        }
                    }
                }
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            Log.d(TAG, speechError.toString() + "");
            if (listener != null) {
                // The SDK message is prefixed with "xunfei" and passed on with its error code.
                String err = "xunfei" + speechError.getMessage();
                listener.onError(speechError.getErrorCode(), err);
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
            Log.d(TAG, "");
        }
    }

    /**
     * Errors counted since the last startEvaluating; showError passes on only the first.
     */
    private int iError = 0;

    /**
     * Reads the stream to its end in 100-byte chunks, stopping when read returns 0 or -1; the
     * caller keeps ownership and must close the stream.
     */
    public static final byte[] input2byte(InputStream inStream)
            throws Exception {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[100];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 100)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] in2b = swapStream.toByteArray();
        return in2b;
    }


    /**
     * Set when the WebSocket fails and cleared by startEvaluating; while set, incoming frames are
     * ignored.
     */
    private boolean isFailure = false;

}
