package net.ralrera.framework.communication;

/**
 * A request parameter: type QUERY goes in the query string, type FORM in the form body. With an
 * Encryptor, the value is sent as its encrypted text.
 */
public class ExtendedNameValuePair {
	/**
	 * RequestBuilder.encode compares these values to split query parameters from form ones.
	 */
	public static final int QUERY = 1;
	public static final int FORM = 2;

	private final String name;
	private final String value;
	private final int type;

	/**
	 * Without a type, a parameter goes in the query string.
	 */
	public ExtendedNameValuePair(String name, String value) {
		this(name, value, QUERY);
	}

	public ExtendedNameValuePair(String name, String value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public ExtendedNameValuePair(String name, String value, Encryptor encryptor, int type)
			throws Exception {
		// Each encryption draws a new IV, so the same value gives a different text on every call.
		this(name, encryptor.encrypt(value), type);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}
}
