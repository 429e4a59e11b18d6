/*
 * Scoring backends for SpeechManager.startEvaluating; only IFLY and LLS start a session.
 */
package cn.galvetor.mec.utils.SpeechEvaluation;

public enum SpeechEngine {
    IFLY,CHIVOX,LLS
}
