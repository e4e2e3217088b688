/*
 * Callback that receives a request's response text or its "[!]" error string.
 */
package com.syvomex.http;

public interface onResult {

	public void result(String data);

}
