/*
 * Declares an empty public class that has no fields or methods.
 */
package com.galnolor.ledmeknow;

public class DataBindingTriggerClass {
}
