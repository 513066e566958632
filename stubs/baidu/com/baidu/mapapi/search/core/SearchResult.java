// Stand-in of the Baidu map SDK (not served by any registry here): base of every search answer.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR, PERMISSION_UNFINISHED
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
