/*
 * Covers eleven properties, three booleans, one int order and seven strings including the icon and
 * the web and image URLs; Realm's proxy implements each pair so model reads and writes reach the
 * stored object.
 */
package io.realm;

/**
 * Realm accessor contract for DSMenuInfo, one realmGet$/realmSet$ pair per persisted field.
 */
public interface DSMenuInfoRealmProxyInterface {
   public boolean realmGet$isOpen();
   public void realmSet$isOpen(boolean isOpen);
   public String realmGet$type();
   public void realmSet$type(String type);
   public String realmGet$field();
   public void realmSet$field(String field);
   public String realmGet$name();
   /**
    * The name and value setters take parameters called menuName and menuValue but still write the
    * name and value properties.
    */
   public void realmSet$name(String menuName);
   public String realmGet$value();
   public void realmSet$value(String menuValue);
   public boolean realmGet$webType();
   public void realmSet$webType(boolean webType);
   public String realmGet$webUrl();
   public void realmSet$webUrl(String url);
   public int realmGet$order();
   public void realmSet$order(int order);
   public String realmGet$icon();
   public void realmSet$icon(String icon);
   public String realmGet$imageUrl();
   public void realmSet$imageUrl(String url);
   public boolean realmGet$isEvaluation();
   public void realmSet$isEvaluation(boolean isEvaluation);
}
