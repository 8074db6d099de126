/*
 * Plain holder pairing a row title with an int type code read by whatever builds the menu; an
 * unset type is Java's default 0.
 */
package com.cytavio.event.iffestival.Module.Model;

// One row of the "more" menu. type: -1 spacer, 0 save, 1 delete, 2 report post, 3 report user
public class TimelineMoreItemInfo {

    private String title;
    private int type;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
