/*
 * Holds the OAuth token reply; Gson fills each field by its JSON key.
 */
package com.torvelix.virtualsports.core;

public class AccessTokenResponse {

	/**
	 * The only field stored, under the preference key access_token.
	 */
	public String access_token;
	public String refresh_token;
	public String scope;
	public String token_type;
	public long expires_in;

}
