/*
 * Immutable bundle of search keywords plus int start and num values, set once in the constructor
 * and read back only through getters; the keyword list reference is stored as passed.
 */
package com.garlenix.tumblrfavs.models;

import java.util.List;

public class SearchParameters {
    private List<String> keywords;
    private int start;
    private int num;

    public SearchParameters(List<String> keywords, int start, int num) {
        this.keywords = keywords;
        this.start = start;
        this.num = num;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public int getNum() {
        return num;
    }

    public int getStart() {
        return start;
    }
}
