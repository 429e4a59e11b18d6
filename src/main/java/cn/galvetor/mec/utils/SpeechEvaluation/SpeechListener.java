/*
 * Callbacks through which SpeechManager reports start and end of speech, volume, a score with its
 * recording path, and errors.
 */
package cn.galvetor.mec.utils.SpeechEvaluation;

public interface SpeechListener {
    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(int score, String fileName);

    void onError(int type, String errorMsg);

    void onVolumeChanged(int v);
}
