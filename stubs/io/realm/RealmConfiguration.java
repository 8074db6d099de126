// Stand-in for Realm's io.realm.RealmConfiguration: names the in-memory store.
package io.realm;

public class RealmConfiguration {

    private final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    public static class Builder {

        private String name = "default.realm";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        // The store lives in memory, so there is no schema to migrate.
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        /**
         * Ignored here, unlike Realm, which deletes the file when the schema needs migrating.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
