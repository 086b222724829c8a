/*
 * Checked exception with no message or cause, since its only constructor takes no arguments.
 */
package com.sylemex.sentiolibrary.managers;

public class LocalAPIErrorException extends Exception {
        public LocalAPIErrorException() {
            super();
        }
    }
