/*
 * Declares an empty public class with no fields or methods.
 */
package uk.co.pelvafen.rest.util;

public class RestClientHelper {
}
