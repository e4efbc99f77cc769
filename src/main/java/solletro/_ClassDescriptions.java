/*
 * Declares a public class with no fields or methods.
 */
package solletro;

public class _ClassDescriptions {

}
