package com.sylemex.sentiolibrary.managers;

/**
 * Checked exception with only a no-arg constructor, carrying no message.
 */
public class TestManager$LocalAPIErrorException extends Exception {
        public TestManager$LocalAPIErrorException() {
            super();
        }
    }
