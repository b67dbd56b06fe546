/*
 * Declares a comparison of two plain objects that returns an int.
 */
package garlatia.handwriting.tool;

public interface Comparator {
	public int compare(Object obj1,Object obj2);
}
