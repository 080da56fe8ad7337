/*
 * Builds a tree of tag groups from the database when the view is created and lists the root's
 * children in a ListView. Root groups come from RootGroupsQuery at level 1, and
 * fillTreeElementChildren descends depth-first: it gives each group subgroups, or tag leaves if
 * there are none, and removes groups that have neither. A tap on a list item is passed to that
 * tree element, and the adapter is then refreshed. The search box acts as a button that opens
 * SearchActivity, and a separate button starts speech recognition.
 */
package ru.pellatec.impl.search.ui.fragments;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ru.pellatec.R;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Pair;
import ru.pellatec.impl.queries.GroupsByParentQuery;
import ru.pellatec.impl.queries.RootGroupsQuery;
import ru.pellatec.impl.queries.TagsByParentQuery;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.impl.search.ui.SearchActivityTemplate;
import ru.pellatec.tree.CompositeTreeElement;
import ru.pellatec.tree.TagGroupArrayAdapter;
import ru.pellatec.tree.TagLeafTreeElement;
import ru.pellatec.tree.TreeElement;

@SuppressWarnings("ConstantConditions")
public class TagGroupFragment extends Fragment {
    /**
     * Gradient stops for the list divider: transparent at both ends, coloured in the middle, so
     * the line fades out toward the edges.
     */
    private static final int[] DIVIDER_COLORS = new int[] { 0x00000000, 0xBBBBBBBB, 0x00000000 };
    /**
     * Synthetic level-0 element with id 0 and no parent; its children are the rows of the list.
     */
    private final CompositeTreeElement root = new CompositeTreeElement("ROOT", 0L, 0, null, null);
    private View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tags, container, false);
        generateTreeElementsList();
        view.findViewById(R.id.speech_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.constructForSpeechRecognition(getContext());
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        initializeSearchBoxTextEdit();
    }

    /**
     * Runs the database queries synchronously on the thread that calls onCreateView. Root groups
     * are level 1, so their children start at level 2.
     */
    @SuppressWarnings("unchecked") private void generateTreeElementsList() {
        final RootGroupsQuery groupsByParent = new RootGroupsQuery();
        final List<Pair<Long, String>> rootsNames = (List<Pair<Long, String>>) DatabaseHelper.execute(groupsByParent, Long.class, String.class);
        for (Pair<Long, String> rootsName : rootsNames) {
            final CompositeTreeElement treeElement = new CompositeTreeElement(rootsName.getSecond(), rootsName.getFirst(), 1, root, root);
            fillTreeElementChildren(treeElement, 2);
        }
        installTagGroupView();
    }

    /** @noinspection unchecked*/
    private void fillTreeElementChildren(CompositeTreeElement parent, int level) {
        // The queries take the parent's id as a string.
        final String parentId = String.valueOf(parent.getTreeElementId());
        final GroupsByParentQuery groupsByParent = new GroupsByParentQuery(parentId);
        final List<Pair<Long, String>> childGroups = (List<Pair<Long, String>>) DatabaseHelper.execute(groupsByParent, Long.class, String.class);
        // Subgroups take precedence: a group that has subgroups is never queried for tags.
        if (!childGroups.isEmpty()) {
            for (Pair<Long, String> childGroupName : childGroups) {
                final CompositeTreeElement treeElement = new CompositeTreeElement(childGroupName.getSecond(), childGroupName.getFirst(), level, root, parent);
                fillTreeElementChildren(treeElement, level + 1);
            }
            return;
        }

        // Tag leaves are built at the same level number as sibling subgroups would be, under the
        // group passed in.
        final TagsByParentQuery tagsByParent = new TagsByParentQuery(parentId);
        final List<Pair<Long, String>> tagKeys = (List<Pair<Long, String>>) DatabaseHelper.execute(tagsByParent, Long.class, String.class);
        if (!tagKeys.isEmpty()) {
            for (Pair<Long, String> tagName : tagKeys) {
                new TagLeafTreeElement(tagName.getSecond(), tagName.getFirst(), level, root, parent);
            }
            return;
        }

        // A group with neither subgroups nor tags is dropped from the tree
        final CompositeTreeElement parentCompositeTreeElement = parent.getParent();
        // Removal is skipped only for an element whose getParent returns null.
        if (parentCompositeTreeElement != null)
            parentCompositeTreeElement.removeChild(parent);
    }


    private void installTagGroupView() {
        final ListView mainView = (ListView) view.findViewById(R.id.main_view);
        // The adapter is given the root's children list, the same list the click handler indexes.
        final TagGroupArrayAdapter adapter = new TagGroupArrayAdapter(getActivity(), R.layout.group_title, root.getChildren());
        mainView.setAdapter(adapter);
        mainView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, DIVIDER_COLORS));
        mainView.setDividerHeight(1); 
        mainView.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            ((TreeElement) root.getChildren().get(position)).onElementClicked(getActivity());
            adapter.notifyDataSetChanged();
        }});
    }

    private void initializeSearchBoxTextEdit() {
        final View searchBoxView = view.findViewById(R.id.main_search);
        final View searchBoxEditText = searchBoxView.findViewById(R.id.search_box_edittext);
        // Not focusable, so tapping does not open the keyboard here; the tap instead opens
        // SearchActivity from a template built with true.
        searchBoxEditText.setFocusable(false);
        searchBoxEditText.setOnClickListener(new View.OnClickListener() {

            private Activity receiveActivity() { return getActivity(); }

            @Override
            public void onClick(View v) {
                final SearchActivityTemplate template = new SearchActivityTemplate(true);
                SearchActivity.constructFrom(template, receiveActivity());
            }
        });
        final View searchBoxClearButton = view.findViewById(R.id.clear_button);
        // The clear button is hidden on this screen.
        searchBoxClearButton.setVisibility(View.GONE);
    }
}
