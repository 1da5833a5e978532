// Stand-in for Realm's io.realm.ProxyState (the Realm library is not served here): what a generated proxy
// knows of its Realm and row.
package io.realm;

import io.realm.internal.Row;

import java.util.List;

public final class ProxyState<E extends RealmModel> {

    private BaseRealm realm;
    private Row row;
    private boolean acceptDefaultValue;
    private boolean underConstruction = true;

    /** The stand-in keeps no change listeners, so it needs neither the class nor the model. */
    public ProxyState(Class<E> clazz, E model) {
    }

    public void setRealm(BaseRealm realm) {
        this.realm = realm;
    }

    public void setRow(Row row) {
        this.row = row;
    }

    public void setAcceptDefaultValue(boolean acceptDefaultValue) {
        this.acceptDefaultValue = acceptDefaultValue;
    }

    /** The stand-in writes every field, so it needs no excluded fields. */
    public void setExcludeFields(List<String> excludedFields) {
    }

    public BaseRealm getRealm() {
        return realm;
    }

    public Row getRow() {
        return row;
    }

    /** Whether values the model's constructor sets may be written while the proxy is being made. */
    public boolean getAcceptDefaultValue() {
        return acceptDefaultValue;
    }

    /** Whether the proxy's constructor is still running. */
    public boolean isUnderConstruction() {
        return underConstruction;
    }

    /** Ends the construction; the proxy's constructor calls it last. */
    public void setConstructionFinished() {
        underConstruction = false;
    }
}
