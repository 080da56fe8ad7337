/*
 * Leaf element of a tag tree whose click builds a FoundItem from the element's id and name and
 * hands it, with the TAG category type and the calling activity, to OnFoundItemClicksManager.
 */
package ru.pellatec.tree;

import android.app.Activity;

import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.ui.fragments.OnFoundItemClicksManager;

/**
 * This element does not contain any inner information, except of clicking handler.
 */
public class TagLeafTreeElement extends LeafTreeElement {

	public TagLeafTreeElement(String treeElementName, long tagId, int levelOfNesting, CompositeTreeElement root, CompositeTreeElement parent) {
		super(treeElementName, tagId, levelOfNesting, root, parent);
	}

	@Override
	public void onElementClicked(Activity activity) {
        OnFoundItemClicksManager.onFoundItemClicksManager(new FoundItem(treeElementId,
				treeElementName), FoundCategory.Type.TAG, activity);
	}

}
