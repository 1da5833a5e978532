package com.zenrorel.transport_dk.utils;

import android.content.Context;
import android.content.ContextWrapper;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.models.realm.Station;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMigrationTest {

    @After
    public void restoreDefaultRealm() {
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.b(new RealmConfiguration.Builder().a(1L).migration(new DatabaseMigration()).a());
    }

    private static File openBundled(String dirName, RealmMigration migration) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), dirName);
        dir.mkdirs();
        File file = new File(dir, "default.realm");
        try (InputStream in = new GZIPInputStream(app.getResources().openRawResource(R.raw.default_realm))) {
            Files.copy(in, file.toPath());
        }
        assertEquals(0, new SharedRealm(file.getPath()).getSchemaVersion());

        Realm.init(new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return dir;
            }
        });
        Realm.b(new RealmConfiguration.Builder().a(1L).migration(migration).a());
        Realm.getDefaultInstance();
        return file;
    }

    /** A version-0 file gains an indexed keyword through DatabaseMigration, and is refused without it. */
    @Test
    public void versionZeroFileNeedsKeywordMigration() throws IOException {
        File migrated = openBundled("migrated", new DatabaseMigration());
        SharedRealm stored = new SharedRealm(migrated.getPath());
        assertEquals(1, stored.getSchemaVersion());
        Table stations = stored.b("class_Station");
        long keyword = stations.a("keyword");
        assertTrue(keyword >= 0);
        assertTrue(stations.k(keyword));
        Station station = Realm.getDefaultInstance().b(Station.class).a("id", "8600646").b();
        assertEquals("Nørreport St.", station.getName());
        assertNull(station.getKeyword());

        try {
            openBundled("unmigrated", (realm, oldVersion, newVersion) -> { });
            fail("opened without the keyword migration");
        } catch (RealmMigrationNeededException expected) {
            assertEquals(0, new SharedRealm(new File(RuntimeEnvironment.getApplication().getCacheDir(),
                    "unmigrated/default.realm").getPath()).getSchemaVersion());
        }
    }
}
