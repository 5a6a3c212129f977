/*
 * Declares an empty class without any fields, methods or constructors.
 */
package app.model;

public class SpareMarkerD {
}
