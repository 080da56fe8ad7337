/*
 * Fetches an organization's summary info from a web service in the background and fills the
 * activity's summary section with one row per element. doInBackground builds the request URL,
 * loads the list and then waits until the summary view exists. onPostExecute then runs on the UI
 * thread, reveals the section when the list is not empty and builds the rows. Each row keeps its
 * element's href in a TextView that OrganizationViewData.infoElementClick reads.
 */
package ru.pellatec.impl;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.pellatec.OrganizationSummaryInfoLoader;
import ru.pellatec.R;

public class SiteDataAsyncTask extends AsyncTask<Void, Void, List<OrganizationInfoElement>> {

    /**
     * Filled with the country domain, the numeric organization id and the locale, in that order.
     */
    private static final String ORGANIZATION_SUMMARY_INFO_REQUEST_TEMPLATE = "%s/webservices/organization_summary_info_json/%d?locale=%s";
    private static final String ITEM_PAGE_COMMENTS = "item_page_comments";
    private static final String ITEM_PAGE_NEWS = "item_page_news";

    private long organizationId;
    private String locale;
    private Activity activity;

    public SiteDataAsyncTask(long organizationId, String locale, Activity activity) {
        this.organizationId = organizationId;
        this.locale = locale;
        this.activity = activity;
    }

    @Override
    protected List<OrganizationInfoElement> doInBackground(Void... voids) {

        OrganizationSummaryInfoLoader loader = new OrganizationSummaryInfoLoader();
        String url = String.format(
                ORGANIZATION_SUMMARY_INFO_REQUEST_TEMPLATE,
                CountryDeterminator.determineCountryDomain(organizationId),
                organizationId,
                locale
        );

        List<OrganizationInfoElement> items;
        try {
            items = loader.loadInfo(url);
        } catch (Exception e) {
            items = new ArrayList<OrganizationInfoElement>();
        }

        // Polls every 100 ms until the activity's summaryInfo view exists, so onPostExecute can
        // find it; an interrupt is swallowed and polling goes on.
        while (activity.findViewById(R.id.summaryInfo) == null){
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {

            }
        }

        return items;
    }

    @Override
    protected void onPostExecute(List<OrganizationInfoElement> organizationInfoElements) {
        if (!organizationInfoElements.isEmpty()){
            activity.findViewById(R.id.summaryInfo).setVisibility(View.VISIBLE);
        }
        applySummaryInfo(activity, organizationInfoElements);
    }

    private void applySummaryInfo(final Activity activity, List<OrganizationInfoElement> summaryInfo){
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.organization_view_summary_info);
        // Cleared first so rows from an earlier run are not kept.
        layout.removeAllViews();
        for (int i = 0; i < summaryInfo.size(); ++i) {
            OrganizationInfoElement infoElement = summaryInfo.get(i);
            LayoutInflater inflater= (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.organization_info_element, null);

            ImageView img = (ImageView) row.findViewById(R.id.organization_info_element_img);
            TextView infoTitle = (TextView) row.findViewById(R.id.organization_info_element_link);
            TextView infoHref = (TextView) row.findViewById(R.id.href);

            String title = infoElement.getTitle();
            // News and comments items get their comment appended to the title after a space.
            if (ITEM_PAGE_NEWS.equals(infoElement.getId())  || ITEM_PAGE_COMMENTS.equals(infoElement.getId())) {
                title += " " + infoElement.getComment();
            }

            SpannableString created = new SpannableString(title);
            created.setSpan(new UnderlineSpan(), 0, title.length(), 0);

            infoTitle.setText(created);
            infoHref.setText(infoElement.getHref());
            img.setImageResource(infoElement.getImgResource());

            layout.addView(row);
        }
    }
}
