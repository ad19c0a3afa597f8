/*
 * Declares an abstract subclass of Widget that adds no members of its own.
 */
package widgets;

public abstract class WidgetBase extends Widget {}
