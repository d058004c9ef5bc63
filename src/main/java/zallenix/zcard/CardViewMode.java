/*
 * Declares an empty public class in the card package, with no fields or methods.
 */
package zallenix.zcard;

public class CardViewMode {
}
