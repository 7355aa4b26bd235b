// Stands in for Realm Java's io.realm.internal.RealmObjectProxy, which Realm's generated proxy
// classes implement. The stand-in makes no proxies: its stored objects are plain copies.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
