// Stand-in for the iFlytek speech SDK (not served by any registry; a cloud service): only what the app calls.
// Reads the total_score attribute out of an evaluation result XML; null when there is none.
package com.iflytek.ise.result.xml;

import com.iflytek.ise.result.Result;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlResultParser {
    private static final Pattern TOTAL_SCORE = Pattern.compile("total_score=\"(-?[0-9]+(?:\\.[0-9]+)?)\"");

    public Result parse(String xml) {
        if (xml == null) {
            return null;
        }
        Matcher m = TOTAL_SCORE.matcher(xml);
        if (!m.find()) {
            return null;
        }
        Result result = new Result();
        result.total_score = Float.parseFloat(m.group(1));
        return result;
    }
}
