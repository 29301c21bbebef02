/*
 * Declares an empty public class with no members.
 */
package com.landevik.rudder.manager;

public class ClassBusinessManager {
}
