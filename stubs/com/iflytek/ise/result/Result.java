// Stand-in for the iFlytek speech SDK (not served by any registry; a cloud service): only what the app calls.
// A parsed evaluation result.
package com.iflytek.ise.result;

public class Result {
    public float total_score;
}
