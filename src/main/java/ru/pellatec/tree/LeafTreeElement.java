/*
 * Base class for tree elements that never have children. The constructor records the name, id,
 * nesting level, root and parent, and adds the new element to the parent's child list. Subclasses
 * supply the click behaviour.
 */
package ru.pellatec.tree;

import java.util.List;

/**
 * Attributes of this class - name of element, root and parent element, and level of nesting
 */
public abstract class LeafTreeElement implements TreeElement {
	protected final String treeElementName;
	protected final long treeElementId;
	
	private final int levelOfNesting;
	private final CompositeTreeElement root;
	private final CompositeTreeElement parent;
	
	public LeafTreeElement(String treeElementName, long treeElementId, int levelOfNesting, CompositeTreeElement root, CompositeTreeElement parent) {
		this.treeElementName = treeElementName;
		this.treeElementId = treeElementId;
		this.levelOfNesting = levelOfNesting;
		this.root = root;
		this.parent = parent;
		if (this.parent != null) this.parent.addChild(this);
	}
	
	/**
	 * Null, not an empty list, marks a leaf: the list adapter picks the leaf layout on it, and the
	 * composite's recursive close skips the removal step for it.
	 */
	@Override
	public List<TreeElement> getChildren() {
		return null;
	}
	
	@Override
	public int getLevelOfNesting() {
		return levelOfNesting;
	}

	/**
	 * Leaves have no open state, so closing does nothing and isOpen stays false.
	 */
	@Override
	public void close() {
	}

	@Override
	public boolean isOpen() {
		return false;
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
