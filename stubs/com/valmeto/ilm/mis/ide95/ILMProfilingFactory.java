/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: hands
 * out the profiling service and the file adapters.
 */
package com.valmeto.ilm.mis.ide95;

import com.valmeto.ilm.mis.ide95.adapters.CsvAdapter;
import com.valmeto.ilm.mis.ide95.adapters.ErwinAdapter;
import com.valmeto.ilm.mis.ide95.adapters.IProfileAdapter;

public class ILMProfilingFactory {

	public static IProfileService getService() {
		return new ILMProfileServiceImpl();
	}

	public static IProfileAdapter getProfilerFor(ILMAdapterVariants variant) {
		if (variant == ILMAdapterVariants.ERWIN) {
			return new ErwinAdapter();
		}
		if (variant == ILMAdapterVariants.CSV) {
			return new CsvAdapter();
		}
		throw new IllegalArgumentException("The " + variant + " adapter reads no file.");
	}
}
