/*
 * Declares an empty public class with no fields or methods.
 */
package com.jaldenix.retail;

public class smart_card {
}
