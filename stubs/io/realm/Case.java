/*
 * Stand-in for Realm's Case (see Realm.java).
 */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
