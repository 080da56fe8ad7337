/*
 * Shows one organization's details in a fragment: a branches link, contacts, tags and weekly work
 * hours. Taps on them become calls, browser, mail, map or search screens. Callers set the
 * organization, then call obtainData, which reads everything from the database into fields, then
 * call apply, which builds rows in the activity from those fields and relies on the indexMap that
 * obtainData creates. indexMap links each built contact or tag TextView to its position in its
 * list, and the click and context-menu methods read it together with the split contact lists.
 * Phone calls go through CallPhoneRequester, which checks the CALL_PHONE permission first.
 */
package ru.pellatec.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pellatec.Mobile4geo;
import ru.pellatec.PermissionsRequester;
import ru.pellatec.R;
import ru.pellatec.RequestPermissionsRegister;
import ru.pellatec.ViewData;
import ru.pellatec.impl.database.Contact;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Organization;
import ru.pellatec.impl.database.Pair;
import ru.pellatec.impl.database.Worktime;
import ru.pellatec.impl.queries.OrganizationBranchesQuery;
import ru.pellatec.impl.queries.OrganizationByIdQuery;
import ru.pellatec.impl.queries.OrganizationContactsQuery;
import ru.pellatec.impl.queries.OrganizationTagsQuery;
import ru.pellatec.impl.queries.factory.QueryFactory;
import ru.pellatec.impl.search.SearchResultToolKit;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.impl.search.ui.SearchActivityTemplate;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.system.ContactToolkit;
import ru.pellatec.system.OrganizationToolKit;
import ru.pellatec.view.impl.render.RenderControl;

public class OrganizationViewData extends Fragment implements ViewData, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Packed ARGB int passed to setTextColor for the day labels of weekdays that have no work-time
     * entry.
     */
    private static final int TEXT_COLOR = -46775;

    // последний день недели
    private final static int LAST_DAY_INDEX = 6;
    /**
     * toTime uses this as the number of minutes in an hour: work times arrive as minute counts and
     * are shown as hours and minutes.
     */
    private static final int SECONDS_IN_MINUTE = 60;

    /**
     * Initial capacities for the phone, web-page and e-mail lists built in obtainData; the lists
     * grow past them when there are more contacts.
     */
    private static final int PHONES_COUNT = 5;

    private static final int WEB_PAGES_COUNT = 1;

    private static final int EMAILS_COUNT = 1;

    /**
     * Request code passed to CallPhoneRequester for the CALL_PHONE permission request.
     */
    private static final int CALL_PHONE_REQUEST = 102;

    /**
     * Root inflated in onCreateView and returned by getView. apply looks up organization_branches
     * through it, while other widgets are looked up through the activity.
     */
    private View view;

    /**
     * Null when the organization has no other branches; otherwise the other branches plus the
     * organization itself, read by apply and createBranchesContextMenu.
     */
    private List<Organization> branches;

    /**
     * All contacts in ContactToolkit.sort order; the rows in applyContacts and the indexes stored
     * in indexMap follow this order.
     */
    private List<Contact> contacts;

    /**
     * phones, webPages and emails are subsets of contacts split by kind in obtainData; they drive
     * the call, web and mail buttons and their context menus.
     */
    private List<Contact> phones;

    private List<Contact> webPages;

    private List<Contact> emails;

    /**
     * Tag id and text pairs; tagClick uses the id to find organizations with that tag and the text
     * as the search title.
     */
    private List<Pair<Long, String>> tags;

    /**
     * Per-day entries that applyWorkTime matches to rows by getDaynum, where row 0 is Monday and
     * row 6 is Sunday.
     */
    private List<Worktime> workTimes;

    /**
     * Maps each contact value TextView to its index in contacts and each tag TextView to its index
     * in tags; the keys are distinct view objects, so the two kinds do not collide.
     */
    private Map<View, Integer> indexMap;

    private Organization organization;

    /**
     * Created in onCreateView, so startCallActivity must not run before the view is created.
     */
    private CallPhoneRequester callPhoneRequester;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.organization_view, container, false);
        callPhoneRequester = new CallPhoneRequester(CALL_PHONE_REQUEST);
        ((RequestPermissionsRegister)getActivity()).register(callPhoneRequester);
        return view;
    }

    /**
     * Returns the view built in onCreateView, or null before that runs.
     */
    @Override
    public View getView() {
        return view;
    }

    /**
     * Must run after setOrganization and before apply. With no organization set it only logs and
     * returns, leaving the earlier lists as they were.
     */
    @Override
    public void obtainData() {
        // считываем данные из базы
        if (organization == null) {
            Log.e("4geo", "Organization is null");
            return;
        }

        String orgId = Long.toString(organization.getId());

        // Ids of every organization that shares this one's abstract organization id, the current
        // one included.
        List<Long> branchsIds = DatabaseHelper.execute(
                new OrganizationBranchesQuery(organization.getAbstractOrganizationId().toString())
        );

        // Reset so that a single-branch organization leaves branches null, which makes apply hide
        // the branches link.
        branches = null;
        if (branchsIds.size() > 1){
            // Sized one less than the list on the premise that the current id appears in it
            // exactly once; for ids 5, 7, 9 with current 7, the array becomes "5", "9".
            String[] ids = new String[branchsIds.size() - 1];
            int counter = 0;
            for (Long id : branchsIds){
                if (id != organization.getId()) {
                    ids[counter] = id.toString();
                    counter++;
                }
            }

            branches = DatabaseHelper.execute(
                    new OrganizationByIdQuery(ids)
            );

            // The current organization is added last, so the branches menu lists it alongside the
            // others.
            branches.add(organization);
        }


        contacts = ContactToolkit.sort(DatabaseHelper.execute(
                new OrganizationContactsQuery(orgId)
        ));

        phones = new ArrayList<Contact>(PHONES_COUNT);
        webPages = new ArrayList<Contact>(WEB_PAGES_COUNT);
        emails = new ArrayList<Contact>(EMAILS_COUNT);

        // A contact matching none of the three kinds stays only in contacts: it gets a row but
        // enables no button.
        for (Contact contact : contacts) {
            if (ContactToolkit.isPhone(contact))
                phones.add(contact);
            else if (ContactToolkit.isWebPage(contact))
                webPages.add(contact);
            else if (ContactToolkit.isEmail(contact))
                emails.add(contact);
        }

        // Rows come back as Pair objects whose first value is a Long tag id and whose second is
        // the String tag text.
        tags = DatabaseHelper.execute(
                new OrganizationTagsQuery(orgId),
                Long.class,
                String.class);

        workTimes = DatabaseHelper.execute(QueryFactory.organizationWorkQuery(orgId));
        // Created here rather than in apply, so apply can fill it; sized for one entry per contact
        // row and tag row.
        indexMap = new HashMap<View, Integer>(contacts.size() + tags.size());
    }

    /**
     * Needs obtainData to have run for the same organization, since it reads organization, the
     * lists and indexMap without checking them.
     */
    @Override
    public void apply(final Activity activity) {

        TextView organizationBranches = (TextView) view.findViewById(R.id.organization_branches);
        if (branches == null){
            organizationBranches.setVisibility(View.GONE);
        } else {
            organizationBranches.setVisibility(View.VISIBLE);
            // The label is underlined through HTML u tags, and a tap opens the branches context
            // menu.
            organizationBranches.setText(Html.fromHtml("<u>" + Mobile4geo.getAppContext().getString(R.string.branches) + "</u>"));
            registerMenu(activity, organizationBranches);
        }

        applyContacts(activity, organization.getId());
        applyTags(activity, organization.getId());
        applyWorkTime(activity, organization.getId());

        // Opens MapActivity with the SHOW_ALL_ORGANIZATIONS action and the organization's building
        // id, listing all organizations in that building.
        View showAllButtonLayout = activity.findViewById(R.id.organizations_list);

        showAllButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MapActivity.class);
                intent.setAction("ru.pellatec.OrganizationActivity.SHOW_ALL_ORGANIZATIONS");
                intent.putExtra("ru.pellatec.mapactivity.MapActivity.BUILDING_ID",
                        organization.getBuildingId());
                activity.startActivity(intent);
            }
        });

        showAllButtonLayout.setVisibility(View.VISIBLE);
        // The content root is shown only after every section has been filled.
        activity.findViewById(android.R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * Builds seven rows, Monday to Sunday, walking workTimes with a single iterator that advances
     * only when an entry's daynum equals the row index. Entries are matched only if they come in
     * ascending daynum order; an entry for a later day waits until its row.
     */
    private void applyWorkTime(Activity activity, long id) {
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.organization_view_work);
        // Cleared first so repeated apply calls do not stack rows.
        layout.removeAllViews();
        if (workTimeSpecified(workTimes)) {
            View workInfo = activity.findViewById(R.id.workInfo);
            workInfo.setVisibility(View.VISIBLE);

            // Calendar numbers Sunday 1 and Monday 2, so subtracting 2 gives Monday 0 through
            // Saturday 5, and Sunday's -1 becomes 6. This matches the order from
            // getWeekdaysNamesInRussianFormat.
            int currentDayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int currentDay = currentDayIndex - 2;
            if (currentDay < 0) {
                currentDay = LAST_DAY_INDEX;
            }

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            Iterator<Worktime> iterator = workTimes.iterator();
            Worktime today = iterator.hasNext() ? iterator.next() : null;
            String[] daysOfWeek = getWeekdaysNamesInRussianFormat();
            for (int i = 0; i < daysOfWeek.length; ++i) {
                View row = inflater.inflate(R.layout.time, null);
                TextView dayText = (TextView) row.findViewById(R.id.dayLabel);
                TextView workText = (TextView) row.findViewById(R.id.workLabel);
                TextView lunchText = (TextView) row.findViewById(R.id.lunchLabel);
                TextView fullDay = (TextView) row.findViewById(R.id.fullDay);
                TextView workstoday = (TextView) row.findViewById(R.id.workstoday);
                TextView dayoff = (TextView) row.findViewById(R.id.dayoff);
                // Today's row gets the current_bg background on its day label.
                if (currentDay == i) {
                    dayText.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.current_bg));
                }
                dayText.setText(daysOfWeek[i]);


                // A day missing a begin or an end time shows only the "works today" label. A
                // day whose begin and end are equal shows only the full-day label.
                if (today != null && today.getDaynum() == i) { // такой день указан
                    if (today.getBeginwork() == null || today.getEndwork() == null) {
                        workText.setVisibility(View.GONE);
                        lunchText.setVisibility(View.GONE);
                        dayoff.setVisibility(View.GONE);
                        fullDay.setVisibility(View.GONE);
                    } else if (today.getBeginwork().equals(today.getEndwork())) {
                        workText.setVisibility(View.GONE);
                        lunchText.setVisibility(View.GONE);
                        dayoff.setVisibility(View.GONE);
                        workstoday.setVisibility(View.GONE);
                    } else {
                        // Normal hours: lunch is shown only when both lunch bounds exist and begin
                        // comes before end; for example 780 and 840 give 13:00 — 14:00.
                        dayoff.setVisibility(View.GONE);
                        fullDay.setVisibility(View.GONE);
                        workstoday.setVisibility(View.GONE);
                        workText.setText(toTime(today.getBeginwork()) + " — " + toTime(today.getEndwork()));
                        if (today.getBeginlunch() != null && today.getEndlunch() != null &&
                                today.getBeginlunch() < today.getEndlunch()) {
                            lunchText.setText(toTime(today.getBeginlunch()) + " — " + toTime(today.getEndlunch()));
                        } else {
                            lunchText.setVisibility(View.GONE);
                        }
                    }
                    // Advances only after a match, so the next entry stays pending until its own
                    // day's row.
                    if (iterator.hasNext()) {
                        today = iterator.next();
                    } else {
                        today = null;
                    }
                } else { // такой день не указан
                    // A day without an entry keeps only the dayoff label visible and recolors the
                    // day name.
                    dayText.setTextColor(TEXT_COLOR);
                    workText.setVisibility(View.GONE);
                    lunchText.setVisibility(View.GONE);
                    fullDay.setVisibility(View.GONE);
                    workstoday.setVisibility(View.GONE);
                }
                layout.addView(row);
            }
        } else {
            activity.findViewById(R.id.workInfo).setVisibility(View.GONE);
        }

    }

    /**
     *
     * @return короткие названия дней недели, начиная с понедельника.
     */
    protected String[] getWeekdaysNamesInRussianFormat(){
        // DateFormatSymbols indexes short weekdays by Calendar constants, Sunday at 1 through
        // Saturday at 7, so the array is reordered to start with Monday and end with Sunday in the
        // app locale.
        String[] weekdaysDefault = new DateFormatSymbols(Mobile4geo.getLocale()).getShortWeekdays();
        return new String[]{ weekdaysDefault[2], weekdaysDefault[3], weekdaysDefault[4],
                weekdaysDefault[5], weekdaysDefault[6], weekdaysDefault[7], weekdaysDefault[1] };
    }

    private boolean workTimeSpecified(List<Worktime> workTimes) {
        return !workTimes.isEmpty();
    }

    /**
     * Adds one fully underlined row per tag and maps its TextView to the tag's index for tagClick.
     */
    private void applyTags(final Activity activity, long id) {
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.organization_view_tags);
        LayoutInflater inflater= (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layout.removeAllViews();
        for (int i = 0; i < tags.size(); ++i) {
            Pair<Long, String> tagInfo = tags.get(i);
            View row = inflater.inflate(R.layout.tag, null);
            SpannableString created = new SpannableString(tagInfo.getSecond());
            UnderlineSpan span = new UnderlineSpan();
            created.setSpan(span, 0, created.length(), 0);
            TextView tagValueHolder = (TextView) row.findViewById(R.id.value);
            tagValueHolder.setText(created);
            layout.addView(row);
            indexMap.put(tagValueHolder, i);
        }
    }

    /**
     * Builds one row per contact, with the layout chosen by ContactToolkit.viewId, then sets up
     * the call, web and mail buttons. Each button is disabled when it has no matching contact,
     * runs its action directly when it has exactly one, and opens a context menu when it has
     * several.
     */
    private void applyContacts(final Activity activity, final long id){
        LinearLayout layout = (LinearLayout)activity.findViewById(R.id.organization_view_contacts);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        layout.removeAllViews();

        for (int i = 0; i < contacts.size(); ++i) {
            Contact contact = contacts.get(i);
            View row = inflater.inflate(ContactToolkit.viewId(contact), null);

            TextView valueHolder = (TextView) row.findViewById(R.id.value);
            TextView description = (TextView) row.findViewById(R.id.primary_description);

            SpannableString value = ContactToolkit.contactValue(contact);
            String comment = ContactToolkit.contactComment(contact);

            valueHolder.setText(value);
            // An empty comment hides the description line.
            if (comment.length() == 0) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(comment);
            }
            layout.addView(row);
            // The index points into contacts, not into phones, webPages or emails; phoneClick,
            // webPageClick and emailClick read contacts with it.
            indexMap.put(valueHolder, i);
        }

        View phoneLayout = activity.findViewById(R.id.call);
        View webPageLayout = activity.findViewById(R.id.web);
        View emailLayout = activity.findViewById(R.id.mail);

        phoneLayout.setEnabled(phones.size() > 0);
        webPageLayout.setEnabled(webPages.size() > 0);
        emailLayout.setEnabled(emails.size() > 0);

        if (phones.size() == 1) {
            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCallActivity(activity, ContactToolkit.rawContactValue(phones.get(0)));
                }
            });
        } else if (phones.size() > 0){
            registerMenu(activity, phoneLayout);
        }

        if (webPages.size() == 1) {
            webPageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startWebActivity(activity, ContactToolkit.rawContactValue(webPages.get(0)));
                }
            });
        } else if (webPages.size() > 0) {
            registerMenu(activity, webPageLayout);
        }

        if (emails.size() == 1) {
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startEmailActivity(activity, ContactToolkit.rawContactValue(emails.get(0)));
                }
            });
        } else if (emails.size() > 0){
            registerMenu(activity, emailLayout);
        }
    }

    /**
     * Registers the view for a context menu and makes a plain tap open that menu too, not only a
     * long press.
     */
    private void registerMenu(Activity activity, View view) {
        activity.registerForContextMenu(view);
        view.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(final View v) {
                v.showContextMenu();
            }
        });
    }

    private void startWebActivity(Activity activity, String ref) {
        if (!ref.startsWith("http://") && !ref.startsWith("https://")) {
            ref = "http://" + ref;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(ref));
        activity.startActivity(Intent.createChooser(browserIntent,
                activity.getString(R.string.webpage)));
    }

    private void startCallActivity(Activity activity, String phoneNumber) {
        // Calls at once only when CALL_PHONE is already granted; otherwise the requester keeps
        // this activity and number for onSuccessGranted. The activity must be a FragmentActivity
        // for the cast.
        if (callPhoneRequester.callPhonePermissionGranted((FragmentActivity) activity, phoneNumber)) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            activity.startActivity(callIntent);
        }
    }

    private void startEmailActivity(Activity activity, String address) {
        // Sends through an app chooser with the address as the only recipient and an empty subject
        // and body.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "");

        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.mail)));
    }

    /**
     * Splits a minute count into zero-padded hours and minutes; for example 545 becomes 09:05.
     */
    private String toTime(int minutes) {
        int hours = minutes / SECONDS_IN_MINUTE;
        minutes = minutes % SECONDS_IN_MINUTE;
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Adds one item per phone, titled with its shown value, a space and its comment; the item
     * calls that phone's raw value.
     */
    public void createPhoneContextMenu(final Activity activity, ContextMenu menu) {
        for (final Contact phone : phones) {
            final CharSequence value = ContactToolkit.contactValue(phone);
            final CharSequence comment = ContactToolkit.contactComment(phone);

            menu.add(value + " " + comment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    startCallActivity(activity, ContactToolkit.rawContactValue(phone));
                    return true;
                }
            });
        }
    }

    /**
     * Works like the phone menu but opens each page through startWebActivity; the title joins
     * value and comment directly.
     */
    public void createWebPageContextMenu(final Activity activity, ContextMenu menu) {
        for (final Contact webPage : webPages) {
            final CharSequence value = ContactToolkit.contactValue(webPage);
            final CharSequence comment = ContactToolkit.contactComment(webPage);

            menu.add(value.toString() + comment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    startWebActivity(activity, ContactToolkit.rawContactValue(webPage));
                    return true;
                }
            });
        }
    }

    /**
     * One item per e-mail contact that opens a mail chooser for its raw address.
     */
    public void createMailContextMenu(final Activity activity, ContextMenu menu) {
        for (final Contact email : emails) {
            final CharSequence value = ContactToolkit.contactValue(email);
            final CharSequence comment = ContactToolkit.contactComment(email);

            menu.add(value.toString() + comment).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    startEmailActivity(activity, ContactToolkit.rawContactValue(email));
                    return true;
                }
            });
        }
    }

    /**
     * Adds nothing when branches is null, that is, for a single-branch organization.
     */
    public void createBranchesContextMenu(final Activity activity, ContextMenu menu) {

        if (branches == null){
            return;
        }

        for (final Organization organization : branches) {
            // Branches without an address are skipped because the address is the item title.
            if (organization.getAddress() == null || organization.getAddress().length() <= 0){
                continue;
            }

            menu.add(organization.getAddress()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Opens the chosen branch on the map, then invalidates RenderControl.
                    MapActivity.openOrganization(organization.getId(), activity);
                    RenderControl.invalidate();
                    return true;
                }
            });
        }
    }

    /**
     * Looks up the tapped contact row through indexMap; a view that is not in the map does
     * nothing.
     */
    public void phoneClick(Activity activity, View view) {
        if (indexMap.containsKey(view)) {
            startCallActivity(activity, ContactToolkit.rawContactValue(contacts.get(indexMap.get(view))));
        }
    }

    public void webPageClick(Activity activity, View view) {
        if (indexMap.containsKey(view)) {
            startWebActivity(activity, ContactToolkit.rawContactValue(contacts.get(indexMap.get(view))));
        }
    }

    public void emailClick(Activity activity, View view) {
        if (indexMap.containsKey(view)) {
            startEmailActivity(activity, ContactToolkit.rawContactValue(contacts.get(indexMap.get(view))));
        }
    }

    /**
     * Finds every organization carrying the tapped tag and opens SearchActivity titled with the
     * tag text, listing those organizations.
     */
    public void tagClick(CommonActivity activity, View view) {
        if (indexMap.containsKey(view)) {
            Long tagId = tags.get(indexMap.get(view)).getFirst();
            List<Long> organizationsId = OrganizationToolKit.getOrganizationsIdsFromTag(tagId);
            String tagValue = tags.get(indexMap.get(view)).getSecond();
            SearchActivity.constructFrom(
                    new SearchActivityTemplate(
                            tagValue,
                            false,
                            SearchResultToolKit.organizationsToSearchResult(organizationsId)
                    ),
                    activity
            );
        }
    }

    /**
     * Reads the URL from the href TextView in the same row as the tapped view, which
     * SiteDataAsyncTask fills for each summary element, and opens it through startWebActivity.
     */
    public void infoElementClick(CommonActivity activity, View view) {
        startWebActivity(
                activity,
                ((TextView)((ViewGroup)view.getParent())
                        .findViewById(R.id.href))
                        .getText()
                        .toString()
        );
    }


    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /**
     * Keeps the activity and number of the latest call attempt so onSuccessGranted can dial them;
     * each callPhonePermissionGranted call overwrites both.
     */
    private class CallPhoneRequester extends PermissionsRequester {

        private FragmentActivity activity;
        private String phone;

        public CallPhoneRequester(int requestCode) {
            super(requestCode);
        }

        public boolean callPhonePermissionGranted(FragmentActivity activity, String phone) {
            this.activity = activity;
            this.phone = phone;

            return super.arePermissionsGranted(activity, new String[]{Manifest.permission.CALL_PHONE});
        }

        @Override
        protected void onSuccessGranted() {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            activity.startActivity(callIntent);
        }

        @Override
        protected void onFailGranted() {

        }
    }


}
