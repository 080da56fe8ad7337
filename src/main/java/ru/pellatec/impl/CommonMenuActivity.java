/*
 * Gives subclasses a shared options menu: search opens the search screen, close moves the whole
 * task to the background without finishing, and map brings the map screen forward and asks it to
 * show the last position. The menu is kept from creation so localizeView can retitle its items.
 */
package ru.pellatec.impl;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import ru.pellatec.R;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.impl.search.ui.SearchActivityTemplate;
import ru.pellatec.indexscreen.IndexActivityTranslator;
import ru.pellatec.mapactivity.MapActivity;

public abstract class CommonMenuActivity extends CommonActivity {

	private Menu menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		this.menu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.search:
			SearchActivity.constructFrom(new SearchActivityTemplate(false), this);
			return true;
		case R.id.close:
			moveTaskToBack(true);
			return true;
		case R.id.map:
			Intent intent = new Intent(this, MapActivity.class);
			// SINGLE_TOP with REORDER_TO_FRONT brings a running map screen to the front instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setAction("ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION");
			startActivity(intent);
			return true;
		default:
			return false;
		}
	}

	/**
	 * Локализует до текущего языка.
	 */
	protected void localizeView() {
		// Before the menu is first created this is null, so only the text views get translated.
		if (menu != null) {
			menu.findItem(R.id.search).setTitle(R.string.menu_search);
			menu.findItem(R.id.map).setTitle(R.string.menu_map);
			menu.findItem(R.id.close).setTitle(R.string.menu_close);
		}
		IndexActivityTranslator.updateTextViews(this, null);
	}

}
