// Stand-in for Realm's RealmObject (Realm's native library does not load on the JVM): the base of
// the classes that the in-memory Realm stores.
package io.realm;

public abstract class RealmObject {
}
