/*
 * Holds one notice item as an object that Realm can store and Gson can fill from JSON, with each
 * field keyed by its @SerializedName. The public getters read only through the realmGet$
 * accessors, so the same calls work on a plain instance and on a Realm proxy bound to the
 * database. Values can be changed only through the realmSet$ methods, and the class is also
 * Serializable.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import io.realm.NoticeListInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

//리스트 아이템 모델
public class NoticeListInfo extends RealmObject implements NoticeListInfoRealmProxyInterface, Serializable {

    /**
     * Context injection runs before any accessor is used, so a Realm proxy instance is bound to
     * its Realm first; a plain instance skips this step.
     */
    public NoticeListInfo(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String get_id(){
        return realmGet$_id();
    }
    public String getEventId(){
        return realmGet$eventId();
    }
    public String getTitle(){
        return realmGet$title();
    }
    public String getText(){
        return realmGet$text();
    }
    /**
     * Returns 0 when the JSON had no "order" key, because the int field then keeps its default.
     */
    public int getOrder(){
        return realmGet$order();
    }
    public String getCreateDt(){
        return realmGet$createDt();
    }
    public String getImage() { return realmGet$image(); }


    @SerializedName("_id")
    private String _id;

    @SerializedName("eventId")
    private String eventId;

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("order")
    private int order;

    @SerializedName("createDt")
    private String createDt;

    @SerializedName("image")
    private String image;

    /**
     * These accessors implement the proxy interface, and a Realm proxy subclass overrides them, so
     * other code should call the public getters rather than read the fields.
     */
    @Override
    public String realmGet$_id() { return _id; }

    @Override
    public String realmGet$createDt() { return createDt; }

    @Override
    public String realmGet$eventId() { return eventId; }

    @Override
    public String realmGet$image() { return image; }

    @Override
    public int realmGet$order() { return order; }

    @Override
    public String realmGet$text() { return text; }

    @Override
    public String realmGet$title() { return title; }

    @Override
    public void realmSet$_id(String id) { this._id = id; }

    @Override
    public void realmSet$createDt(String createDt) { this.createDt = createDt; }

    @Override
    public void realmSet$eventId(String eventId) { this.eventId = eventId; }

    @Override
    public void realmSet$image(String image) { this.image = image; }

    @Override
    public void realmSet$order(int order) { this.order = order; }

    @Override
    public void realmSet$text(String text) { this.text = text; }

    @Override
    public void realmSet$title(String title) { this.title = title; }

}
