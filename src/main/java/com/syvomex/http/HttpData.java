/*
 * Mutable settings for one HTTP request, read field by field by the GET and POST tasks in
 * HttpRequest. It holds the target URL, method, query or body text, header map, charset, timeouts
 * and flags. Every field has a default, so setting only the URL already gives a GET with 5-second
 * timeouts and UTF-8 decoding.
 */
package com.syvomex.http;

import java.util.HashMap;

public class HttpData {
	/**
	 * Both timeouts are in milliseconds and go straight to HttpURLConnection, where 0 means wait
	 * forever.
	 */
	int ConnectTimeout = 5000;
	int ReadTimeout = 5000;
	boolean DoInput = true;
	boolean DoOutput = true;
	boolean UseCaches = true;
	boolean InstanceFollowRedirects = true;
	String type = "GET";
	String url = "";
	/**
	 * Query string without the leading question mark for GET, or the raw request body for POST.
	 */
	String Param = "";
	HashMap<String, String> Data = new HashMap<String, String>();
	String Coding = "UTF-8";
	/**
	 * When true, the tasks put the response headers in front of the body in the returned text.
	 */
	boolean isHeader = false;
	public void setConnectTimeout(int ConnectTimeout){
		this.ConnectTimeout = ConnectTimeout;
	}
	public int getConnectTimeout() {
		return ConnectTimeout;
	}
	public void setReadTimeout(int ReadTimeout){
		this.ReadTimeout = ReadTimeout;
	}
	public int getReadTimeout() {
		return ReadTimeout;
	}
	public void setDoInput(boolean DoInput){
		this.DoInput = DoInput;
	}
	public boolean isDoInput() {
		return DoInput;
	}
	public void setDoOutput(boolean DoOutput){
		this.DoOutput = DoOutput;
	}
	public boolean isDoOutput() {
		return DoOutput;
	}
	public void setUseCaches(boolean UseCaches){
		this.UseCaches = UseCaches;
	}
	public boolean isUseCaches() {
		return UseCaches;
	}
	public void setInstanceFollowRedirects(boolean InstanceFollowRedirects){
		this.InstanceFollowRedirects = InstanceFollowRedirects;
	}
	public boolean isInstanceFollowRedirects() {
		return InstanceFollowRedirects;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	public void setParam(String Param){
		this.Param = Param;
	}
    public String getParam() {
        return Param;
    }
	public void setData(HashMap<String, String> hashMap){
		this.Data = hashMap;
	}
	/**
	 * Returns the stored map itself, so entries put into it become request headers.
	 */
	public HashMap<String, String> getData() {
		return Data;
	}
	public void setCoding(String Coding){
		this.Coding = Coding;
	}
	public String getCoding() {
		return Coding;
	}
	public void setIsHeader(boolean is){
		this.isHeader = is;
	}
	public boolean isHeader() {
		return isHeader;
	}
}
