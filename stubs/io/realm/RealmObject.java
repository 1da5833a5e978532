// Stand-in for Realm's io.realm.RealmObject (the Realm library is not served here): the base class of the
// app's models; a managed object is a generated proxy over a table row.
package io.realm;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;

public abstract class RealmObject implements RealmModel {

    /** Whether the object can be read: unmanaged, or managed with its row still in the table. */
    public static boolean isValid(RealmModel object) {
        if (!(object instanceof RealmObjectProxy)) {
            return true;
        }
        Row row = ((RealmObjectProxy) object).realmGet$proxyState().getRow();
        return row.getIndex() < row.getTable().size();
    }
}
