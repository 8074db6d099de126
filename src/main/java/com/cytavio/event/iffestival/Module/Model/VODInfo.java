/*
 * Mutable holder for four display strings (title, contents, running time and fare) that are filled
 * through setters and read back through getters; unlike the Gson models it has no serialized-name
 * mapping.
 */
package com.cytavio.event.iffestival.Module.Model;

public class VODInfo {

    private String title;
    private String contents;
    /**
     * Running time and fare are kept as text, so any formatting of duration or price is left to
     * whoever sets them.
     */
    private String runningTime;
    private String fare;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setRunningTime(String runningTime) {
        this.runningTime = runningTime;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public String getTitle() {
        return title;
    }

    public String getContents() {
        return contents;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public String getFare() {
        return fare;
    }
}
