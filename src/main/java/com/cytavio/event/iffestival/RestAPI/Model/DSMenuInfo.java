/*
 * Describes one menu item: its type, display order, field, name and value, an open flag, an icon
 * or image, and an optional web target. Setters let code build or change entries before they are
 * stored, and getters read them back.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm-stored menu entry that Gson also fills from JSON.
 */
public class DSMenuInfo extends RealmObject {
    @SerializedName("type")
    private String type;

    /**
     * Primitive int, so a missing key reads 0 and ties with an explicit 0.
     */
    @SerializedName("order")
    private int order;

    @SerializedName("field")
    private String field;

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    @SerializedName("isOpen")
    private boolean isOpen;

    @SerializedName("icon")
    private String icon;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * Starts true and has no setter, so it stays true unless the JSON carries isEvaluation: false.
     */
    @SerializedName("isEvaluation")
    private boolean isEvaluation = true;

    @SerializedName("webUrl")
    private String webUrl;

    /**
     * Boolean flag paired with webUrl, written by setWebType and read by isWebType.
     */
    @SerializedName("webType")
    private boolean webType;

    public void setOrder(int order) { this.order = order; }

    public int getOrder() { return order; }

    public void setField(String field) { this.field = field; }

    public String getField() { return field; }

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setValue(String value) { this.value = value; }

    public String getValue() { return value; }

    public void setType(String type) { this.type = type; }

    public String getType() { return type; }

    public void setOpen(boolean open) { isOpen = open; }

    public boolean isOpen() { return isOpen; }

    public void setIcon(String icon) { this.icon = icon; }

    public String getIcon() { return icon; }

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

    public String getImageUrl() { return imageUrl; }

    public boolean isEvaluation() { return isEvaluation; }

    public void setWebUrl(String url) { this.webUrl = url; }

    public String getWebUrl() { return webUrl; }

    public void setWebType(boolean isWebType) { this.webType = isWebType; }

    public boolean isWebType() { return webType; }
}
