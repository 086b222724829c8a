/*
 * Empty subclass of InvalidTriggerEventException, caught by any handler for the base type.
 */
package com.sylemex.everoulibrary.model;

public class NoUserSelectedException extends InvalidTriggerEventException { }
