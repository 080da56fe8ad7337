package ru.pellatec.tree;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Attributes of this class - list of child tree elements, level of nesting, also have reference to parent element,
 * and to root of tree.
 */
public class CompositeTreeElement implements TreeElement {
	public static final int DEFAULT_CHILDREN_COUNT = 3;
	
	/**
	 * The root's children list is the flat list of rows shown on screen; opening and closing
	 * insert into and remove from it directly.
	 */
	private final CompositeTreeElement root;
	private final CompositeTreeElement parent;
	private final String treeElementName;
	private final long treeElementId;
	private final int levelOfNesting;
	private List<TreeElement> children;
	private boolean opened = false;
	
	public CompositeTreeElement(String treeElementName, long typeElementId, int levelOfNesting, CompositeTreeElement root, CompositeTreeElement parent) {
		this.treeElementName = treeElementName;
		this.treeElementId = typeElementId;
		this.levelOfNesting = levelOfNesting;
		this.children = new ArrayList<TreeElement>(DEFAULT_CHILDREN_COUNT);
		this.root = root;
		this.parent = parent;
		// Registration in the parent happens during construction, so a tree built in one pass
		// already has each child in place when its parent is opened.
		if (this.parent != null) this.parent.addChild(this);
	}
	
	@Override
	public void close() {
		opened = false;
	}
	
	@Override
	public boolean isOpen() {
		return opened;
	}

	@Override
	public void onElementClicked(Activity activity) {
		// Closing first collapses every open descendant, so reopening shows only direct children.
		if (opened) closeAllTreeElements(this);
		else openTreeElement();
	}
	
	/**
	 * Inserts children of this element in root list. Position of insertion depends
	 * on position of current element in list.
	 */
	private void openTreeElement() {
		// If this element is not in the root list, indexOf gives -1 and the children are inserted
		// at the head of the list.
		int indexOfCurrentTypeElement = root.getChildren().indexOf(this);
		List<TreeElement> childelementsToInsert = getChildren();
		// The children go in right after this element, in their own order; any open grandchildren
		// stay out until those are opened again.
		root.getChildren().addAll(indexOfCurrentTypeElement + 1, childelementsToInsert);
		opened = true;
	}
	
	/**
	 * Closes all elements that are childs of element, passed as parameter
	 */
	private void closeAllTreeElements(TreeElement treeElement) {
		List<TreeElement> allRootChildren = root.getChildren();
		List<TreeElement> childs = treeElement.getChildren();
		
		if (childs != null) {
			// Depth first: grandchildren are removed before the children themselves, so no row of
			// a closed subtree stays in the flat list.
			for (TreeElement child : childs) {
				closeAllTreeElements(child);
				child.close();
				if (child.getChildren() != null){
					allRootChildren.removeAll(child.getChildren());
				}				
			}
			// removeAll drops every equal entry, so an element listed twice under the root
			// disappears completely.
			allRootChildren.removeAll(childs);		
		}
		treeElement.close();
	}
	
	public void addChild(TreeElement child) {
		children.add(child);
	}
	
	public void removeChild(TreeElement child) {
		children.remove(child);
	}
	
	@Override
	public List<TreeElement> getChildren() {
		return children;
	}
	
	@Override
	public int getLevelOfNesting() {
		return levelOfNesting;
	}

	@Override
	public long getTreeElementId() {
		return treeElementId;
	}

	@Override
	public CompositeTreeElement getParent() {
		return parent;
	}

	@Override
	public CompositeTreeElement getRoot() {
		return root;
	}

	@Override
	public String toString() {
		return treeElementName;
	}
	
	

}
