/*
 * Contract for a compression approach that maps one FileInfo to the code ranges it selects.
 */
package com.evtanix.codes.interfaces;

import com.evtanix.codes.entity.CodeRange;
import com.evtanix.codes.entity.FileInfo;

import java.util.List;

/**
 * 不同的压缩方案
 */
public interface CompressStrategy {

    List<CodeRange> compressSource(FileInfo fileInfo);
}
