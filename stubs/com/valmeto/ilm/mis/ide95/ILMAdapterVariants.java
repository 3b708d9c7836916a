/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: the
 * adapter variants that ProfileDataServiceImpl chooses between. INFORMATICA is the external profiler.
 */
package com.valmeto.ilm.mis.ide95;

public enum ILMAdapterVariants {

	INFORMATICA, IDE_IMPORT, ERWIN, CSV;

	/** The variant of that name (any case); an unknown name fails with a message. */
	public static ILMAdapterVariants getAdapterByName(String name) {
		for (ILMAdapterVariants variant : values()) {
			if (variant.name().equalsIgnoreCase(name)) {
				return variant;
			}
		}
		throw new IllegalArgumentException("The " + name + " adapter is not supported.");
	}
}
