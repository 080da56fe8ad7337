/*
 * Runs a search across four categories and arranges the hits into a SearchResult. search
 * lowercases the input, builds a general phrase and an address phrase, and queries organizations,
 * tags, streets and addresses in that order. Each lookup goes through the locale's FTS strategies
 * via QueryFactory. Between lookups it checks a flag that stopSearch can set from another thread,
 * aborting with SearchStoppedException. Organizations are the preferred primary category, and
 * formSearchResult decides what becomes primary and which categories are listed.
 */
package ru.pellatec.impl.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.database.DatabaseWrapper;
import ru.pellatec.impl.database.NativeDatabase;
import ru.pellatec.impl.queries.factory.QueryFactory;
import ru.pellatec.impl.search.i18n.FtsElement;
import ru.pellatec.impl.search.i18n.FtsManager;
import ru.pellatec.impl.search.i18n.FtsStrategy;

public final class SearchQueriesCompleter {
	
	private final static String STOP_SEARCH_MESSAGE = "SearchQuereisCompleter was asked to stop";
	
	private final NativeDatabase database;
	
	/**
	 * Volatile so a stop from another thread is seen by the searching thread without locking;
	 * search is synchronized, stopSearch is not.
	 */
	private volatile boolean aksedToStop;
	
	public SearchQueriesCompleter(NativeDatabase database) {
		this.database = database;
	}
	
	public void stopSearch() {
		aksedToStop = true;
	}

	public synchronized SearchResult search(String queryData, int queryItemsAmount, final FtsManager ftsManager) throws SearchStoppedException {
		// Cleared at the start, so a stop requested before this call is discarded. The flag is
		// checked only after each lookup, so a database call already running completes before the
		// stop takes effect.
		aksedToStop = false;
		
		String stringQueryPhrase = queryData.toLowerCase(Mobile4geo.getLocale());
		String queryPhrase = DatabaseWrapper.buildSphinxPhrase(stringQueryPhrase);
		String addressPhrase = DatabaseWrapper.buildAddressSphinxPhrase(stringQueryPhrase);
		
		List<FoundItem> organizationsFoundItems = getFoundItems(queryItemsAmount, queryPhrase, FtsElement.Type.ORGANIZATION, ftsManager);
		if (aksedToStop)
			throw new SearchStoppedException(STOP_SEARCH_MESSAGE);
		
		List<FoundItem> tagsFoundItems = getFoundItems(queryItemsAmount, queryPhrase, FtsElement.Type.TAG, ftsManager);
		if (aksedToStop)
			throw new SearchStoppedException(STOP_SEARCH_MESSAGE);

		List<FoundItem> streetsFoundItems = getFoundItems(queryItemsAmount, queryPhrase, FtsElement.Type.STREET, ftsManager);
		if (aksedToStop)
			throw new SearchStoppedException(STOP_SEARCH_MESSAGE);
		
		List<FoundItem> addressesFoundItems = getFoundItems(queryItemsAmount, addressPhrase, FtsElement.Type.ADDRESS, ftsManager);
		if (aksedToStop)
			throw new SearchStoppedException(STOP_SEARCH_MESSAGE);
		
		FoundCategoryTemplate organizationCategory = new FoundCategoryTemplate(FoundCategory.Type.ORGANIZATION,
											FoundCategory.NO_NAME,
                                            FoundCategory.NO_ICON,
											organizationsFoundItems);

		FoundCategoryTemplate tagsCategory = new FoundCategoryTemplate(FoundCategory.Type.TAG,
											R.string.found_in_rubrics,
                                            R.drawable.icon_tag,
											tagsFoundItems);
		
		FoundCategoryTemplate streetsCategory = new FoundCategoryTemplate(FoundCategory.Type.STREET,
											R.string.found_in_streets,
                                            R.drawable.icon_found_in_streets,
											streetsFoundItems);
		
		FoundCategoryTemplate addressesCategory = new FoundCategoryTemplate(FoundCategory.Type.ADDRESS,
											R.string.found_in_addresses,
                                            R.drawable.icon_found_in_addresses,
											addressesFoundItems);
		
		return formSearchResult(organizationCategory, tagsCategory, streetsCategory, addressesCategory);
	}

	private List<FoundItem> getFoundItems(int queryItemsAmount, String queryPhrase,
			FtsElement.Type ftsElementType, final FtsManager ftsManager) {
		FtsElement element = ftsManager.getFtsLocaleData(Mobile4geo.getLocale()).getElement(ftsElementType);
		List<FoundItem> foundItems = Collections.emptyList();
		int termsAmount = element.getStrategiesCount();
		
		// Strategies are tried in order and the first non-empty result wins. If all are empty, the
		// last empty result is returned; with zero strategies, it is the empty list set above.
		for (int i = 0; i < termsAmount; i++) {
			FtsStrategy strategy = element.getStrategy(i);
			foundItems = database.execute(
					QueryFactory.completeFoundItemQuery(ftsElementType, queryPhrase, queryItemsAmount, strategy.getFtsTableName(), strategy.getTranslitiratorArgument()));
			if (!foundItems.isEmpty())
				break;
		}
		
		return foundItems;
	}

	private SearchResult formSearchResult(FoundCategoryTemplate primary,
			FoundCategoryTemplate... others) {
		// If organizations were found, they become primary, plus each non-empty other category.
		// With no organizations and exactly one non-empty other, that category becomes primary
		// with no list. Otherwise there is no primary, only the non-empty others. For example,
		// only street hits give streets as primary; streets plus tags give an empty primary with
		// both listed.
		boolean hasResult = !primary.getFoundItems().isEmpty();
		List<FoundCategory> foundCategories;

		if (hasResult) {
			foundCategories = formFoundCategoriesFrom(others);
			return new SearchResult(primary.construct(), foundCategories);
		} else {
			if (getFilledCategoriesCount(others) == 1)
				return new SearchResult(getFirstNotEmptyCategory(others));

			foundCategories = formFoundCategoriesFrom(others);
			return new SearchResult(null, foundCategories);
		}
	}

	private List<FoundCategory> formFoundCategoriesFrom(FoundCategoryTemplate[] others) {
		List<FoundCategory> foundCategories;
		foundCategories = new ArrayList<FoundCategory>(others.length);
		for (FoundCategoryTemplate template : others) {
			List<FoundItem> foundItems = template.getFoundItems();
			if (!foundItems.isEmpty())
				foundCategories.add(template.construct(foundItems));
		}
		return foundCategories;
	}

	private int getFilledCategoriesCount(FoundCategoryTemplate[] others) {
		int filledCategories = 0;
		for (FoundCategoryTemplate template : others) {
			List<FoundItem> foundItems = template.getFoundItems();
			if (!foundItems.isEmpty())
				filledCategories++;
		}
		return filledCategories;
	}

	/**
	 * Called only when exactly one category is filled, so the EMPTY fallback is not reached from
	 * formSearchResult.
	 */
	private FoundCategory getFirstNotEmptyCategory(FoundCategoryTemplate[] others) {
		for (FoundCategoryTemplate template : others) {
			List<FoundItem> foundItems = template.getFoundItems();
			if (!foundItems.isEmpty())
				return template.construct(foundItems);
		}
		return FoundCategory.EMPTY;
	}
}
