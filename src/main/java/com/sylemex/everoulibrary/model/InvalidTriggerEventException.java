/*
 * Base checked exception for an invalid trigger event; it declares nothing of its own.
 */
package com.sylemex.everoulibrary.model;

public class InvalidTriggerEventException extends Exception { }
