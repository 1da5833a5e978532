// Stand-in for Realm's io.realm.RealmConfiguration (the Realm library is not served here): the file
// (getFilesDir()/default.realm), the schema version the app expects and its migration.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    final String path;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(String path, long schemaVersion, RealmMigration migration) {
        this.path = path;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    public static class Builder {

        private long schemaVersion;
        private RealmMigration migration;

        public Builder() {
        }

        /** The schema version the app expects. */
        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** Builds the configuration of the file default.realm in the directory Realm.init was given. */
        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.filesDir, "default.realm").getAbsolutePath(), schemaVersion, migration);
        }
    }
}
