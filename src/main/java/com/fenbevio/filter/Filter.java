package com.fenbevio.filter;

/**
 * An activity with a search field that EditTextSearchBar tells when Back leaves the field.
 */
public interface Filter {
	public void clearFocus();
}
