package ru.pellatec.tree;

import android.app.Activity;

import java.util.List;

/**
 * Element of a tree shown in a list.
 */
public interface TreeElement {

    /**
     * Not final, so this value can be reassigned.
     */
    public static int LEVEL_ONE = 1;

    /**
     * This method must be overriden accordingly to element functionality
     */
    public void onElementClicked(Activity activity);

    /**
     * Changes flag
     */
    public void close();

    /**
     * Is this element open?
     */
    public boolean isOpen();

    /**
     * Gets id of tree element
     */
    public long getTreeElementId();

    /**
     * @return children, if this element has them. Returns null if not.
     */
    public List<TreeElement> getChildren();

    /**
     * Gets level of nesting of this type element.
     */
    public int getLevelOfNesting();

    /**
     * All tree is built in one pass, and leaf may know its parent. Parent is root
     * too, if no other parent is available.
     */
    public CompositeTreeElement getParent();

    /**
     * All tree is built in one pass, and leaf may know its root.
     */
    public CompositeTreeElement getRoot();

}
