package com.sylemex.everoulibrary.model;

/**
 * Base type for trigger events that fail validation.
 */
public class Trigger$Event$InvalidTriggerEventException extends Exception { }
