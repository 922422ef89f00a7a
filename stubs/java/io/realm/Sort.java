// Stands in for Realm's Java API (io.realm.Sort): in-memory, for running on a desktop JVM.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
