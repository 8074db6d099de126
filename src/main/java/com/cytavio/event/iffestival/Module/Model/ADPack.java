/*
 * Holds one URL string, fixed at construction since the class has no setter.
 */
package com.cytavio.event.iffestival.Module.Model;

public class ADPack {

    private String url;

    public ADPack(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
