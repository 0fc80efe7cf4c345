/*
 * Strips code from a source string by running the GetterSetter, License and CommentCode filter
 * strategies and cutting what they mark. Each strategy receives the original source and the same
 * buffer, and their ranges are pooled. CompressUtil.removeMarkedCode then removes all of them in
 * one pass after the last strategy.
 */
package com.evtanix.codes.service;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.filter.CommentCodeFilterStrategy;
import com.evtanix.codes.filter.GetterSetterFilterStrategyImpl;
import com.evtanix.codes.filter.LicenseFilterStrategyImpl;
import com.evtanix.codes.interfaces.FilterService;
import com.evtanix.codes.interfaces.FilterStrategy;
import com.evtanix.codes.util.CompressUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterServiceImpl implements FilterService {


    private final List<FilterStrategy> codeFilterStrategies;

    public FilterServiceImpl(TreeSitterClient treeSitterClient) {
        codeFilterStrategies = List.of(
                new GetterSetterFilterStrategyImpl(treeSitterClient),
                new LicenseFilterStrategyImpl(treeSitterClient),
                new CommentCodeFilterStrategy(treeSitterClient)
        );
    }

    @Override
    public String filter(String source) {

        List<CodeRange> codeRanges = new ArrayList<>();
        // Unlike CompressServiceImpl, this method does not special-case empty input; an empty
        // source still goes through every strategy.
        StringBuilder strBuf = new StringBuilder(source);
        for (FilterStrategy filterStrategy : codeFilterStrategies) {
            codeRanges.addAll(filterStrategy.filterSource(source, strBuf));
        }
        CompressUtil.removeMarkedCode(strBuf, codeRanges);
        return String.valueOf(strBuf);
    }
}
