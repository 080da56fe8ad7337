/*
 * Immutable group of search hits with a type, a name string resource and an icon resource. The
 * constructor replaces a null type, negative ids or a null list with NONE, NO_NAME, NO_ICON or an
 * empty list, logging each bad value. As a result, the type and the item list are never null.
 */
package ru.pellatec.impl.search;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FoundCategory implements Serializable {

	private static final long serialVersionUID = 2789583772301674779L;

    public static final int NO_NAME = 0;
    public static final int NO_ICON = 0;

	/**
	 * Shared instance used where a category is required but nothing was found.
	 */
	public static final FoundCategory EMPTY = new FoundCategory(Type.NONE, NO_NAME, NO_ICON, Collections.<FoundItem>emptyList());

	private final Type type;
	private final int nameStringId;
    private final int iconId;
	private final List<FoundItem> foundItems;
	
	public FoundCategory(Type type, int nameStringId, int iconId, List<FoundItem> foundItems) {
		if (type != null)
			this.type = type;
		else {
			Log.e("4geo", "Type must not be null!");
			this.type = Type.NONE;
		}
		
		if (nameStringId >= 0)
			this.nameStringId = nameStringId;
		else {
			Log.e("4geo", "Resource ID must be greater or equal to 0!");
			this.nameStringId = NO_NAME;
		}

		if (iconId >= 0)
			this.iconId = iconId;
		else {
			Log.e("4geo", "Resource ID must be greater or equal to 0!");
			this.iconId = NO_ICON;
		}

		// Copies the caller's list so later changes to it do not affect this category;
		// getFoundItems hands out only a read-only view.
		if (foundItems != null)
			this.foundItems = new ArrayList<FoundItem>(foundItems);
		else
			this.foundItems = Collections.emptyList();
	}
	
	public Type getType() {
		return type;
	}
	
	public int getNameStringId() {
		return nameStringId;
	}

    public int getIconId() {
        return iconId;
    }

	public List<FoundItem> getFoundItems() {
		return Collections.unmodifiableList(foundItems);
	}

	public int size() {
		return foundItems.size();
	}
	
	public boolean isEmpty() {
		return foundItems.isEmpty();
	}
	
	public boolean contains(FoundItem item) {
		return foundItems.contains(item);
	}
	
	/**
	 * One id per item, in item order, including any duplicates.
	 */
	public List<Long> getFoundItemsIds() {
		List<Long> ids = new ArrayList<Long>(foundItems.size());
		for (FoundItem item : foundItems)
			ids.add(item.getId());
		return ids;
	}

	public enum Type {
		NONE, ORGANIZATION, TAG, STREET, ADDRESS, SEARCHQUERY
	}
}
