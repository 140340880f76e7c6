package com.pelbelia.common.event;

/**
 * A search term returned by the search screen. searchType 1 = live rooms.
 */
public class LiveSearchEvevt {

    private final int mSearchType;
    private final String mSearch;

    public LiveSearchEvevt(int searchType, String search) {
        mSearchType = searchType;
        mSearch = search;
    }

    public int getSearchType() {
        return mSearchType;
    }

    public String getSearch() {
        return mSearch;
    }
}
