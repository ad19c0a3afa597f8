/*
 * Holds one mutable static int string id, read by field name.
 */
package ResourceIds;

public abstract class StringIds {
    public static int stringOne = 2131887444;
}
