/*
 * Realm accessor pairs for a stored entry with lang, field, name and value strings and a RealmList
 * of linked LocationInfo objects.
 */
package io.realm;

import com.cytavio.event.iffestival.Module.Model.LocationInfo;

public interface DStringInfoRealmProxyInterface {
    public String realmGet$lang();
    public void realmSet$lang(String lang);
    public String realmGet$field();
    public void realmSet$field(String field);
    public String realmGet$name();
    public void realmSet$name(String name);
    public String realmGet$value();
    public void realmSet$value(String value);
    public RealmList<LocationInfo> realmGet$locations();
    public void realmSet$locations(RealmList<LocationInfo> list);

}
