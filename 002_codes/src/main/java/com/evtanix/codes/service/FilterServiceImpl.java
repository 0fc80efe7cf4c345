/*
 * Strips comment and license text from source code by running two filter strategies over the same
 * source and a shared buffer, then removing all the ranges they report in a single pass.
 */
package com.evtanix.codes.service;

import com.evtanix.codes.TreeSitterClient;
import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.filter.CommentFilterImpl;
import com.evtanix.codes.filter.LicenseFilterImpl;
import com.evtanix.codes.interfaces.FilterService;
import com.evtanix.codes.interfaces.FilterStrategy;
import com.evtanix.codes.util.CompressUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterServiceImpl implements FilterService {

    private final List<FilterStrategy> codeFilterStrategies;

    public FilterServiceImpl(TreeSitterClient treeSitterClient) {
        this.codeFilterStrategies = List.of(
                new CommentFilterImpl(treeSitterClient),
                new LicenseFilterImpl(treeSitterClient)
        );
    }

    @Override
    public String filter(String source) {
        List<CodeRange> codeRanges = new ArrayList<>();
        StringBuilder strBuf = new StringBuilder(source);
        for (FilterStrategy filterStrategy : codeFilterStrategies) {
            // Each strategy gets the original source plus the shared buffer; removal waits until
            // both have run, so neither sees text already shortened by the other's removal.
            codeRanges.addAll(filterStrategy.filterSource(source, strBuf));
        }
        CompressUtil.removeCompressMarkedCode(strBuf, codeRanges);
        return String.valueOf(strBuf);
    }
}
