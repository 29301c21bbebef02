/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.landevik.rudder.entity;

public class SecurityLocation {
}
