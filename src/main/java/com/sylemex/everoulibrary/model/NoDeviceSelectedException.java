/*
 * Empty subclass of InvalidTriggerEventException, so code catching the base type also catches it.
 */
package com.sylemex.everoulibrary.model;

public class NoDeviceSelectedException extends InvalidTriggerEventException { }
