/*
 * Realm accessor pairs for a schedule entry, getter and setter sharing name and type. The times
 * appear twice, as start and end and again split into startDate, endDate, startTime and endTime,
 * each its own stored string with nothing here tying them together.
 */
package io.realm;

/**
 * Realm accessor contract for ScheduleInfo, one realmGet$/realmSet$ pair per persisted field,
 * with a RealmList of date strings.
 */
public interface ScheduleInfoRealmProxyInterface {
    public String realmGet$_id();
    public void realmSet$_id(String id);
    public String realmGet$title();
    public void realmSet$title(String title);
    public String realmGet$description();
    public void realmSet$description(String description);
    public String realmGet$start();
    public void realmSet$start(String start);
    public String realmGet$end();
    public void realmSet$end(String end);
    public String realmGet$location();
    public void realmSet$location(String location);
    public String realmGet$type();
    public void realmSet$type(String type);
    /**
     * isMine is the one primitive boolean column, false when never set.
     */
    public boolean realmGet$isMine();
    public void realmSet$isMine(boolean isMine);
    public String realmGet$startDate();
    public void realmSet$startDate(String startDate);
    public String realmGet$endDate();
    public void realmSet$endDate(String endDate);
    public String realmGet$startTime();
    public void realmSet$startTime(String startTime);
    public String realmGet$endTime();
    public void realmSet$endTime(String endTime);
    /**
     * Read and replaced as a whole list of plain strings, not of RealmObjects.
     */
    public RealmList<String> realmGet$dateFilterList();
    public void realmSet$dateFilterList(RealmList<String> dateFilterList);
}
