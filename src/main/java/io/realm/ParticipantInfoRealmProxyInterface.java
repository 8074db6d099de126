/*
 * Pairs of realmGet$ and realmSet$ methods, one pair per stored column of a participant; each
 * getter and its setter share the name after the dollar sign and the same type, and all columns
 * but one are strings.
 */
package io.realm;

/**
 * Realm accessor contract for ParticipantInfo, one realmGet$/realmSet$ pair per persisted field.
 */
public interface ParticipantInfoRealmProxyInterface {
    /**
     * _id and id are two separate columns, each with its own pair of accessors.
     */
    public String realmGet$_id();
    public void realmSet$_id(String id);
    public String realmGet$id();
    public void realmSet$id(String id);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$rank();
    public void realmSet$rank(String rank);
    public String realmGet$position();
    public void realmSet$position(String position);
    public String realmGet$phone();
    public void realmSet$phone(String phone);
    public String realmGet$kakao();
    public void realmSet$kakao(String kakao);
    public String realmGet$company();
    public void realmSet$company(String company);
    public String realmGet$profile();
    public void realmSet$profile(String profile);
    public String realmGet$description();
    public void realmSet$description(String description);
    public String realmGet$address();
    public void realmSet$address(String address);
    /**
     * age and birthDate are both stored, as strings, and nothing here keeps the two consistent.
     */
    public String realmGet$age();
    public void realmSet$age(String age);
    public String realmGet$birthDate();
    public void realmSet$birthDate(String birthDate);
    public String realmGet$district();
    public void realmSet$district(String district);
    public String realmGet$division();
    public void realmSet$division(String division);
    public String realmGet$facebook();
    public void realmSet$facebook(String facebook);
    public String realmGet$gender();
    public void realmSet$gender(String gender);
    public String realmGet$instagram();
    public void realmSet$instagram(String instagram);
    public String realmGet$nationality();
    public void realmSet$nationality(String nationality);
    public String realmGet$organization();
    public void realmSet$organization(String organization);
    /**
     * point is stored as a string like the profile columns around it, so any sum or comparison
     * needs parsing first.
     */
    public String realmGet$point();
    public void realmSet$point(String point);
    public String realmGet$region();
    public void realmSet$region(String region);
    /**
     * myFavorite is the one boolean column; being primitive, it cannot be null and reads false
     * when never set.
     */
    public boolean realmGet$myFavorite();
    public void realmSet$myFavorite(boolean myFavorite);
}
