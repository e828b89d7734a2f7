/*
 * Declares an empty package-private class with no members.
 */
package de.quaritix.m2uhf_library;

class ReaderTests {
}
