/*
 * Declares an empty class with no fields or methods.
 */
package garlatia.handwriting.view;

public class HwSymbol {
}
