/*
 * Holds one participant's profile as an object that Realm can store and Gson can fill from JSON,
 * plus a local favourite flag. Every public getter reads through a realmGet$ accessor, so values
 * come from the fields on a plain instance and from Realm on a proxy. The profile fields are all
 * strings, including age, point and birthDate, and none of them has a public setter. The favourite
 * flag is the only value with a public setter, and the constructor resets it to false on every new
 * instance.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import io.realm.ParticipantInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

//리스트 아이템 모델
public class ParticipantInfo extends RealmObject implements ParticipantInfoRealmProxyInterface, Serializable {

    /**
     * Context injection runs first, so a Realm proxy is bound before realmSet$myFavorite is called
     * on it.
     */
    public ParticipantInfo(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Gson builds instances through this no-argument constructor, so a parsed participant
        // starts as not favourite unless the JSON carries a "myFavorite" key, which Gson would map
        // by the field name.
        realmSet$myFavorite(false);
    }

    /**
     * Returns the "_id" JSON value, which is a different key from the "id" value that getEmail
     * returns.
     */
    public String getId(){
        return realmGet$_id();
    }
    public String getName(){
        return realmGet$name();
    }
    /**
     * Returns the value read from the JSON key "id", not a separate email field; for example
     * {"id":"x1"} makes this return "x1".
     */
    public String getEmail(){
        return realmGet$id();
    }
    public String getRank(){
        return realmGet$rank();
    }
    public String getProfile(){
        return realmGet$profile();
    }
    public String getCompany(){
        return realmGet$company();
    }
    public String getPosition(){
        return realmGet$position();
    }
    public String getPhone(){
        return realmGet$phone() ;
    }
    public String getKakao(){
        return realmGet$kakao() ;
    }
    /**
     * Backed by the field filled from the JSON key "intro", so a response that has only a
     * "description" key leaves this null.
     */
    public String getDescription(){
        return realmGet$description() ;
    }
    public String getAddress(){
        return realmGet$address();
    }

    /**
     * Age, like point and birthDate, is kept as the string that was sent, so callers must parse it
     * if they need a number.
     */
    public String getAge(){
        return realmGet$age() ;
    }
    public String getBirthDate(){
        return realmGet$birthDate() ;
    }
    public String getDistrict(){
        return realmGet$district() ;
    }
    public String getDivision(){
        return realmGet$division() ;
    }
    public String getFacebook(){
        return realmGet$facebook() ;
    }
    public String getGender(){ return realmGet$gender() ; }
    public String getInstagram(){
        return realmGet$instagram() ;
    }
    public String getNationality(){
        return realmGet$nationality() ;
    }
    public String getOrganization(){
        return realmGet$organization() ;
    }
    public String getPoint(){
        return realmGet$point() ;
    }
    public String getRegion(){ return realmGet$region() ;}

    /**
     * Writes through realmSet$myFavorite, so on a Realm proxy this call must run inside a Realm
     * write transaction.
     */
    public void setMyFavorite(boolean isFavorite) { realmSet$myFavorite(isFavorite) ; }
    public boolean isMyFavorite(){return realmGet$myFavorite();}

    @SerializedName("_id")
    private String _id;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("rank")
    private String rank;

    @SerializedName("position")
    private String position;

    @SerializedName("phone")
    private String phone;

    @SerializedName("kakao")
    private String kakao;

    @SerializedName("company")
    private String company;

    @SerializedName("profile")
    private String profile;

    /**
     * Mapped from the JSON key "intro" rather than from the field name.
     */
    @SerializedName("intro")
    private String description;

    @SerializedName("address")
    private String address;

    @SerializedName("age")
    private String age;

    @SerializedName("birthDate")
    private String birthDate;

    @SerializedName("district")
    private String district;

    @SerializedName("division")
    private String division;

    @SerializedName("facebook")
    private String facebook;

    @SerializedName("gender")
    private String gender;

    @SerializedName("instagram")
    private String instagram;

    @SerializedName("nationality")
    private String nationality;

    @SerializedName("organization")
    private String organization;

    @SerializedName("point")
    private String point;

    @SerializedName("region")
    private String region;

    private boolean myFavorite;

    /**
     * The realmGet$ and realmSet$ pairs below implement the proxy interface one field at a time; a
     * new stored field needs both, plus a public getter that calls the accessor rather than the
     * field.
     */
    @Override
    public String realmGet$_id() { return _id; }

    @Override
    public String realmGet$address() { return address; }

    @Override
    public String realmGet$age() { return age; }

    @Override
    public String realmGet$birthDate() { return birthDate; }

    @Override
    public String realmGet$company() { return company; }

    @Override
    public String realmGet$description() { return description; }

    @Override
    public String realmGet$district() { return district; }

    @Override
    public String realmGet$division() { return division; }

    @Override
    public String realmGet$facebook() { return facebook; }

    @Override
    public String realmGet$gender() { return gender; }

    /**
     * Backs getEmail.
     */
    @Override
    public String realmGet$id() { return id; }

    @Override
    public String realmGet$instagram() { return instagram; }

    @Override
    public String realmGet$kakao() { return kakao; }

    @Override
    public boolean realmGet$myFavorite() { return myFavorite; }

    @Override
    public String realmGet$name() { return name; }

    @Override
    public String realmGet$nationality() { return nationality; }

    @Override
    public String realmGet$organization() { return organization; }

    @Override
    public String realmGet$phone() { return phone; }

    @Override
    public String realmGet$point() { return point; }

    @Override
    public String realmGet$position() { return position; }

    @Override
    public String realmGet$profile() { return profile; }

    @Override
    public String realmGet$rank() { return rank; }

    @Override
    public String realmGet$region() { return region; }

    @Override
    public void realmSet$_id(String id) { this._id = id; }

    @Override
    public void realmSet$address(String address) { this.address = address; }

    @Override
    public void realmSet$age(String age) { this.age = age; }

    @Override
    public void realmSet$birthDate(String birthDate) { this.birthDate = birthDate; }

    @Override
    public void realmSet$company(String company) { this.company = company; }

    @Override
    public void realmSet$description(String description) { this.description = description; }

    @Override
    public void realmSet$district(String district) { this.district = district; }

    @Override
    public void realmSet$division(String division) { this.division = division; }

    @Override
    public void realmSet$facebook(String facebook) { this.facebook = facebook; }

    @Override
    public void realmSet$gender(String gender) { this.gender = gender; }

    @Override
    public void realmSet$id(String id) { this.id = id; }

    @Override
    public void realmSet$instagram(String instagram) { this.instagram = instagram; }

    @Override
    public void realmSet$kakao(String kakao) { this.kakao = kakao; }

    /**
     * The constructor also calls this to reset the flag.
     */
    @Override
    public void realmSet$myFavorite(boolean myFavorite) { this.myFavorite = myFavorite; }

    @Override
    public void realmSet$name(String name) { this.name = name; }

    @Override
    public void realmSet$nationality(String nationality) { this.nationality = nationality; }

    @Override
    public void realmSet$organization(String organization) { this.organization = organization; }

    @Override
    public void realmSet$phone(String phone) { this.phone = phone; }

    @Override
    public void realmSet$point(String point) { this.point = point; }

    @Override
    public void realmSet$position(String position) { this.position = position; }

    @Override
    public void realmSet$profile(String profile) { this.profile = profile; }

    @Override
    public void realmSet$rank(String rank) { this.rank = rank; }

    @Override
    public void realmSet$region(String region) { this.region = region; }
}
