package com.belvatro.security.plugin.ctdpad.feature.model;

/**
 * Holds two strings from the constructor and an optional third set later. first cannot change
 * after construction, while second and third have setters.
 */
public class TextPair {

    private String first;
    private String second;
    private String third;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
