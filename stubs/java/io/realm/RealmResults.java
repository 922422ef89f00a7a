// Stands in for Realm's Java API (io.realm.RealmResults): in-memory, for running on a desktop JVM.
package io.realm;

import java.util.ArrayList;

// A snapshot of the matching rows, so rows can be deleted while it is iterated.
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        for (E row : this) row.deleteFromRealm();
        clear();
        return any;
    }
}
