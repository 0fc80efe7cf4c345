/*
 * Tallies split words and templates from JavaTripleData segments into two public maps, and the
 * counts build up over every call on the instance. A split word found in
 * JavaTripleDataSplitter.splitNodeTypeList keeps its own key. Any other word is counted under the
 * pre-seeded 变量声明 key.
 */
package com.evtanix.codes.service;

import com.evtanix.codes.entity.result.JavaTripleData;
import com.evtanix.codes.splitter.JavaTripleDataSplitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountService {
    public final Map<String, Integer> splitMap;
    public final Map<String, Integer> templateMap;

    public CountService() {
        splitMap = new HashMap<>();
        // Seeded with zero so this key appears even when no segment falls back to it.
        splitMap.put("变量声明", 0);
        templateMap = new HashMap<>();
    }

    public void count(List<JavaTripleData> javaTripleSegmentDataList) {
        for (JavaTripleData javaTripleSegmentData : javaTripleSegmentDataList) {
            count(javaTripleSegmentData);
        }
    }

    public void count(JavaTripleData javaTripleSegmentData) {
        String splitWord = javaTripleSegmentData.getSplitWord();
        if (JavaTripleDataSplitter.splitNodeTypeList.contains(splitWord)) {
            if(splitMap.containsKey(splitWord)) {
                splitMap.merge(splitWord, 1, Integer::sum);
            }else{
                splitMap.put(splitWord,1);
            }
        } else {
            splitMap.merge("变量声明", 1, Integer::sum);
        }
        // Example: three segments that share one template leave that template's count at 3.
        String template = javaTripleSegmentData.getTemplate();
        if(templateMap.containsKey(template)) {
            templateMap.merge(template, 1, Integer::sum);
        }else{
            templateMap.put(template, 1);
        }
    }
}
