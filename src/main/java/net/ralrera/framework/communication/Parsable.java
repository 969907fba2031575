package net.ralrera.framework.communication;

/**
 * Turns the text of an answer into the request's result.
 */
public interface Parsable<T> {
	/**
	 * Gets the body already un-gzipped and decrypted; what it returns is what execute returns.
	 */
	T parse(String data);
}
