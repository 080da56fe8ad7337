/*
 * Renders each TreeElement of a flat list as one row of the group_title layout, telling composites
 * from leaves only by whether getChildren returns null. Composites get a bold title, a line naming
 * their children, and an open or closed icon on the left that is indented by nesting level. Leaves
 * get a plain title with the icon moved to the right and the text indented instead. The icon width
 * is measured on the first row that needs it and cached in imageWidth for every later row.
 */
package ru.pellatec.tree;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import ru.pellatec.R;
import ru.pellatec.system.Scaler;

/**
 * This class is an array adapter for {@link android.widget.ListView}, that will be filled with
 * {@link TreeElement}s.
 */
public class TagGroupArrayAdapter extends ArrayAdapter<TreeElement> {
    private static final String TREE_ELEMENT_CHILDREN_SEPARATOR = ", ";
    private static final int VIEW_PADDING_COMPOSITE = 8;
    private static final int VIEW_PADDING_LEAF = 13;
    private static final int VIEW_PADDING_VERTICAL = 2;

    private Integer imageWidth;
    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext already returns the
     * context here; the factor scales only the leaf's vertical padding.
     */
    private final float scale = Scaler.getScale(getContext());
    private Bitmap treeElementCollapsed;
    private Bitmap treeElementExpanded;
    private LayoutInflater inflater;

    /**
     * Both arrow bitmaps are decoded once here and shared by every row.
     */
    public TagGroupArrayAdapter(Context context, int textViewResourceId, List<TreeElement> objects) {
        super(context, textViewResourceId, objects);
        treeElementCollapsed = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.tree_element_collapsed);
        treeElementExpanded = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.tree_element_expanded);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Initializes the item view, both for {@link CompositeTreeElement}s and for leaf elements.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeElement item = getItem(position);
        View view;

        // Inflate the view
        if (convertView == null) {
            view = inflater.inflate(R.layout.group_title, null);
        } else
            view = convertView;

        // All items in view that must be customized
        ImageView imageView = (ImageView) view.findViewById(R.id.extension_icon);
        // A recycled view may come from either branch, so each layout rule, margin and padding
        // below is set explicitly in both branches.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.tags_layout);
        RelativeLayout.LayoutParams linearLayoutLayoutParams = (RelativeLayout.LayoutParams) linearLayout
                .getLayoutParams();
        RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        TextView tag = (TextView) view.findViewById(R.id.tag);
        tag.setText(item.toString());
        TextView subtags = (TextView) view.findViewById(R.id.subtags);

        // At last - customization of this item
        List<TreeElement> children = item.getChildren();
        if (children != null) {
            // An open element shows the collapsed bitmap and a closed one shows the expanded
            // bitmap.
            if (item.isOpen()) {
                imageView.setImageBitmap(treeElementCollapsed);
            } else {
                imageView.setImageBitmap(treeElementExpanded);
            }

            if (imageWidth == null) initializeImageWidth(imageView);

            String s = generateSubtagsString(children);
            subtags.setText(s);

            if (item.getLevelOfNesting() > 1) {
                // With imageWidth 40 and level 3 the icon is indented (int)(120 / 2.) = 60 pixels;
                // level 1 or less gets no indent.
                imageViewLayoutParams.leftMargin = (int) (imageWidth * item.getLevelOfNesting() / 2.);
            } else {
                imageViewLayoutParams.leftMargin = 0;
            }

            // An anchor of 0 removes a rule, so a LEFT_OF left by a leaf row is cleared before the
            // text is placed to the right of the icon.
            linearLayoutLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            linearLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.extension_icon);
            linearLayoutLayoutParams.leftMargin = 0;

            imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tag.setTypeface(null, Typeface.BOLD);

            // Composite paddings are raw pixel counts and are not multiplied by scale.
            tag.setPadding(VIEW_PADDING_COMPOSITE, VIEW_PADDING_VERTICAL, VIEW_PADDING_COMPOSITE,
                    VIEW_PADDING_VERTICAL);
            subtags.setPadding(VIEW_PADDING_COMPOSITE, 0, VIEW_PADDING_COMPOSITE,
                    VIEW_PADDING_COMPOSITE);

            subtags.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageBitmap(treeElementExpanded);

            if (imageWidth == null) initializeImageWidth(imageView);

            linearLayoutLayoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
            linearLayoutLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.extension_icon);
            // Leaf text is pushed right by one icon width plus half an icon width per level: with
            // imageWidth 40 and level 2 that is 40 + 80 / 2. = 80 pixels.
            linearLayoutLayoutParams.leftMargin = (int) (imageWidth + imageWidth
                    * item.getLevelOfNesting() / 2.);

            imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Only the vertical padding is replaced here; left and right keep the view's current
            // values.
            tag.setPadding(tag.getPaddingLeft(), (int) (VIEW_PADDING_LEAF * scale),
                    tag.getPaddingRight(), (int) (VIEW_PADDING_LEAF * scale));
            tag.setTypeface(null, Typeface.NORMAL);

            subtags.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * All img is shrinked by layout, and previous weight is not true. So, at first, build it
     */
    private void initializeImageWidth(ImageView imageView) {
        // The cast requires the adapter's context to be an Activity; the width is measured against
        // the display size.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        imageView.measure(display.getWidth(), display.getHeight());
        imageWidth = imageView.getMeasuredWidth();
    }

    /**
     * Generates, from list of children, string with their names.
     */
    private String generateSubtagsString(List<TreeElement> children) {
        // An empty child list yields an empty string. Otherwise each name is followed by ", " and
        // only the last comma is deleted: children A and B build "A, B, ", the last separator
        // starts at index 4, and the result is "A, B ".
        if (!children.isEmpty()) {
            StringBuilder subtagsBuilder = new StringBuilder();
            for (TreeElement te : children) {
                subtagsBuilder.append(te.toString()).append(TREE_ELEMENT_CHILDREN_SEPARATOR);
            }
            subtagsBuilder.deleteCharAt(subtagsBuilder.lastIndexOf(TREE_ELEMENT_CHILDREN_SEPARATOR));
            return subtagsBuilder.toString();
        }
        return "";
    }

}
