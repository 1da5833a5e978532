/*
 * Realm migration used by CustomApplication's default configuration; upgrading a version-0 file
 * adds the keyword field, and any other starting version passes through unchanged.
 */
package com.zenrorel.transport_dk.utils;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class DatabaseMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Version 1 adds an indexed keyword field to Station
        if (oldVersion == 0) {
            RealmSchema schema = realm.getSchema();
            schema.get("Station")
                    .addField("keyword", String.class, FieldAttribute.INDEXED);
        }
    }
}
