package uk.co.pelvafen.p1utils.util;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Normalises and checks the addresses a user types or the server sends: phone numbers, e-mail
 * addresses and the plain names of contacts, groups and smart devices.
 */
public class AddressValidation {

	private static AddressValidation defaultInstance = null;

	/** Digits with the usual formatting: spaces, dashes, dots, slashes, brackets, a leading +. */
	private static final Pattern PHONE_LIKE = Pattern.compile("^\\+?[0-9 ()\\-./]*[0-9][0-9 ()\\-./]*$");
	/** A normalised mobile number: an optional + and 7 to 15 digits (E.164 allows 15). */
	private static final Pattern MOBILE = Pattern.compile("^\\+?[0-9]{7,15}$");
	private static final Pattern MAIL = Pattern.compile(
			"^[A-Za-z0-9._%+'\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");

	public static synchronized AddressValidation getDefaultInstance() {
		if (defaultInstance == null) {
			defaultInstance = new AddressValidation();
		}
		return defaultInstance;
	}

	/**
	 * Returns the address in its stored form, never null. A phone number loses its formatting but
	 * keeps a leading +, and a "(0)" after the country code is dropped: "+44 (0)7700-900 123"
	 * gives "+447700900123". An e-mail address is trimmed and lower-cased; anything else (a name,
	 * pager or smart address) is only trimmed. Null gives "".
	 */
	public String getAddress(String address) {
		if (address == null) {
			return "";
		}
		String tmp = address.trim();
		if (isPhoneLike(tmp)) {
			return stripPhone(tmp);
		}
		if (tmp.indexOf('@') > 0) {
			return tmp.toLowerCase(Locale.ROOT);
		}
		return tmp;
	}

	/**
	 * True for a mobile number of 7 to 15 digits with an optional leading +, once formatting is
	 * removed. An empty or null value is invalid; callers skip the check for empty fields.
	 */
	public boolean isValidMobile(String number) {
		if (number == null || !isPhoneLike(number.trim())) {
			return false;
		}
		return MOBILE.matcher(stripPhone(number.trim())).matches();
	}

	/**
	 * True for a plain name@domain.tld address; surrounding spaces are ignored. An empty or null
	 * value is invalid.
	 */
	public boolean isValidMail(String mail) {
		return mail != null && MAIL.matcher(mail.trim()).matches();
	}

	/**
	 * True when the source is a standard address (a phone number, a short code of an SMS gateway
	 * or an e-mail address) rather than the user name of a smart device. Only smart devices take a
	 * delivery acknowledgement, so a missing source also counts as standard.
	 */
	public boolean isStandardMessage(String source) {
		if (source == null) {
			return true;
		}
		String tmp = source.trim();
		if (tmp.length() == 0) {
			return true;
		}
		return isPhoneLike(tmp) || tmp.indexOf('@') > 0;
	}

	private static boolean isPhoneLike(String s) {
		return PHONE_LIKE.matcher(s).matches();
	}

	private static String stripPhone(String s) {
		if (s.startsWith("+")) {
			s = s.replace("(0)", "");
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
