/*
 * Holds a primary category, a list of secondary categories and an optional creator that can
 * rebuild the result. Null inputs become FoundCategory.EMPTY or an empty list, and the given list
 * is copied.
 */
package ru.pellatec.impl.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SearchResult implements Serializable {

	private static final long serialVersionUID = -4977551127872571593L;

	private final FoundCategory primaryFoundCategory;
	private final List<FoundCategory> foundCategories;
	private final SearchResultCreator restorer;

	public SearchResult(FoundCategory primaryFoundCategory) {
		this(primaryFoundCategory, null, null);
	}
	
	public SearchResult(FoundCategory primaryFoundCategory, SearchResultCreator restorer) {
		this(primaryFoundCategory, null, restorer);
	}
	
	public SearchResult(FoundCategory primaryFoundCategory, List<FoundCategory> foundCategories) {
		this(primaryFoundCategory, foundCategories, null);
	}
	
	public SearchResult(FoundCategory primaryFoundCategory, List<FoundCategory> foundCategories, SearchResultCreator restorer) {
		if (primaryFoundCategory != null)
			this.primaryFoundCategory = primaryFoundCategory;
		else
			this.primaryFoundCategory = FoundCategory.EMPTY;

		if (foundCategories != null)
			this.foundCategories = new ArrayList<FoundCategory>(foundCategories);
		else
			this.foundCategories = Collections.emptyList();
		
		this.restorer = restorer;
	}
	
	public FoundCategory getPrimaryFoundCategory() {
		return primaryFoundCategory;
	}
	
	public List<FoundCategory> getFoundCategories() {
		return Collections.unmodifiableList(foundCategories);
	}
	
	public boolean isEmpty() {
		// Empty only when the primary has no items and the secondary list has no entries; a list
		// holding empty categories still counts as non-empty.
		return primaryFoundCategory.isEmpty() && foundCategories.isEmpty();
	}
	
	public boolean isRestorable() {
		return restorer != null;
	}
	
	/**
	 * Check isRestorable first: restorer is null unless a constructor taking a creator was used,
	 * and in that case this throws NullPointerException.
	 */
	public SearchResult restore() {
		return restorer.create();
	}
}
