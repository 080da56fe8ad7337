/*
 * Shows an organizations SearchResult in a fragment declared in its layout. startFor puts the
 * result into the intent. onCreate validates that extra and finishes on a missing or wrong value.
 * onNewIntent rebinds the fragment when a running instance is reused.
 */
package ru.pellatec.view.impl.pins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ru.pellatec.R;
import ru.pellatec.impl.CommonActivity;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.impl.search.ui.fragments.SearchResultDisplayParameters;
import ru.pellatec.impl.search.ui.fragments.SearchResultFragment;

public class PinsOrganizationsActivity extends CommonActivity {

  public static final String BUNDLE_ORGANIZATIONS_SEARCH_RESULT = "ru.pellatec.view.impl.pins.PinsOrganizationsActivity.BUNDLE_ORGANIZATIONS_SEARCH_RESULT";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pins_organizations_layout);
    Intent intent = getIntent();
    // A missing intent and a missing extra both end the activity after logging, without touching
    // the fragment.
    if (intent == null || !intent.hasExtra(BUNDLE_ORGANIZATIONS_SEARCH_RESULT)) {
      Log.e("4geo", getClass() + ": intent is not valid");
      finish();
    } else {
      Object object = intent.getSerializableExtra(BUNDLE_ORGANIZATIONS_SEARCH_RESULT);
      // A value of any other serializable type is rejected the same way.
      if (object == null || !(object instanceof SearchResult)) {
        Log.e("4geo", getClass() + ": intent is not valid: bundle " + BUNDLE_ORGANIZATIONS_SEARCH_RESULT + " must be SearchResult");
        finish();
      } else {
        setUpSearchResultFragment((SearchResult) object);
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Later getIntent calls then return this intent instead of the one that created the activity.
    setIntent(intent);
    setUpSearchResultFragment((SearchResult) intent.getSerializableExtra(BUNDLE_ORGANIZATIONS_SEARCH_RESULT));
  }

  private void setUpSearchResultFragment(SearchResult searchResult) {
    // The fragment comes from the layout set in onCreate, so this must run after setContentView.
    SearchResultFragment searchResultFragment =
        (SearchResultFragment) getSupportFragmentManager().findFragmentById(R.id.search_result_fragment_in_pins_organizations);
    searchResultFragment.setElementsBackground(getResources().getColor(
        R.color.search_layout_background));
    SearchResultDisplayParameters displayParameters = new SearchResultDisplayParameters(null,
        false);
    searchResultFragment.display(searchResult, displayParameters, null);
  }

  public static void startFor(SearchResult searchResult, Context context) {
    Intent activityIntent = new Intent(context, PinsOrganizationsActivity.class);
    activityIntent.putExtra(BUNDLE_ORGANIZATIONS_SEARCH_RESULT, searchResult);
    // With these flags a running instance is brought to the front, and with single top the new
    // intent goes to onNewIntent, which shows its results.
    activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    context.startActivity(activityIntent);
  }

}
