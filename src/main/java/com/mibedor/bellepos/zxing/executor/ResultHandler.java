/*
 * Wraps a ZXing ParsedResult and exposes its type and its display text with carriage returns
 * removed.
 */
package com.mibedor.bellepos.zxing.executor;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

public class ResultHandler {
    private ParsedResult result;

    public ResultHandler(ParsedResult result) {
        this.result = result;
    }


    public CharSequence getDisplayContents() {
        String contents = result.getDisplayResult();
        // Only \r characters are stripped, so \r\n line breaks become \n; a null result makes the
        // getDisplayResult call throw.
        return contents.replace("\r", "");
    }

    public final ParsedResultType getType() {
        return result.getType();
    }
}
