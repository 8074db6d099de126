/*
 * Plain holder with two string fields set and read through accessors; num is kept as text, so
 * nothing here parses or checks it as a number.
 */
package com.cytavio.event.iffestival.Module.Model;

// One rule of how to earn points: the points and what earns them
public class PointInfo {

    private String num;
    private String desc;

    public void setNum(String num) {
        this.num = num;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNum() {
        return num;
    }

    public String getDesc() {
        return desc;
    }
}
