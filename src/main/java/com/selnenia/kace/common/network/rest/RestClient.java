/*
 * Wraps HttpURLConnection to send JSON GET, POST, PUT and DELETE requests, download attachments
 * into the app cache and set up multipart uploads. Each request method opens its connection
 * through getConnection, writes any JSON body, reads the status through getResponseCode, reads the
 * body through getResponse, parses it in convertJsonResponse (DELETE skips this step) and
 * disconnects in a finally block. A 401 status becomes an AuthenticationException that reaches the
 * caller. IOException and CertificateException go to hooks that do nothing by default, so the
 * method then returns whatever response it holds, often null. Requests made before initialize
 * carry no cookies from the shared cookie manager and no credentials from the default
 * authenticator, because both are installed process-wide there.
 */
package com.selnenia.kace.common.network.rest;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.MultiFormDataUtility;
import com.selnenia.kace.common.task.TaskControl;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Subclasses can override getConnection, validateSession and the two exception hooks; every
 * request method reaches them through virtual calls.
 */
public class RestClient {
    /**
     * Set by the three-argument initialize; there the user name and password fields decide whether
     * an authenticator is installed.
     */
    protected String mHostName = null;
    protected String mUserName = null;
    protected String mPassword = null;
    /**
     * Shared by every RestClient and created by the first initialize call. It is also registered
     * as the JVM default CookieHandler, so session cookies from any instance are sent with every
     * HttpURLConnection request in the process.
     */
    private static CookieManager s_CookieManager = null;
    
    /**
     * Message of the IOException that getRaw raises when the download would not fit in free disk
     * space; an overriding HandleIOException can compare the exception message with this constant
     * to tell that case apart.
     */
    final static public String ERROR_ATTACHMENT_TOO_LARGE = "NOT_ENOUGH_DISK_SPACE";
    
    public RestClient() {
    }
    
    /**
     * Installs the cookie manager only once; later calls find the static field non-null and keep
     * the existing manager and its cookies.
     */
    public void initialize() {
        try {
            
            // Create a COOKIE manager for session tracking, shared by all instances
            if (s_CookieManager == null) {
                s_CookieManager = new CookieManager();  
                CookieHandler.setDefault( s_CookieManager );
            }
            
        } catch (Exception ex) {
            LogUnexpectedException("initialize()", ex);
        }
    }
    
    /**
     * Stores the connection details and, only when both credentials are non-null, replaces the
     * process-wide default Authenticator. The most recent such call therefore decides which
     * credentials every HttpURLConnection answers a challenge with. With either credential null,
     * any authenticator installed earlier stays active.
     */
    public void initialize(String hostName, String userName, String password) {
        try {
            mHostName = hostName;
            mUserName = userName;
            mPassword = password;
            
            // Supply the credentials when HttpURLConnection asks for them
            if ((mUserName != null && mPassword != null)) {
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication()
                    {
                        // Returns the method parameters captured by the anonymous class, not the
                        // fields, so later changes to mUserName or mPassword do not change these
                        // credentials.
                        return new PasswordAuthentication(userName , password.toCharArray());
                    }
                });
            } 

            // Create a COOKIE manager for session tracking
            initialize();
        } catch (Exception ex) {
            LogUnexpectedException("initialize(...)", ex);
        }
    }

    /**
     * Writes the failure to both DebugLog and the Android log under the method name; callers use
     * it for exceptions they swallow, so the log is the only record of those errors.
     */
    protected void LogUnexpectedException(String method, Exception ex) {
        DebugLog.e(method + " UNEXPECTED EXCEPTION: ", ex);
        Log.e(method, " UNEXPECTED EXCEPTION: ", ex);
    }
    
    /**
     * A malformed URI is logged and yields null rather than an exception.
     */
    public URL getURL(Uri uri, Integer timeout) {
        
        URL url = null;
        try {
            url = new URL(uri.toString());
            
        } catch(Exception ex) {
            LogUnexpectedException("getBasicConnection()", ex);
        }
        return url;
    }

    /**
     * Sets JSON content-type and accept headers and the device's default language as
     * accept-language. A null timeout keeps HttpURLConnection's defaults; otherwise the same value
     * in milliseconds limits both connecting and reading. IOExceptions, including SSLException,
     * are logged and rethrown; any other exception is logged and swallowed, leaving the result
     * null.
     */
    protected HttpURLConnection getBasicConnection(Uri uri, String method, Integer timeout) throws IOException, CertificateException {
        
        HttpURLConnection con = null;
        
        try {
            // If getURL returned null, openConnection throws a NullPointerException that the
            // generic handler below catches, so a null connection comes back; this is why most
            // request methods test the connection for null.
            con = (HttpURLConnection)(getURL(uri, timeout)).openConnection();
            con.setRequestMethod(method);
            con.setRequestProperty("Content-type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("accept-language", Locale.getDefault().getLanguage());

            if (timeout != null) {
                con.setReadTimeout(timeout);
                con.setConnectTimeout(timeout);
            }
            
            DebugLog.d("getBasicConnection() " + con.getRequestMethod() + " : " + con.getURL().toString());

        } catch (IOException ex) {
            if (ex instanceof SSLException) {
                DebugLog.e("getBasicConnection() SSLException: ", ex);
            } else {
                DebugLog.e("getBasicConnection() IOException: ", ex);
            }
            throw ex;
        } catch (Exception ex) {
            LogUnexpectedException("getBasicConnection()", ex);
        }
        return con;
    }
    /**
     * Every request method opens its connection through this method, so an override here changes
     * the connection for all of them; by default it is exactly getBasicConnection.
     */
    public HttpURLConnection getConnection(Uri uri, String method, Integer timeout) throws IOException, CertificateException {
        return getBasicConnection(uri, method, timeout);
    }
    
    /**
     * Reads the status line into a new RestResponse and, when validateSession is true, turns a 401
     * into an AuthenticationException. IOException and AuthenticationException are logged and
     * rethrown. Any other exception is logged and swallowed, so the returned value can be null.
     */
    protected RestResponse getResponseCode(HttpURLConnection con, boolean validateSession) throws IOException, AuthenticationException {

        RestResponse restResponse = null;
        try {
            restResponse = new RestResponse(con);
            
            try {
            	// getResponseCode connects and sends the request if that has not happened yet, so
            	// for a GET this is where the request actually goes out.
            	restResponse.httpResponseCode = con.getResponseCode();
            	restResponse.httpResponseMessage = con.getResponseMessage();
			} catch (IOException firstEx) {
				try {
					// Retry once before giving up
					restResponse.httpResponseCode = con.getResponseCode();
					restResponse.httpResponseMessage = con.getResponseMessage();
				} catch (IOException ex) {
					try {
						// On API level 15 and below, a login request whose second attempt fails
						// with the 'authentication challenge is null' message is recorded as
						// status 401. The validateSession step then reports an expired session
						// instead of an I/O error. Any other second failure is rethrown.
						if (!(Build.VERSION.SDK_INT > 15) && ex.getMessage()!= null && ex.getMessage().contains("authentication challenge is null") && con.getURL().toString().contains("/api/login"))
							restResponse.httpResponseCode = 401;
						else {
							throw ex;
						}
					} catch (IOException exception) {
						throw exception;
					}
				}
			}

            if (validateSession) {
                validateSession(restResponse);
            }
            
        } catch(IOException ex) {
            DebugLog.e("getResponse() IOException: ", ex);
            throw ex;
        } catch(AuthenticationException ex) {
            DebugLog.e("getResponse() AuthenticationException: ", ex);
            throw ex;
        } catch(Exception ex) {
            LogUnexpectedException("getResponse()", ex);
        }
        
        return restResponse;
    }
    
    /**
     * Gets the status through getResponseCode, then reads the body as text from the input stream
     * or the error stream. The error stream can be null when there is no body to read, and the
     * text then stays as it was.
     */
    protected RestResponse getResponse(HttpURLConnection con, boolean validateSession) throws IOException, AuthenticationException {

        RestResponse restResponse = null;
        try {
        	restResponse = getResponseCode(con, validateSession);
            
            InputStream is;
            
            // Only status 200 reads the input stream; every other status, other 2xx codes
            // included, takes the error-stream branch. A null result from getResponseCode makes
            // this line throw a NullPointerException, which the last catch logs before null is
            // returned.
            if (restResponse.httpResponseCode == HttpURLConnection.HTTP_OK)  {

                is = con.getInputStream();
                
                restResponse.response = readStream(is);

                is.close();
                
            } else {
                
                // The error stream is read only while the response text is still empty, so text
                // already held by the RestResponse is kept.
                if (restResponse.response.isEmpty()) {
                    is = con.getErrorStream();
                    
                    if (is != null) {
                    
                        restResponse.response = readStream(is);

                        is.close();
                    }
                }
            }
            
        } catch(IOException ex) {
            DebugLog.e("getResponse() IOException: ", ex);
            throw ex;
        } catch(AuthenticationException ex) {
            DebugLog.e("getResponse() AuthenticationException: ", ex);
            throw ex;
        } catch(Exception ex) {
            LogUnexpectedException("getResponse()", ex);
        }
        
        return restResponse;
    }

    /**
     * Parses the body first as a JSON object and, if that fails, as a JSON array, storing the
     * result in json or jsonArray. Example: a body of [1,2] fails the object parse because it does
     * not start with a brace, then succeeds as a two-element array. If both parses fail, the error
     * is only logged, so callers cannot assume either field was set.
     */
    protected void convertJsonResponse(RestResponse restResponse, String method, String url) {
        String type = method + " " + url;

        String jsonResponse = restResponse.getResponse();
        JSONTokener jTokener = null;
        
        try {

            jTokener = new JSONTokener(jsonResponse);
            restResponse.json = new JSONObject(jTokener);

            DebugLog.v( "convertJsonResponse: " + type + " = " + "JSONObject " + restResponse.json.toString(4));
            
        } catch(JSONException ex1) {
            try {
                // A new tokener is needed because the failed object parse has already moved the
                // first one past part of the text.
                jTokener = new JSONTokener(jsonResponse);
                restResponse.jsonArray = new JSONArray(jTokener);
                
                DebugLog.v( "convertJsonResponse: " + type + " = " + "JSONArray " + restResponse.jsonArray.toString(4));
                
            } catch(JSONException ex2) {
                DebugLog.e( "convertJsonResponse: " + type + " = " + jsonResponse, ex2);
            }
            
        } catch(Exception ex) {
            LogUnexpectedException("convertJsonResponse " + type + " = " + jsonResponse, ex);
        }
    }
    
    /**
     * Treats status 401 as an expired session and throws an AuthenticationException carrying the
     * server's status message; every other status passes without effect.
     */
    protected void validateSession(RestResponse response) throws AuthenticationException, IOException {
        try {
            if (response.getHttpResponseCode() == 401) {
                throw new AuthenticationException("Session expired: " + response.getHttpResponseMessage());
            }
        } catch(IOException ex) {
            DebugLog.e("validateSession() IOException: ", ex);
            throw ex;
        } catch(AuthenticationException ex) {
            DebugLog.e("validateSession() AuthenticationException: ", ex);
            throw ex;
        } catch(Exception ex) {
            LogUnexpectedException("validateSession()", ex);
        }
    }

//  ### Hooks for subclasses: the default implementations ignore the exception

    protected void HandleIOException(IOException ex) throws IOException, RestClientException {
    }
    /**
     * These hooks do nothing by default, so a request method that catches one of these exceptions
     * returns the response it holds at that point, usually null, instead of failing. An override
     * can throw the exception again or throw a RestClientException, and that exception then leaves
     * the public request method.
     */
    protected void HandleCertificateException(CertificateException ex) throws CertificateException, RestClientException {
    }

    /**
     * Passes the cache directory, the text KMobile, the extension (null when no extension was
     * found) and taskControl to Utilities.readFile, and returns its file.
     */
    public File readFile(InputStream is, String extension, TaskControl taskControl) {
        
        return Utilities.readFile(K1MobileApplication.getAppContext().getCacheDir(), "KMobile", extension, is, taskControl);
    }
    
    
    /**
     * Reads the whole stream as text, line by line, ending each line with one newline, so CRLF
     * endings are normalised. Example: the bytes a, CR, LF, b produce a\nb\n, and an empty stream
     * produces an empty string. The reader uses the platform default charset, and on a read error
     * the text gathered so far is returned. Closing the BufferedReader in finally also closes the
     * stream passed in.
     */
    public String readStream(InputStream is) {

    	StringBuilder sb = new StringBuilder();
		BufferedReader rd = null;
		String lineString;

		try {

			rd = new BufferedReader(new InputStreamReader(is));
			lineString = rd.readLine();
			
			while (lineString != null) {
				sb.append(lineString);
				sb.append('\n');
				lineString = rd.readLine();
			}

		} catch (IOException ex) {
			DebugLog.e("readStream() IOException: ", ex);
		} catch(Exception ex) {
            LogUnexpectedException("readStream()", ex);
        } finally {
			Utilities.safeClose(rd);
		}

		return sb.toString();
	}
   
//  ********************************************************************************************************
//  ### HTTP GET Support Methods ###
//  ********************************************************************************************************

	public RestResponse get(Uri uri)  throws IOException, AuthenticationException, CertificateException, RestClientException {
	    // A null timeout keeps HttpURLConnection's default timeouts.
	    return get(uri, null);
	}
	
    /**
     * Sends a GET, validates the session, reads the body and parses it as JSON. If an IOException
     * or CertificateException goes to its hook and the hook does not throw, the method returns the
     * response variable, which is still null when the failure came from getConnection or
     * getResponse.
     */
    public RestResponse get(Uri uri, Integer timeout)  throws IOException, AuthenticationException, CertificateException, RestClientException {
        
        HttpURLConnection con = null;
        RestResponse response = null;
        
        try {
            
             DebugLog.v("get:uri => " + uri);

            con = getConnection(uri, "GET", timeout);

            if (con != null) {

                // The inner try/finally makes disconnect run even when getResponse throws, before
                // the outer handlers see the exception.
                try {
                    
                    // Execute the HTTP GET and process the response
                    response = getResponse( con, true );

                    // Convert to JSON
                    convertJsonResponse( response, con.getRequestMethod(), con.getURL().toString());
                    
                } finally {
                    
                    // Release the connection.
                    con.disconnect();
                }
            }            
        } catch(IOException ex) {
            DebugLog.e("get() IOException: ", ex);
            HandleIOException(ex);
        } catch(AuthenticationException ex) {
            DebugLog.e("get() AuthenticationException: ", ex);
            throw ex;
        } catch(CertificateException ex) {
            DebugLog.e("get() CertificateException: ", ex);
            HandleCertificateException(ex);
        } catch(Exception ex) {
            LogUnexpectedException("get()", ex);
        }

        return response;
    }
    
    /**
     * Same as {@link #get(Uri, Integer)}, but the connection follows HTTP redirects.
     */
    public RestResponse getFollowingRedirects(Uri uri, Integer timeout)
			throws IOException, AuthenticationException, CertificateException,
			RestClientException {
		HttpURLConnection con = null;
		RestResponse response = null;
		try {
			DebugLog.v("get:uri => " + uri);
			con = getConnection(uri, "GET", timeout);
			if (con != null) {
				// The flag is set before getResponse makes the connection send the request,
				// because HttpURLConnection reads it at that point.
				con.setInstanceFollowRedirects(true);
				try {
					// Execute the HTTP GET and process the response
					response = getResponse(con, true);
					// Convert to JSON
					convertJsonResponse(response, con.getRequestMethod(), con
							.getURL().toString());
				} finally {
					// Release the connection.
					con.disconnect();
				}
			}
		} catch (IOException ex) {
			DebugLog.e("get() IOException: ", ex);
			HandleIOException(ex);
		} catch (AuthenticationException ex) {
			DebugLog.e("get() AuthenticationException: ", ex);
			throw ex;
		} catch (CertificateException ex) {
			DebugLog.e("get() CertificateException: ", ex);
			HandleCertificateException(ex);
		} catch (Exception ex) {
			LogUnexpectedException("get()", ex);
		}
		return response;
	}
    
    /**
     * Downloads with no TaskControl and the default timeouts.
     */
    public RestResponse getRaw(Uri uri) throws IOException, AuthenticationException, CertificateException, RestClientException {
        return getRaw(uri, null, null);
    }
    
    public RestResponse getRaw(Uri uri, TaskControl taskControl) throws IOException, AuthenticationException, CertificateException, RestClientException {
        return getRaw(uri, taskControl, null);
    }
    
    /**
     * Saves the response body to a cache file instead of reading it as text. The file type comes
     * from Content-Type, the size from Content-Length and the name from Content-Disposition. The
     * method checks free space, streams the body through readFile and records the local path.
     * Unlike the text methods, any failure except AuthenticationException leaves the result null.
     */
    public RestResponse getRaw(Uri uri, TaskControl taskControl, Integer timeout)  throws  IOException, AuthenticationException, CertificateException, RestClientException {

        HttpURLConnection con = null;
        RestResponse response = null;

        try {
            
             DebugLog.v("getRaw:uri => " + uri);

            con = getConnection(uri, "GET", timeout);

            if (con != null) {
            
                String extension = null;
                
                InputStream is = null;

                try {
                    
                    // Only the status is read here, because the body is streamed to a file below;
                    // a 401 throws before any header is examined.
                    response = getResponseCode( con, true );

                    String responseDisposition = con.getHeaderField("Content-Disposition");
                    String responseLength = con.getHeaderField("Content-Length");
                    String contentTypeHeader = con.getHeaderField("Content-Type");
                    
                    if (responseDisposition == null) {
                        responseDisposition = "";
                    }
                    
                    // A missing Content-Length counts as zero bytes, so the disk-space check below
                    // then compares the free space against zero.
                    if (responseLength == null) {
                        responseLength = "0";
                    }
                    
                    if (contentTypeHeader == null) {
                    	contentTypeHeader = "";
                    }
                    
                    response.fileType = contentTypeHeader;
                    // A Content-Length that is not a number throws NumberFormatException, which
                    // the final catch turns into a null result.
                    response.fileSize = Long.parseLong(responseLength);
                    response.remoteFileName = "";
                    response.localFilePath = "";

                    // For a header attachment; filename="C:\docs\report.pdf", the text after
                    // filename=" is C:\docs\report.pdf followed by a quote. Cutting at the last
                    // quote gives C:\docs\report.pdf, and keeping what follows the last backslash
                    // gives report.pdf.
                    int parseStartIndex = responseDisposition.indexOf("filename=\"");
                    
                    if (parseStartIndex != -1) {

                        responseDisposition = responseDisposition.substring(parseStartIndex + "filename=\"".length());
                        
                        int parseEndIndex = responseDisposition.lastIndexOf("\"");
                        
                        if (parseEndIndex != -1) {

                            responseDisposition = responseDisposition.substring(0, parseEndIndex);
                            
                            parseStartIndex = responseDisposition.lastIndexOf("\\");
                            
                            if (parseStartIndex != -1) {

                                responseDisposition = responseDisposition.substring(parseStartIndex + 1);
                            }
                            
                            response.remoteFileName = responseDisposition;
                        }
                    }
                    
                    // The extension keeps its leading dot, so report.pdf gives .pdf; a name with
                    // no dot, or an empty name, leaves it null.
                    int filenameStartIndex = response.remoteFileName.lastIndexOf('.');
                    if (filenameStartIndex != -1) {
                    	extension = response.remoteFileName.substring(filenameStartIndex);
                    }

                    // Verify we have enough space
                    long freeSpaceMb = Utilities.getFreeDiskSpace();
                    // Integer division drops any part of the size below one BYTES_TO_MEGABYTES
                    // unit before the comparison with free space, so only whole units count
                    // against it.
                    boolean enoughSpace = (freeSpaceMb - (response.fileSize / Utilities.BYTES_TO_MEGABYTES)) >= 0;
                    if(!enoughSpace){
                    	// This IOException is caught by this method's own handler, so it reaches
                    	// HandleIOException like a network error and, unless the hook throws, the
                    	// method returns null.
                    	throw new IOException(ERROR_ATTACHMENT_TOO_LARGE);
                    }
                    
                    // Read the binary response
                    is = con.getInputStream();
                    
                    // If readFile returns null, the response is still returned with localFilePath
                    // left empty.
                    File localFile = readFile(is, extension, taskControl);
                    
                    if (localFile != null) {
                        
                        response.localFilePath = localFile.getAbsolutePath();
                        
                        // When the header gave no name, the name of the cache file is used as the
                        // remote name.
                        if (response.remoteFileName.isEmpty()) {
                            response.remoteFileName = localFile.getName();
                        }
                    }
                   
                } finally {
                    
                    // Closes the body stream before disconnecting; is stays null if the failure
                    // came earlier.
                    Utilities.safeClose(is);
                    
                    // Release the connection.
                    con.disconnect();
                }
            }
        } catch(IOException ex) {
            // Discards the partly filled response, so after an I/O failure the caller gets null
            // unless the hook throws.
            response = null;
            DebugLog.e("getRaw() IOException: ", ex);
            HandleIOException(ex);
        } catch(AuthenticationException ex) {
            DebugLog.e("getRaw() AuthenticationException: ", ex);
            throw ex;
        } catch(CertificateException ex) {
            response = null;
            DebugLog.e("getRaw() CertificateException: ", ex);
            HandleCertificateException(ex);
        } catch(Exception ex) {
            response = null;
            LogUnexpectedException("getRaw()", ex);
        }

        return response;
    }


//  ********************************************************************************************************
//  ### HTTP POST Support Methods ###
//  ********************************************************************************************************

    public RestResponse post(Uri uri, JSONObject obj) throws IOException, AuthenticationException, CertificateException, RestClientException {
        return post(uri, obj, null);
    }
    
    /**
     * Opens a POST connection and returns a MultiFormDataUtility bound to it with UTF-8; no
     * response is read here. The connection stays open until getReponse on the returned object
     * connects, reads and parses the reply, and disconnects in its finally block. An exception
     * while opening goes to a hook or the log and leaves the result null.
     */
    public MultiFormDataInterface postMultiformData(Uri uri) throws IOException, AuthenticationException, CertificateException, RestClientException{
    	MultiFormDataInterface multiformdata = null;
    	try {
			 DebugLog.v("postMultiformData => " + uri);
            final HttpURLConnection con = getConnection(uri, "POST", null);
            multiformdata = new MultiFormDataUtility(con, "UTF-8" ) {          	
                @Override
                public RestResponse getReponse() throws AuthenticationException, IOException {
                	RestResponse restResponse = null;
                	try {
                       // connect is ignored when the connection is already open, for example after
                       // its output stream was used, so this call is harmless either way.
                       con.connect();// connect before retrieving the response
                       // Execute the HTTP POST and process the response
                       restResponse = getResponse( con, true );
                       convertJsonResponse( restResponse, con.getRequestMethod(), con.getURL().toString());
                       return restResponse;
                    } finally {
                        con.disconnect();
                    }
               }};
			
		} catch(IOException ex) {
	            DebugLog.e("postMultiformData() IOException: ", ex);
	            HandleIOException(ex);
	    } catch(CertificateException ex) {
	            DebugLog.e("postMultiformData() CertificateException: ", ex);
	            HandleCertificateException(ex);
	    } catch(Exception ex) {
	            LogUnexpectedException("postMultiformData()", ex);
	    }
    	
    	return multiformdata;
    }
    
    /**
     * Sends a POST whose body is the object's JSON text in UTF-8, or no body when obj is null,
     * then reads and parses the reply the same way get does.
     */
    public RestResponse post(Uri uri, JSONObject obj, Integer timeout) throws IOException, AuthenticationException, CertificateException, RestClientException {
        
        HttpURLConnection con = null;
        RestResponse response = null;
        
        try {
            
             DebugLog.v("post:uri => " + uri + " obj=>" + (obj==null?"null":"not-null"));

             con = getConnection(uri, "POST", timeout);

            if (con != null) {
                
                // Add JSON payload if defined
                OutputStream os = null;

                try {

                    // Output is enabled even without a body; both flags have to be set before
                    // connect or getOutputStream opens the connection.
                    con.setDoOutput(true);
                    con.setDoInput(true);

                    if (obj != null) {
                        
                        os = con.getOutputStream();
                        
                        if (os != null) {

                            os.write(obj.toString().getBytes("UTF-8"));

                            os.flush();

                            // The stream is closed and set to null right after writing, so the
                            // safeClose in finally has nothing left to close.
                            os.close();

                            os = null;
                        }
                    }
                    
                    // This connect is ignored when getOutputStream has already opened the
                    // connection; it only takes effect for a request without a body.
                    con.connect();

                    // Execute the HTTP POST and process the response
                    response = getResponse( con, true );

                    // Convert to JSON
                    convertJsonResponse( response, con.getRequestMethod(), con.getURL().toString());

                } finally {
                    
                    Utilities.safeClose(os);
        
                    // Release the connection.
                    con.disconnect();
                }
            }            
        } catch(IOException ex) {
            DebugLog.e("post() IOException: ", ex);
            HandleIOException(ex);
        } catch(AuthenticationException ex) {
            DebugLog.e("post() AuthenticationException: ", ex);
            throw ex;
        } catch(CertificateException ex) {
            DebugLog.e("post() CertificateException: ", ex);
            HandleCertificateException(ex);
        } catch(Exception ex) {
            LogUnexpectedException("post()", ex);
        }

        return response;
    }

//  ********************************************************************************************************
//  ### HTTP PUT Support Methods ###
//  ********************************************************************************************************
    
    public RestResponse put(Uri uri, JSONObject obj)  throws IOException, AuthenticationException, CertificateException, RestClientException {
        return put(uri, obj, null);
    }
    
    /**
     * Follows the same flow as post with method PUT, except that a null connection returns null at
     * once and the body stream stays open until the finally block closes it.
     */
    public RestResponse put(Uri uri, JSONObject obj, Integer timeout)  throws IOException, AuthenticationException, CertificateException, RestClientException {
        
        HttpURLConnection con = null;
        
        RestResponse response = null;
        
        try {
            
             DebugLog.v("put:uri => " + uri);

            con = getConnection(uri, "PUT", timeout);

            if (con == null) {
                return null;
            }
            
            // Add JSON payload if defined
            OutputStream os = null;

            try {

                con.setDoOutput(true);
                con.setDoInput(true);

                if (obj != null) {

                    os = con.getOutputStream();
                    
                    if (os != null) {
                    
                        os.write(obj.toString().getBytes("UTF-8"));

                        os.flush();
                    }
                }
                
                con.connect();
                
                // Execute the HTTP PUT and process the response
                response = getResponse( con, true );

                // Convert to JSON
                convertJsonResponse( response, con.getRequestMethod(), con.getURL().toString());

            } finally {

                // Closes the body stream opened above; os is null when obj was null.
                Utilities.safeClose(os);

                // Release the connection.
                con.disconnect();
            }
            
        } catch(IOException ex) {
            DebugLog.e("put() IOException: ", ex);
            HandleIOException(ex);
        } catch(AuthenticationException ex) {
            DebugLog.e("put() AuthenticationException: ", ex);
            throw ex;
        } catch(CertificateException ex) {
            DebugLog.e("put() CertificateException: ", ex);
            HandleCertificateException(ex);
        } catch(Exception ex) {
            LogUnexpectedException("put()", ex);
        }
        return response;
    }

//  ********************************************************************************************************
//  ### HTTP DELETE Support Methods ###
//  ********************************************************************************************************
    
    public RestResponse delete(Uri uri)  throws IOException, AuthenticationException, CertificateException, RestClientException  {
        return delete(uri, null);
    }
    
    /**
     * Sends a DELETE with no body, checks for a 401 and reads the reply text, but skips the JSON
     * parse the other request methods perform.
     */
    public RestResponse delete(Uri uri, Integer timeout)  throws IOException, AuthenticationException, CertificateException, RestClientException  {
        
        DebugLog.v("delete:uri => " + uri);

        HttpURLConnection con = null;
        RestResponse response = null;
        
        try {

            con = getConnection(uri, "DELETE", timeout);

            if (con != null) {
                try {
                    // DELETE sends no body, so output stays disabled before connecting.
                    con.setDoOutput(false);
                    con.connect();
                    
                    // Execute the HTTP DELETE and process the response
                    response = getResponse( con, true );

                } finally {
                    // Release the connection.
                    con.disconnect();
                }
            }            
        } catch(IOException ex) {
            DebugLog.e("delete() IOException: ", ex);
            HandleIOException(ex);
        } catch(AuthenticationException ex) {
            DebugLog.e("delete() AuthenticationException: ", ex);
            throw ex;
        } catch(CertificateException ex) {
            DebugLog.e("delete() CertificateException: ", ex);
            HandleCertificateException(ex);
        } catch(Exception ex) {
            LogUnexpectedException("delete()", ex);
        }
        return response;
    }
}
