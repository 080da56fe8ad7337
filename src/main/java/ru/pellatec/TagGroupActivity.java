package ru.pellatec;

import android.os.Bundle;

import ru.pellatec.impl.CommonMenuActivity;

/**
 * The directory: the tree of tag groups and their tags (TagGroupFragment), with the search box.
 */
public class TagGroupActivity extends CommonMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All content comes from the tag_group_activity layout; this class adds no logic of its
		// own.
		setContentView(R.layout.tag_group_activity);
	}
}
