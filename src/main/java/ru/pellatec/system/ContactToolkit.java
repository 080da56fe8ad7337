/*
 * Sorts, formats and classifies contacts by their dtype string. The dtype constants drive three
 * things: the priority order used by sort, the layout chosen by viewId, and which phone formatter
 * contactValue and rawContactValue apply. Phone values are split by a regex chosen from PATTENRS
 * by value length, joined with hyphens and prefixed with the country phone code from
 * Configuration. The static block fills PATTENRS when the class is initialized, before any method
 * can read it.
 */
package ru.pellatec.system;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.R;
import ru.pellatec.impl.database.Contact;

/**
 * Utility for contacts operations, validation and view support.
 */
public class ContactToolkit {

	/**
	 * Sorts the given list in place and returns that same list. Contacts are ordered by type
	 * priority first and then by value, ignoring case.
	 */
	public static List<Contact> sort(List<Contact> contacts) {
		Collections.sort(contacts, contactComparator);
		return contacts;
	}

	/**
	 * Get contact value to be passed to {@link android.content.Intent}.
	 * Phone values that are not fully qualified get the country phone code
	 * (and the city code for PSTN phones) prepended.
	 *
	 * @param contact contact for which to return raw value
	 * @return properly formated contact value to be understood by intent handler
	 */
	public static String rawContactValue(Contact contact) {
		// PSTN, plain phone and fax contacts that have a phone code get the country code, the city
		// code and the value glued together without separators. For example, code "383" and value
		// "2223344" give the country code followed by "3832223344".
		if (contact.getPhoneCode() != null && isPSTNPhone(contact)) {
			return Configuration.getChosenTownCountryPhoneCode() + contact.getPhoneCode()
					+ contact.getValue();
		} else if (contact.getPhoneCode() != null && isMobilePhone(contact)
				&& contact.getValue().length() < UGLY_PHONE_LENGTH) {
			// Mobile values shorter than 11 characters get only the country code, because the city
			// code is not used for mobiles.
			return Configuration.getChosenTownCountryPhoneCode() + contact.getValue();
		} else {
			// Contacts without a phone code, 11-character mobiles and non-phone contacts are
			// returned exactly as stored.
			return contact.getValue();
		}
	}

	/**
	 * Get contact value in normalized format.
	 *
	 * Phone contacts will be enhanced by township country code and their value will
	 * be formated to Russian phone format.
	 *
	 * Also currently all text will be displayed underlined.
	 *
	 * @param contact contact to be displayed
	 * @return normalized value
	 */
	public static SpannableString contactValue(Contact contact) {
		String initialValue = contact.getValue();
		if (StringUtils.isBlank(initialValue)) {
			return new SpannableString("");
		} else if (isPhone(contact)) {
			// Every dtype accepted by isPhone falls into one of the two branches below, so this
			// empty string is only a starting value.
			String fixedValueToApplySpan = "";
			if (isPSTNPhone(contact)) {
				fixedValueToApplySpan = formatPSTNPhone(contact);
			} else if (isMobilePhone(contact)) {
				fixedValueToApplySpan = formatMobilePhone(contact);
			}
			SpannableString result = new SpannableString(fixedValueToApplySpan);
			// The underline spans the whole text, including any country and city prefix added by
			// the formatter.
			result.setSpan(new UnderlineSpan(), 0, result.length(), 0);
			return result;
		} else {
			//Currently all contacts underlining is needed.
			SpannableString result = new SpannableString(initialValue);
			result.setSpan(new UnderlineSpan(), 0, result.length(), 0);
			return result;
		}
	}

	/**
	 * Picks the regex by the value's length, so lengths with no pattern (below 5 or above 11) come
	 * back unchanged. For example, "2223344" (7 digits) splits into 222, 33 and 44 and becomes
	 * "222-33-44". With phone code "383" it becomes the country code followed by " (383)
	 * 222-33-44".
	 */
	public static String formatPSTNPhone(Contact contact) {
		String value = contact.getValue();
		int currentLength = value.length();
		String pattern = PATTENRS.get(currentLength);
		if (pattern == null) {
			return value;
		}

		String city = "";
		String code = contact.getPhoneCode();
		if (!StringUtils.isBlank(code)) {
			// The bracketed city part is added only when the contact has a non-blank phone code.
			city = Configuration.getChosenTownCountryPhoneCode() + " (" + code + ") ";
		}

		Matcher phoneMatcher = Pattern.compile(pattern).matcher(value);
		// A value of the right length but with non-digits does not match and is returned untouched.
		if (!phoneMatcher.find()) {
			return value;
		}

		// Every captured group is copied in order so that join can put hyphens between the parts.
		String[] phoneSplit = new String[phoneMatcher.groupCount()];
		for (int i = 1; i <= phoneMatcher.groupCount(); i++) {
			phoneSplit[i - 1] = phoneMatcher.group(i);
		}

		return city + StringUtils.join(phoneSplit, "-");
	}

	/**
	 * An 11-digit value supplies its own country and city parts: "89131234567" becomes "8 (913)
	 * 123-45-67". For any other matched length, the first group becomes the bracketed code after
	 * the configured country code. So "9131234567" becomes the country code followed by " (913)
	 * 123-45-67", and "2223344" becomes the country code followed by " (222) 33-44".
	 */
	public static String formatMobilePhone(Contact contact) {
		String value = contact.getValue();
		int currentLength = value.length();
		String pattern = PATTENRS.get(currentLength);
		if (pattern == null) {
			return value;
		}

		String city = "";
		String[] phoneSplit;

		Matcher phoneMatcher = Pattern.compile(pattern).matcher(value);
		if (!phoneMatcher.find()) {
			return value;
		}

		phoneSplit = new String[phoneMatcher.groupCount()];
		if (currentLength == UGLY_PHONE_LENGTH) {
			// Groups 1 and 2 of the 11-digit pattern become the country digit and the three-digit
			// code, and only groups 3 to 5 are hyphen-joined.
			city = phoneMatcher.group(1) + " (" + phoneMatcher.group(2) + ") ";
			phoneSplit = new String[phoneMatcher.groupCount() - 2];
			for (int i = 3; i <= phoneMatcher.groupCount(); i++) {
				phoneSplit[i - 3] = phoneMatcher.group(i);
			}
		} else {
			// For shorter values, only group 1 is used as the code, and the remaining groups are
			// hyphen-joined.
			city = Configuration.getChosenTownCountryPhoneCode() + " (" + phoneMatcher.group(1) + ") ";
			phoneSplit = new String[phoneMatcher.groupCount() - 1];
			for (int i = 2; i <= phoneMatcher.groupCount(); i++) {
				phoneSplit[i - 2] = phoneMatcher.group(i);
			}
		}
		return city + StringUtils.join(phoneSplit, "-");
	}

	public static String contactComment(Contact contact) {
		// A null comment becomes an empty string, so callers never receive null.
		return contact.getComment() == null ? "" : contact.getComment();
	}

	/**
	 * Maps a dtype to a layout resource. Plain, PSTN and mobile phones, as well as any unknown or
	 * null dtype, fall through to the phone layout.
	 */
	public static int viewId(Contact contact) {
		final int viewResourceId;
		String dtype = contact.getDtype();
		if (FAX_CONTACT.equals(dtype)) {
			viewResourceId = R.layout.fax;
		} else if (WEB_PAGE_CONTACT.equals(dtype)) {
			viewResourceId = R.layout.web;
		} else if (EMAIL_CONTACT.equals(dtype)) {
			viewResourceId = R.layout.email;
		} else if (IM_CONTACT.equals(dtype) || ICQ_CONTACT.equals(dtype)) {
			viewResourceId = R.layout.icq;
		} else if (JABBER_CONTACT.equals(dtype)) {
			viewResourceId = R.layout.jabber;
		} else if (IP_PHONE_CONTACT.equals(dtype) || SKYPE_CONTACT.equals(dtype)) {
			viewResourceId = R.layout.skype;
		} else {
			viewResourceId = R.layout.phone;
		}
		return viewResourceId;
	}

	/**
	 * Fax counts as a phone here, so contactValue formats fax numbers as well.
	 */
	public static boolean isPhone(Contact contact) {
		return PHONE_CONTACT.equals(contact.getDtype()) || PSTN_PHONE_CONTACT.equals(contact.getDtype())
				|| MOBILE_PHONE_CONTACT.equals(contact.getDtype()) || FAX_CONTACT.equals(contact.getDtype());
	}

	public static boolean isWebPage(Contact contact) {
		return WEB_PAGE_CONTACT.equals(contact.getDtype());
	}

	public static boolean isEmail(Contact contact) {
		return EMAIL_CONTACT.equals(contact.getDtype());
	}

	/***
	 *
	 * Ten digit phone value format (3 digit code followed by the subscriber's number).
	 */
	private static final String PHONE_PATTERN = "^(\\d{3})(\\d{3})(\\d{2})(\\d{2})$";
	/**
	 * Each key is a value length, and each regex matches exactly that many digits and nothing
	 * else.
	 */
	private static final HashMap<Integer, String> PATTENRS = new HashMap<Integer, String>();
	private static final String PHONE_CONTACT = "phoneContact";
	private static final String PSTN_PHONE_CONTACT = "PSTNPhoneContact";
	private static final String MOBILE_PHONE_CONTACT = "MobilePhoneContact";
	private static final String FAX_CONTACT = "FaxContact";
	private static final String WEB_PAGE_CONTACT = "WebPageContact";
	private static final String EMAIL_CONTACT = "EmailContact";
	private static final String IM_CONTACT = "IMContact";
	private static final String ICQ_CONTACT = "ICQContact";
	private static final String JABBER_CONTACT = "JabberContact";
	private static final String IP_PHONE_CONTACT = "IPPhoneContact";
	private static final String SKYPE_CONTACT = "SkypeContact";
	/**
	 * The only length whose pattern starts with a one-digit group. Values of this length are
	 * treated as carrying their own country digit.
	 */
	private static final int UGLY_PHONE_LENGTH = 11;

	static {
		// Covers lengths 5 to 11, with length 10 reusing PHONE_PATTERN.
		PATTENRS.put(5, "^(\\d{1})(\\d{2})(\\d{2})$");
		PATTENRS.put(6, "^(\\d{2})(\\d{2})(\\d{2})$");
		PATTENRS.put(7, "^(\\d{3})(\\d{2})(\\d{2})$");
		PATTENRS.put(8, "^(\\d{2})(\\d{2})(\\d{2})(\\d{2})$");
		PATTENRS.put(9, "^(\\d{3})(\\d{2})(\\d{2})(\\d{2})$");
		PATTENRS.put(10, PHONE_PATTERN);
		PATTENRS.put(UGLY_PHONE_LENGTH, "^(\\d{1})(\\d{3})(\\d{3})(\\d{2})(\\d{2})$");
	}

	/**
	 * Contacts that share a priority, whether of the same type or not, are compared by value, and
	 * a null value throws.
	 */
	private static final Comparator<Contact> contactComparator = new Comparator<Contact>() {
		@Override
		public int compare(Contact contact1, Contact contact2) {
			if (getContactTypePriority(contact1.getDtype()) == getContactTypePriority(contact2.getDtype())) {
				// Values that share a priority are compared ignoring case, so a plain phone and a
				// PSTN phone interleave by value.
				return contact1.getValue().compareToIgnoreCase(contact2.getValue());
			} else {
				// Priorities lie between 0 and 7, so the subtraction cannot overflow. For example,
				// mobile (1) against email (4) gives -3, which puts the mobile first.
				return getContactTypePriority(contact1.getDtype()) - getContactTypePriority(contact2.getDtype());
			}
		}

		// The leading-zero literals are octal, but all of them are below 8, so they equal their
		// decimal values. Unknown or null dtypes get 7 and sort last.
		private int getContactTypePriority(String contactDtype) {
			if (PSTN_PHONE_CONTACT.equals(contactDtype)) return 00;
			if (PHONE_CONTACT.equals(contactDtype)) return 00;
			if (MOBILE_PHONE_CONTACT.equals(contactDtype)) return 01;
			if (FAX_CONTACT.equals(contactDtype)) return 02;
			if (WEB_PAGE_CONTACT.equals(contactDtype)) return 03;
			if (EMAIL_CONTACT.equals(contactDtype)) return 04;
			if (IM_CONTACT.equals(contactDtype)) return 05;
			if (ICQ_CONTACT.equals(contactDtype)) return 05;
			if (JABBER_CONTACT.equals(contactDtype)) return 05;
			if (IP_PHONE_CONTACT.equals(contactDtype)) return 06;
			if (SKYPE_CONTACT.equals(contactDtype)) return 06;
			return 07;
		}
	};

	/**
	 * Plain phones and faxes share the PSTN treatment, so they get both the country code and the
	 * city code.
	 */
	private static boolean isPSTNPhone(Contact contact) {
		return PSTN_PHONE_CONTACT.equals(contact.getDtype()) || PHONE_CONTACT.equals(contact.getDtype())
				|| FAX_CONTACT.equals(contact.getDtype());
	}

	private static boolean isMobilePhone(Contact contact) {
		return MOBILE_PHONE_CONTACT.equals(contact.getDtype());
	}

}
