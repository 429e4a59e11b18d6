// Stand-in for the iFlytek speech SDK (not served by any registry; a cloud service): only what the app calls.
// An evaluation result: the result XML.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
