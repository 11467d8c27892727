package com.selvirel.carmayor.listener;

/**
 * A screen whose list is to be fetched again (from the first page) the next time it shows.
 */
public interface Refreshable {
	void setRefresh(boolean val);

	boolean isRefresh();
}
