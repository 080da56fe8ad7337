package ru.pellatec.impl.search;

import java.util.List;

/**
 * The parts of a FoundCategory kept apart until the search decides which categories to build.
 */
final class FoundCategoryTemplate {

	private final FoundCategory.Type type;
	private final int nameStringId;
	private final int iconId;
	private final List<FoundItem> foundItems;

	FoundCategoryTemplate(FoundCategory.Type type, int nameStringId, int iconId, List<FoundItem> foundItems) {
		this.type = type;
		this.nameStringId = nameStringId;
		this.iconId = iconId;
		this.foundItems = foundItems;
	}

	List<FoundItem> getFoundItems() {
		return foundItems;
	}

	/**
	 * Uses the items given at creation.
	 */
	FoundCategory construct() {
		return construct(foundItems);
	}

	/**
	 * Type, name and icon stay the same, so the search can build the category from another list,
	 * such as a filtered one.
	 */
	FoundCategory construct(List<FoundItem> foundItems) {
		return new FoundCategory(type, nameStringId, iconId, foundItems);
	}
}
