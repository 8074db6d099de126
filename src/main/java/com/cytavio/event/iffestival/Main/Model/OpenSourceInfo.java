/*
 * Plain holder filled through its setters and read back through its getters; both fields stay null
 * until set, and nothing here checks them.
 */
package com.cytavio.event.iffestival.Main.Model;

// One open-source library and its licence text
public class OpenSourceInfo {

    private String name;
    private String liecence;

    public void setName(String name) {
        this.name = name;
    }

    public void setLiecence(String liecence) {
        this.liecence = liecence;
    }

    public String getName() {
        return name;
    }

    public String getLiecence() {
        return liecence;
    }
}
