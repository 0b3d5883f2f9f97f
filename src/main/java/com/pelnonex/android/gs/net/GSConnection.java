package com.pelnonex.android.gs.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/***
 * needs
 * android.permission.INTERNET
 */
public class GSConnection {
	/**
	 * 3 * 60 * 1000 = 180000 ms, three minutes; used for both connect and read timeout whenever
	 * limitTime is zero or negative.
	 */
	private final int LIMIT_TIME = 3 * 60 * 1000;	//default connection timeout
	/**
	 * 8 * 1024 = 8192, the buffer size used whenever bufferSize is zero or negative.
	 */
	private final int BUFFER_SIZE = 8 * 1024;		//default buffer size
	public static final String POST = "POST";	//post method
	public static final String GET = "GET";		//get method
	private HttpURLConnection httpConnection;
	//set this data.
	private String requestUrl;			//url
	private String encoding;			//encoding
	private HashMap<String, String> property;						//request head property map
	private HashMap<String, String> params;							//request body
	private ArrayList<HashMap<String, String>> paramsList;			//request body
	
	private int responseCode;			//response code of last http-request.
	private InputStream in;
	private int bufferSize;
	private int limitTime;
	private String requestMethod;
	private OutputStreamWriter osw;
	private boolean useCache = false;
	private boolean formType = true;
	private boolean retrying = false;	//open() is retrying after no valid response code
	
	/**http request method**/
	public String getRequestMethod() {
		return requestMethod;
	}
	/**http request method**/
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}
	/**http request url**/
	public String getRequestUrl() {
		return requestUrl;
	}
	/**http request url**/
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}
	/**http string encoding. default=default system encoding**/
	public String getEncoding() {
		return encoding;
	}
	/**http string encoding. default=default system encoding**/
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	/**http request property. **/
	public HashMap<String, String> getRequestProperty() {
		return property;
	}
	/**http request property. **/
	public void setRequestProperty(HashMap<String, String> property) {
		this.property = property;
	}
	/**whether the form-urlencoded Content-Type is sent. **/
	public boolean isFromType() {
		return formType;
	}
	/**whether the form-urlencoded Content-Type is sent. **/
	public void setFromType(boolean isFormType) {
		this.formType = isFormType;
	}
	
	/**
	 * Copies caller headers onto the connection, skipping null values. It has to run before the
	 * body is written, because getOutputStream connects and headers can no longer be set after
	 * that.
	 */
	private void setRequestProperty(){
		if(property != null) {
			Set<String> keys = property.keySet();
			for(String key:keys) {
				String value = property.get(key);
				if(value != null) {
					httpConnection.setRequestProperty(key, value);
				}
			}
		}
	}
	/**post parameters Map <"name","value">**/
	public HashMap<String, String> getParams() {
		return params;
	}
	/**post parameters Map <"name","value">**/
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}
	/**list of post parameters Maps <"name","value">**/
	public ArrayList<HashMap<String, String>> getParamsList() {
		return paramsList;
	}
	/**list of post parameters Maps <"name","value">**/
	public void setParamsList(ArrayList<HashMap<String, String>> paramsList) {
		this.paramsList = paramsList;
	}
	/**
	 * post parameters from data
	 * @param params
	 * @return
	 */
	public static String paramsBuilder(HashMap<String, String> params){
		StringBuilder sb = new StringBuilder("");
		if(params != null) {
			Set<String> keys = params.keySet();
			int counter = 0;
			for(String key:keys){
				String value = params.get(key);
				sb.append(key).append("=").append((value==null)?"":value);
				if(++counter < keys.size()) sb.append("&");
			}
		}
		return sb.toString();
	}
	
	/**
	 * post parameters from data
	 * @param paramsList
	 * @return
	 */
	public static String paramsBuilder(ArrayList<HashMap<String, String>> paramsList){
		// Joins each map's string with "&"; an empty map still adds a separator, e.g. [{a=1},{}]
		// gives "a=1&".
		StringBuilder sb = new StringBuilder("");
		if(paramsList != null) {
			for(int i=0, l=paramsList.size();i<l;i++){
				sb.append(paramsBuilder(paramsList.get(i)));
				if(i<l-1) sb.append("&");
			}
		}
		return sb.toString();
	}
	
	/**
	 * post parameters from params, or from paramsList when params is null
	 * @return
	 */
	public String paramsBuilder(){
		// params wins; paramsList is used only when params is null.
		return (params!=null)?paramsBuilder(params):paramsBuilder(paramsList);
	}
	/**
	 * the method transtrate url param string to escape string .
	 * ex)"aaaa=tatata&bbb=çççç"-> "aaa=tatata&bbb=$%^$%^"
	 * Uses the encoding set on this connection.
	 * @param args string of original
	 * @return string of escaped
	 * @exception UnsupportedEncodingException(extend to IOException)
	 */
	public String toEncodedParams(String args) throws UnsupportedEncodingException{
		return toEncodedParams(args, this.encoding);
	}
	
	/**
	 * the method transtrate url param string to escape string .
	 * ex)"aaaa=tatata&bbb=çççç"-> "aaa=tatata&bbb=$%^$%^"
	 * @param args the value is original string.
	 * @param encoding the value is set for the encoding-character set.  
	 * @return the value is escaped string.
	 * @exception UnsupportedEncodingException(extend to IOException)
	 */
	public static final String toEncodedParams(String args, String encoding) throws UnsupportedEncodingException{
		// Splits on "&" and at the first "=" and escapes each piece, e.g. "a b=c&d=e" gives
		// "a+b=c&d=e" and "k=YQ==" gives "k=YQ%3D%3D". A piece without "=" still gets one, so "x"
		// gives "x=". A null encoding falls back to the one-argument URLEncoder.encode, and a null
		// args throws NullPointerException.
		StringBuilder sb = new StringBuilder();
		String[] temp = args.split("&");
		for(int i=0, l=temp.length;i<l; i++){
			String[] param = temp[i].split("=", 2);
			for(int j=0, k=param.length;j<k; j++){
				if(encoding==null) sb.append(URLEncoder.encode(param[j]));
				else sb.append(URLEncoder.encode(param[j],encoding));
				
				if(j==0)sb.append("=");
			}
			if(i<l-1) sb.append("&");
		}
		return sb.toString();
	}
	
	/**
	 * return cache usage.
	 * @return the value is cache useage.
	 */
	public boolean isUseCache(){
		return this.useCache;
	}
	
	/**
	 * set cache usage.
	 * @param useCache the value is cache useage.
	 */
	public void setUseCache(boolean useCache){
		this.useCache = useCache;
	}
	
	/**
	 * Default Consturctor
	 */
	public GSConnection(){super();}
	
	/**
	 * Set requestUrl
	 * @param requestUrl
	 */
	public GSConnection(String requestUrl){
		super();
		this.requestUrl = requestUrl;
	}
	
	/**
	 * open connection.<br>
	 * ex)
	 * <code>{@code
	 * GSConnection client = new GSConnection("http://www.host.example");
	 * client.open();
	 * InputStream is = client.getInputStream();
	 * //http test
	 * 
	 * client.clear();	// remove old data 
	 * 
	 * client.setRequestMethod(GSConnection.POST);
	 * client.setRequestUrl("https://www.host.example");
	 * client.open();
	 * Element result = client.getElement();
	 * //https test
	 * 
	 * ...
	 * 	
	 * client.close(); //close.
	 * 
	 * 			}
	 * </code>
	 * @throws NullPointerException no request url set 
	 * @throws IOException communication error 
	 * @throws SocketTimeoutException  
	 * @throws Exception other exception
	 */
	public void open() throws SocketTimeoutException, NullPointerException, IOException,Exception {
		// A null requestUrl throws NullPointerException here, as the throws clause documents.
		StringBuilder requestUrlBuilder = new StringBuilder(requestUrl);
		
		URL url = new URL(requestUrlBuilder.toString());
		// a connection left by the last open() is closed first
		close();
		httpConnection = (HttpURLConnection) url.openConnection();

		// Zero or negative limitTime falls back to LIMIT_TIME for both timeouts.
		httpConnection.setConnectTimeout((limitTime>0)?limitTime:LIMIT_TIME);
		httpConnection.setReadTimeout((limitTime>0)?limitTime:LIMIT_TIME);
		// Output only for a body: with it on, the platform sends a GET as a POST.
		httpConnection.setDoOutput(params != null || paramsList!=null);
		httpConnection.setDoInput(true);
		httpConnection.setUseCaches(useCache);
		
		//set body
		httpConnection.setRequestMethod((requestMethod==null)?GET:requestMethod);
		
		// This is set before the custom headers, so a Content-Type entry in property replaces it.
		if(isFromType()){
			httpConnection.setRequestProperty (
			          "Content-Type", "application/x-www-form-urlencoded");
		}
		//set additional property
		setRequestProperty();
		//post set params
		if(params != null || paramsList!=null){
			// getOutputStream connects implicitly, so method and headers must already be set. The
			// body is sent only when params or paramsList is set, and the writer stays open until
			// close().
			osw = new OutputStreamWriter(httpConnection.getOutputStream());
			osw.write( toEncodedParams(paramsBuilder()));
			osw.flush();
		}
		//connect
		httpConnection.connect();
		//get responseCode
		this.responseCode = httpConnection.getResponseCode();

		// no valid response code: retry once
		if(responseCode==-1 && !retrying){
			retrying = true;
			try {
				open();
			} finally {
				retrying = false;
			}
		}
	}

	/**
	 * Captured once when the class loads, so a later change of the default verifier does not
	 * affect VERIFY_WITH_PLATFORM.
	 */
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	// checks the host name with the platform's default host name verifier
	final static HostnameVerifier VERIFY_WITH_PLATFORM = new HostnameVerifier() {
	    @Override
		public boolean verify(String hostname, SSLSession session) {
	        return PLATFORM_VERIFIER.verify(hostname, session);
	    }
	};
	
	/**
	 * Close connetion.
	 * Closes the streams and disconnects the current HttpConnection.
	 * @throws	IOException can't access. 
	 */
	public void close() throws IOException{
		// Closes writer, then input, then disconnects. Each field is nulled, so calling close()
		// twice is harmless.
		if(osw != null){
			osw.close();
			osw = null;
		}
		if(in != null) {
			in.close();
			in = null;
		}
		if(httpConnection != null) {
			httpConnection.disconnect();
			httpConnection = null;
		}
	}
	/**
	 * Clear connector spec settings.
	 */ 
	public void clear() {
		// paramsList, useCache, formType and the last responseCode are kept, so open() still sends
		// paramsList when params is null.
		requestMethod = null;
		requestUrl = null;
		property =null;
		params = null;
		encoding = null;
		limitTime = 0;
		bufferSize = 0;
	}
	/**
	 * Return responseCode.
	 * @return the value is responseCode of last http-connection. 
	 */
	public int getResponseCode(){
		return responseCode;
	}
	/**get limit time of connection**/
	public int getLimitTime() {
		return limitTime;
	}
	/**set limit time of connection**/
	public void setLimitTime(int limitTime) {
		this.limitTime = limitTime;
	}
	
	/**get limit size of buffer**/
	public int getBufferSize() {
		return bufferSize;
	}
	/**set limit size of buffer**/
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	
	/**
	 * return InputStream when responseCode is 200
	 * @return InputStream
	 * @exception IOException
	 */
	public InputStream getInputStream() throws SocketTimeoutException, NullPointerException, IOException,Exception 
	{
		// Any code other than 200, even another 2xx, yields null. The stream is stored in the in
		// field so that close() can close it.
		this.in = null;
		if(responseCode == HttpURLConnection.HTTP_OK) {
			this.in = httpConnection.getInputStream();
		}
		return this.in;
	}
	
	/**
	 * return Document data from InputStream
	 * @return Element data from HTTRequest Response.
	 * @exception IOException
	 * @exception SAXException
	 * @exception ParserConfigurationException
	 */
	public Element getElement() throws SocketTimeoutException, NullPointerException, ParserConfigurationException, SAXException, IOException,Exception {
		in = getInputStream();
		BufferedInputStream buffer = new BufferedInputStream(in, (bufferSize>0)?bufferSize:BUFFER_SIZE);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off external entity loading. A parser without these features throws, and that
			// exception is ignored, so parsing continues with its defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document dom = builder.parse(buffer);
		Element el = dom.getDocumentElement();
		buffer.close();
		return el;
	}
	
	/**
	 * binary Stream to String
	 * @return String data from Inputstream
	 * @exception IOException
	 */
	public String getString() throws SocketTimeoutException, NullPointerException, IOException,Exception
	{
		String line;
		StringBuilder sb = new StringBuilder();
		in = getInputStream();
		// Always decoded as UTF-8, whatever the encoding field holds. readLine drops line breaks,
		// so "a\nb" comes back as "ab".
		InputStreamReader isr = new InputStreamReader(in, "UTF-8");
		BufferedReader buffer = new BufferedReader(isr, (bufferSize>0)?bufferSize:BUFFER_SIZE);
		while ((line = buffer.readLine()) != null) {
			sb.append(line);
		}
		buffer.close();
		isr.close();
		return sb.toString();
	}
	
	/**
	 * binary Stream to Bitmap
	 * @return Bitmap data from Inputstream
	 * @exception IOException
	 */
	public Bitmap getBitmap() throws SocketTimeoutException, NullPointerException, IOException, Exception{
		Bitmap bitmap;
		in = getInputStream();
		BufferedInputStream buffer = new BufferedInputStream(in, (bufferSize>0)?bufferSize:BUFFER_SIZE);
		// decodeStream returns null when the data cannot be decoded as an image.
		bitmap = BitmapFactory.decodeStream(buffer);
		buffer.close();
		return bitmap;
	}
	
	/**
	 * binary Stream to Drawable
	 * @return Drawable data from Inputstream
	 * @exception IOException
	 */
	public Drawable getDrawable() throws SocketTimeoutException, NullPointerException, IOException, Exception{
		Drawable drawable;
		in = getInputStream();
		BufferedInputStream buffer 
			= new BufferedInputStream(in, (bufferSize>0)?bufferSize:BUFFER_SIZE);
		// "src" is only the source name handed to createFromStream.
		drawable = Drawable.createFromStream(buffer, "src");
		buffer.close();
		return drawable;
	}
}
