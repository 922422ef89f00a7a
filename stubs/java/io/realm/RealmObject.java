// Stands in for Realm's Java API (io.realm.RealmObject): in-memory, for running on a desktop JVM.
package io.realm;

// Declares no instance fields, so Gson sees only the model's own fields.
public abstract class RealmObject {

    // True for unmanaged objects and for stored rows; false once the row is deleted.
    public boolean isValid() {
        synchronized (Realm.LOCK) {
            return !Realm.DELETED.contains(this);
        }
    }

    public void deleteFromRealm() {
        Realm.remove(this);
    }
}
