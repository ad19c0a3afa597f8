/*
 * A named check entry with an enabled flag, read by the checklist manager.
 */
package app.checklist;

public class CheckItem {

    public String name;
    public boolean enabled;
}
