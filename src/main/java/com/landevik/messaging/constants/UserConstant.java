/*
 * Declares an empty public interface, so it carries no constants or methods.
 */
package com.landevik.messaging.constants;

public interface UserConstant
{
}
