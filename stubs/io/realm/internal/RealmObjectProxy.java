// Stand-in for Realm's io.realm.internal.RealmObjectProxy (the Realm library is not served here): what
// every generated proxy implements.
package io.realm.internal;

import io.realm.ProxyState;

public interface RealmObjectProxy {

    ProxyState realmGet$proxyState();
}
