/*
 * Splits source at the start of the line holding matchIndex: the prefix runs to that line's first
 * non-blank character, the infill from there to the first unbalanced closing bracket, and the rest
 * becomes the suffix.
 */
package com.evtanix.codes.spliter;

import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.utils.PyCodeUtil;

public class OutlineTripleDataSplitter extends PyTripleDataSplitter {
    @Override
    public TripleData split(String source, int matchIndex) {
        if (matchIndex >= source.length() - 1) {
            return null;
        }
        int newMatchIndex = 0;
        // Scans back for the newline before matchIndex; a match on the first line, or a line blank
        // to the end of source, leaves newMatchIndex at 0 and returns null.
        for (int i = matchIndex; i > 0; i--) {
            char c = source.charAt(i);

            if (c == '\n') {
                for (int j = i + 1; j < source.length(); j++) {
                    if (source.charAt(j) != ' ' && source.charAt(j) != '\t') {
                        newMatchIndex = j;
                        break;
                    }
                }

                break;
            }

        }
        if (newMatchIndex == 0) {
            return null;
        }

        String prompt = source.substring(0, newMatchIndex);

        String target = source.substring(newMatchIndex);

        int index = PyCodeUtil.checkCodeIntegrity(target);

        // Without an unbalanced closer there is no end for the infill; for target "x = f(a))" the
        // index is 8, giving infill "x = f(a)".
        if (index == -1) {
            return null;
        }

        TripleData result = new TripleData();
        result.setPrefix(prompt);
        result.setInfill(target.substring(0, index));
        result.setSuffix(target.substring(index));
        standardResult(result);

        if (result.getInfill().isBlank()) {
            return null;
        }

        return result;
    }
}
