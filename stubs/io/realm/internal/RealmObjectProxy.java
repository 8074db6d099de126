// Stand-in for Realm's io.realm.internal.RealmObjectProxy: the managed-proxy marker; the in-memory store makes none.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
