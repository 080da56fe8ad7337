/*
 * Builds the text views for the header of a selection info card, and gives subclasses three
 * display hooks: whole text, brief text and a thumbnail. Subclasses call constructTextView for
 * each line and displayDropdownAlikeText for a framed word followed by an arrow. Each instance
 * keeps a flag, so only the first text view it ever builds gets the large bold style, and the
 * order of calls decides which line becomes the title.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.pellatec.R;
import ru.pellatec.system.Scaler;

public abstract class SelectionHeaderDisplayer {

	/**
	 * Size given to setTextSize for the title line, so it is in scaled pixels.
	 */
	private final static int FIRST_LINE_TEXT_SIZE = 20;
	private final Context context;

	// если true, то первая строка не выделяется крупным жирным шрифтом;
	protected boolean allTextWithNormalWeight;
	/**
	 * Set by the first constructTextView call and never reset, so a reused displayer styles no
	 * later line as a title.
	 */
	private boolean firstTextViewWasConstructed = false;

	public SelectionHeaderDisplayer(Context context) {
		this.context = context;
		allTextWithNormalWeight = false;
	}

	protected Context getContext() {
		return context;
	}

	public abstract void displayWholeTextOn(ViewGroup containerViewGroup);

	public abstract void displayBriefTextOn(ViewGroup containerViewGroup);

	public abstract void displayThumbnailOn(ViewGroup containerViewGroup);

	/**
	 * Does nothing when the word is null; otherwise it wraps the word and the arrow in a relative
	 * layout, pads it vertically by 5 scaled pixels and adds it to the container.
	 */
	protected final void displayDropdownAlikeText(ViewGroup containerViewGroup, String wordInDropdownStyle) {
		if (wordInDropdownStyle == null) {
			return;
		}

		final TextView orgsTextView = constructTextViewForDropdownAlikeTextFrom(wordInDropdownStyle);
		final ImageView arrowView = constructArrowView();
		final RelativeLayout dropdownLayout = new RelativeLayout(context);
		dropdownLayout.addView(orgsTextView);
		dropdownLayout.addView(arrowView);
		int padding = (int) (Scaler.getScale(context) * 5);
		dropdownLayout.setPadding(0, padding, 0, padding);
		containerViewGroup.addView(dropdownLayout);

		// настраиваем позиции текста и стрелки в контейнере;
		final RelativeLayout.LayoutParams arrowViewLayoutParams = (RelativeLayout.LayoutParams) arrowView
				.getLayoutParams();
		// The cast above works only because adding the arrow to the relative layout gave it
		// relative layout params; these rules put the arrow right of the text and stretch it to
		// the text's top and bottom.
		arrowViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, orgsTextView.getId());
		arrowViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, orgsTextView.getId());
		arrowViewLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, orgsTextView.getId());
		arrowView.setLayoutParams(arrowViewLayoutParams);
	}

	private TextView constructTextViewForDropdownAlikeTextFrom(String wordInDropdownStyle) {
		final TextView textView = constructTextView(wordInDropdownStyle);

		textView.setBackgroundResource(R.xml.bg_info_card_organizations);

		// id нужен, чтобы стрелку можно было выровнять относительно текста;
		textView.setId(R.id.info_card_organizations_word);

		// отступы справа и снизу сделаны побольше;
		float scale = Scaler.getScale(context);
		// With a scale of 2 the padding is 10 pixels left, 12 right and 6 bottom.
		textView.setPadding((int) (5 * scale), 0, (int) (6 * scale), (int) (3 * scale));

		return textView;
	}

	private ImageView constructArrowView() {
		ImageView arrowView = new ImageView(context);
		arrowView.setImageResource(R.drawable.info_card_organizations_arrow);
		arrowView.setBackgroundResource(R.xml.bg_info_card_organizations_arrow);

		// только горизонтальные отступы;
		int arrowHorizontalPadding = (int) (Scaler.getScale(context) * 5);
		// With a scale of 1.5 each side gets 7 pixels, because the int cast truncates 7.5.
		arrowView.setPadding(arrowHorizontalPadding, 0, arrowHorizontalPadding, 0);

		return arrowView;
	}

	// первая созданная строка выводится крупным жирным шрифтом, остальные - в одну строку;
	protected TextView constructTextView(CharSequence textToShow) {
		TextView textView = new TextView(context);

		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setTextColor(Color.BLACK);
		textView.setText(textToShow);
		// Later lines, or every line when allTextWithNormalWeight is set, keep the default size
		// and are limited to one line; only the title line may wrap.
		if (firstTextViewWasConstructed || allTextWithNormalWeight) {
			textView.setSingleLine();
		} else {
			textView.setTextSize(FIRST_LINE_TEXT_SIZE);
			// Bold is derived from the view's current typeface, so its family is kept.
			textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.BOLD));
		}

		firstTextViewWasConstructed = true;
		return textView;
	}

}
