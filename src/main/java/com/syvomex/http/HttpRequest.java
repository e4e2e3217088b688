/*
 * Runs an HTTP request described by an HttpData on a new background thread and hands the response
 * text to an onResult callback on the Context's main thread. sendGet and sendPost each start one
 * task. The task opens an HttpURLConnection, applies the HttpData settings and header map,
 * optionally collects response headers, reads the body line by line and passes the final string to
 * Output. Output wraps the string in a Message for a ResultHandler bound to the main Looper, which
 * calls onResult.result. Failures never reach the caller as exceptions: they arrive as a string
 * starting with "[!]".
 */
package com.syvomex.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpRequest {

	public static void sendGet(Context c,HttpData httpData,onResult r){
		// Above Gingerbread, sets a permit-all StrictMode policy on the calling thread; the
		// network work itself still runs on the thread started below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		// Returns at once; the result arrives later through r on the main thread.
		new Thread(new GetTask(httpData,c,r)).start();
	}
	public static void sendPost(Context c,HttpData httpData,onResult r){
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		new Thread(new PostTask(httpData,c,r)).start();

	}
	static class GetTask implements Runnable{
		private final HttpData httpData;
		private final Context c;
		private final onResult r;
		GetTask(HttpData httpData,Context c,onResult r) {
			this.httpData = httpData;
			this.c = c;
			this.r = r;
		}
		public void run() {
			String result = "";
	        BufferedReader reader = null;
	        try {
	        	String param = httpData.Param;
	        	if(!param.equals("")){
					param = "?"+param;
				}
	        	String url = httpData.url+param;
	            URL realUrl = new URL(url);
	            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
	            connection.setConnectTimeout(httpData.ConnectTimeout);
	            connection.setReadTimeout(httpData.ReadTimeout);//以毫秒为单位的从一个打开的连接读取时的超时值。指定的值必须大于零。超时为零的值指定无穷大的超时。该默认值为零。
	            connection.setRequestMethod(httpData.type);//设置发送请求的方法，如POST/GET
	            connection.setUseCaches(httpData.UseCaches);//设置是否使用缓存
	            connection.setInstanceFollowRedirects(httpData.InstanceFollowRedirects);//是否自动的重定向到http请求的新的网址/自动跳转
	            // Each Data entry becomes a request header; a null map sends none.
	            if(httpData.Data!=null){
	            	for(String key:httpData.Data.keySet()){
	            		 connection.setRequestProperty(key, httpData.Data.get(key));
	            	}
	            }
	            connection.connect();
	            Map<String, List<String>> headers = connection.getHeaderFields();
	            String nextLine = "";
	            int code = connection.getResponseCode();
	            // With isHeader set, each named header is appended as key:[values] with no
	            // separator, ahead of the body; the null key, which holds the status line, is
	            // skipped.
	            for (String key : headers.keySet()) {
					if(httpData.isHeader){
						if(key==null){
						}else{
							result+=key+":"+headers.get(key);
						}  
					}
					if(headers.get(key).toString().startsWith("[HTTP")){
						nextLine = headers.get(key).toString();
					}
				}

	            // getInputStream throws for error statuses such as 404, so those responses come
	            // back as "[!]" results instead of their body.
	            InputStream in = connection.getInputStream();
	            reader = new BufferedReader(new InputStreamReader(in,httpData.Coding));
                String line = null;
                in = connection.getInputStream();
                // Every line gets a trailing "\n", so a non-empty body always ends with a newline.
                while ((line = reader.readLine()) != null) {
                    result += line+"\n";
                }
	        } catch (Exception e) {
	        	// Replaces anything gathered so far, headers included, with "[!]" plus the
	        	// exception message.
	        	result = "[!]"+e.getMessage();
	            e.printStackTrace();
	        }finally{
	        	if (reader != null) {
	                try {
	                    reader.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
			// Runs after the finally block, so the callback fires once for success or failure.
			Output(c,r,result);
		}
	}
	static class PostTask implements Runnable{
		private final HttpData httpData;
		private final Context c;
		private final onResult r;
		PostTask(HttpData httpData,Context c,onResult r) {
			this.httpData = httpData;
			this.c = c;
			this.r = r;
		}
		public void run() {
			OutputStreamWriter out = null;
	        BufferedReader reader = null;
	        String result = "";
	        try {
	        	String url = httpData.url;
	            String param = httpData.Param;
	            URL realUrl = new URL(url);
	            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
	            connection.setConnectTimeout(httpData.ConnectTimeout);
	            connection.setReadTimeout(httpData.ReadTimeout);//以毫秒为单位的从一个打开的连接读取时的超时值。指定的值必须大于零。超时为零的值指定无穷大的超时。该默认值为零。
	            connection.setRequestMethod(httpData.type);//设置发送请求的方法，如POST/GET
	            // Input and output are enabled here whatever HttpData's DoInput and DoOutput flags
	            // say, since Param is written as the request body.
	            connection.setDoInput(true);//设置HttpURLConnection.getInputStream()是否读取数据/可以远程调用
	            connection.setDoOutput(true);//设置HttpURLConnection.getOutputStream()是否写出数据/可以远程调用
	            connection.setUseCaches(httpData.UseCaches);//设置是否使用缓存
	            connection.setInstanceFollowRedirects(httpData.InstanceFollowRedirects);//是否自动的重定向到http请求的新的网址/自动跳转
	            if(httpData.Data!=null){
	            	for(String key:httpData.Data.keySet()){
	            		 connection.setRequestProperty(key, httpData.Data.get(key));
	            	}
	            }
	            // Writes Param in the Coding charset; an empty Param gives an empty body.
	            out = new OutputStreamWriter(connection.getOutputStream(),httpData.Coding);
	            out.write(param);
                out.flush();
	            // Reading the header fields completes the request after the flushed body.
	            Map<String, List<String>> headers = connection.getHeaderFields();
	            int code = connection.getResponseCode();
	            String nextLine = "";
	            for (String key : headers.keySet()) {
					if(httpData.isHeader){
						if(key==null){
	
						}else{
							result+=key+":"+headers.get(key);
						}  
					}
					if(headers.get(key).toString().startsWith("[HTTP")){
						nextLine = headers.get(key).toString();
					}
				}
	            InputStream in = connection.getInputStream();
	            reader = new BufferedReader(new InputStreamReader(in,httpData.Coding));
                String line = null;
                in = connection.getInputStream();
                while ((line = reader.readLine()) != null) {
                    result += line+"\n";
                }
	        } catch (Exception e) {
	        	result = "[!]"+e.getMessage();
	            e.printStackTrace();
	        }finally{
	        	try {
	                if (out != null) {
	                    out.close();
	                }
	                if (reader != null) {
	                    reader.close();
	                }
	            } catch (IOException ex) {
	                ex.printStackTrace();
	            }
	        }
			Output(c,r,result);
		}
	}
	/**
	 * Builds a new Handler on the Context's main Looper for each result, so r.result runs on the
	 * UI thread whichever task thread calls this.
	 */
	private static void Output(Context c,onResult r,String data){
        Handler h = new ResultHandler(c.getMainLooper(),r);
        Message m = h.obtainMessage();
        m.obj = data;
        h.sendMessage(m);
    }
	/**
	 * Holds one callback; the message object is always the String built by a task.
	 */
	static class ResultHandler extends Handler {
		private final onResult r;
		ResultHandler(Looper l,onResult r){
			super(l);
			this.r = r;
		}
		@Override
		public void handleMessage(Message msg) { 
            String data = (String) msg.obj;
			r.result(data);
        } 
    }
}
