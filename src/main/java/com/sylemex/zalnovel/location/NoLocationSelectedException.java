/*
 * A checked exception with no fields or constructors beyond the default ones.
 */
package com.sylemex.zalnovel.location;

public class NoLocationSelectedException extends Exception {}
