// Stand-in for Realm's io.realm.RealmResults: the rows a query found, as a list.
package io.realm;

import java.util.ArrayList;

/**
 * A fixed copy of the rows, unlike Realm's live results.
 */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults() {
    }
}
