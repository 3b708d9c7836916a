/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: an
 * adapter that reads keys or relationships from a file instead of profiling.
 */
package com.valmeto.ilm.mis.ide95.adapters;

public interface IProfileAdapter {
}
