// Stands in for Realm's Java API (io.realm.RealmConfiguration): in-memory, for running on a desktop JVM.
package io.realm;

public class RealmConfiguration {
    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private final String name = "default.realm";

        // Nothing is kept on disk, so no schema ever needs migrating.
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
