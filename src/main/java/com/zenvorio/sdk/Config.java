/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenvorio.sdk;

public class Config {
}
