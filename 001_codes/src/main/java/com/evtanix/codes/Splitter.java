/*
 * Converts one multi-file match into a JavaTripleData record. The supplied splitter cuts the
 * source at the match index, and the match's metadata is copied over.
 */
package com.evtanix.codes;

import com.evtanix.codes.entity.MultiFileMatchResult;
import com.evtanix.codes.entity.TripleData;
import com.evtanix.codes.entity.result.JavaTripleData;
import com.evtanix.codes.interfaces.TripleDataSplitter;

public class Splitter {
    /**
     * The private constructor leaves only the static method for use.
     */
    private Splitter() {
    }

    public static JavaTripleData toJavaTripleSegmentData(MultiFileMatchResult multiFileMatchResult, TripleDataSplitter tripleDataSplitter) {
        // A null result from the splitter means no sample is produced, and the caller receives
        // null.
        TripleData tripleData = tripleDataSplitter.split(multiFileMatchResult.getSource(), multiFileMatchResult.getMatchIndex());
        if (tripleData == null) {
            return null;
        }
        JavaTripleData javaTripleData = new JavaTripleData();
        javaTripleData.setClassName(multiFileMatchResult.getClassName());
        javaTripleData.setTemplate(multiFileMatchResult.getTemplate());
        // The match's recent-file text and count are stored as the relevant-file fields.
        javaTripleData.setRelevantFile(multiFileMatchResult.getRecentFile());
        javaTripleData.setRelevantFileCount(multiFileMatchResult.getRecentFileCount());
        javaTripleData.setFilePath(multiFileMatchResult.getFilePath());
        javaTripleData.setSplitWord(tripleData.getSplitWord());
        javaTripleData.setPrefix(tripleData.getPrefix());
        javaTripleData.setInfill(tripleData.getInfill());
        javaTripleData.setSuffix(tripleData.getSuffix());
        return javaTripleData;
    }
}
