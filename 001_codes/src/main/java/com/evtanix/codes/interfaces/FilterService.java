/*
 * Contract for turning a source string into a filtered string.
 */
package com.evtanix.codes.interfaces;

/**
 * 过滤器service
 */
public interface FilterService {
    String filter(String source);
}
