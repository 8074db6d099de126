/*
 * Each realmGet$/realmSet$ pair reads or writes one stored column of a notice, getter and setter
 * sharing the name after the dollar sign and the same type; order is the only int column, and
 * every other column, createDt included, is a string.
 */
package io.realm;

/**
 * Realm accessor contract for NoticeListInfo, one realmGet$/realmSet$ pair per persisted field.
 */
public interface NoticeListInfoRealmProxyInterface {
    public String realmGet$_id();
    public void realmSet$_id(String id);
    public String realmGet$eventId();
    public void realmSet$eventId(String eventId);
    public String realmGet$title();
    public void realmSet$title(String title);
    public String realmGet$text();
    public void realmSet$text(String text);
    public int realmGet$order();
    public void realmSet$order(int order);
    public String realmGet$createDt();
    public void realmSet$createDt(String createDt);
    public String realmGet$image();
    public void realmSet$image(String image);
}
