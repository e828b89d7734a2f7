/*
 * Declares an empty public class, with no fields or methods, in the library package.
 */
package de.quaritix.m2uhf_library;

public class Ipj_Region {
}
