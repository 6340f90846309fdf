/*
 * Turns each appliance operation into a SpiceTask. The factory method captures its arguments,
 * getSpiceKey folds them into a cache key, and loadData later builds the URI and sends it through
 * the shared login client. A 200 reply with the expected JSON shape is mapped to domain objects
 * through JSONConverter or the domain classes' own parsers; otherwise a SpiceException carries the
 * composeErrorMessage text. The unauthenticated probe getServerInformation comes first, then login
 * or loginLegacy stores SessionInformation in K1MobileApplication and the CSRF token on the login
 * client. Later tasks read the stored restApiVersion to choose between legacy query parameters and
 * the filtering, shaping and sorting dialect, and some also read the stored user id.
 */
package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.rest.K1Client;
import com.selnenia.kace.common.network.rest.RestClient;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.network.ssl.SSLCertificate;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.AssetSummary_Paged;
import com.selnenia.kace.k1mobile.domain.AssetTypeCollection;
import com.selnenia.kace.k1mobile.domain.AssetType_Paged;
import com.selnenia.kace.k1mobile.domain.AssociatedFile_Paged;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.BarcodeScan_Paged;
import com.selnenia.kace.k1mobile.domain.DashboardInformation;
import com.selnenia.kace.k1mobile.domain.Document;
import com.selnenia.kace.k1mobile.domain.EndUserQueueStatistics;
import com.selnenia.kace.k1mobile.domain.Enumerations;
import com.selnenia.kace.k1mobile.domain.GlobalSearchInformation;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticle;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary_Paged;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseAttachment;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseStatistics;
import com.selnenia.kace.k1mobile.domain.License_Paged;
import com.selnenia.kace.k1mobile.domain.Machine;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.domain.ManagedInstall;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary_Paged;
import com.selnenia.kace.k1mobile.domain.Notification;
import com.selnenia.kace.k1mobile.domain.Notification_Paged;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.RunningProcess;
import com.selnenia.kace.k1mobile.domain.ScriptDetail;
import com.selnenia.kace.k1mobile.domain.ScriptMachine_Paged;
import com.selnenia.kace.k1mobile.domain.ScriptStatus;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.domain.ServerInformation;
import com.selnenia.kace.k1mobile.domain.Service;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.Software;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary_Paged;
import com.selnenia.kace.k1mobile.domain.StartupProgram;
import com.selnenia.kace.k1mobile.domain.TicketAttachmentSummary;
import com.selnenia.kace.k1mobile.domain.TicketComment;
import com.selnenia.kace.k1mobile.domain.TicketComment_Paged;
import com.selnenia.kace.k1mobile.domain.TicketQueue;
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged;
import com.selnenia.kace.k1mobile.domain.TicketStatistics;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.domain.TicketWork;
import com.selnenia.kace.k1mobile.domain.TicketWork_Paged;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.domain.Version;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.selnenia.kace.k1mobile.preferences.Preferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * K1000 session - makes webservice calls using the java HTTP client (K1Client).
 *
 * Calls return SpiceTasks; when a method returns control the call is usually not completed
 * and the result will only be available later through the listener.
 *
 * Abstract session that builds the REST requests for assets, barcodes, machines and tickets. Each
 * public method returns a SpiceTask whose loadData runs the request. Its getSpiceKey string names
 * the result, so two calls should share a key only when they would fetch the same data.
 *
 * Each method returns a SpiceTask whose loadData runs the request and whose getSpiceKey identifies
 * it for caching. A restApiVersion below 8 selects the older query parameters, and 8 or above uses
 * filtering, shaping and V5 sorting.
 *
 * Implements the K1000 session calls over HTTP. Each method returns a SpiceTask whose key
 * identifies the request for caching, and whose loadData performs the request and throws
 * SpiceException on any non-200 or unexpected body.
 *
 * K1000 HTTP session. Builds Spice tasks that fetch attachments, ticket queues,
 * statistics, knowledge base articles and machine details from the appliance's REST API.
 *
 * Session that uses the RestClient to do API requests against
 * raw resources (e.g. asset/assets/22) then converts the JSONObject result to
 * domain objects
 * 
 * Members suffixed with "Direct" (i.e. getAssetTypesDirect()) run the request
 * synchronously and return a domain object; they are meant to be called from
 * other tasks.
 */
public abstract class K1000SessionHTTPJ extends SessionImpl implements K1000.Session {

    /**
     * Enumerations keyed by a Long id. Within this class the map is only emptied, on a successful
     * logout, so values loaded during one session are not carried into the next.
     */
    final Map<Long, Enumerations> mEnumerations = new HashMap<Long, Enumerations>();
    /**
     * Set by login from the reply's two-factor flags. It stays false only when two-factor
     * authentication is both configured and required; every other combination sets it true.
     */
    protected boolean twoFASatisfied = false;
    /**
     * Reset to zero on each successful login, so a new session starts with no two-factor attempts
     * counted.
     */
    protected int twoFARetries = 0;

    /**
     * Hands the connection settings to SessionImpl. createLoginClient later reads them back as
     * mServer, mUser, mPassword and mTrust to initialize the shared login client.
     */
    public K1000SessionHTTPJ(boolean ssl, String server, String user, String pass, Set<SSLCertificate.Trust> trust) {
        super(ssl, server, user, pass, trust);
    }

    @Override
    public RestClient createInfoClient() {
        // The info client is a bare K1Client with no initialize call, so it carries no server,
        // credentials or trust settings.
        RestClient client = new K1Client();
        return client;
    }

    @Override
    public RestClient getInfoClient() {
        // No caching here: each call builds a fresh, uninitialized client through
        // createInfoClient.
        return createInfoClient();
    }

    @Override
    public RestClient createLoginClient() {
        // Unlike the info client, this one is initialized with the session's server, credentials
        // and trust set before it is handed out.
        K1Client client = new K1Client();
        client.initialize( mServer, mUser, mPassword, mTrust );
        return client;
    }

    /** get our pending login client, creating one if necessary. */
    @Override
    public RestClient getLoginClient() {
        // Created on first use and then reused. The csrfToken that login and loginLegacy store on
        // this object therefore stays on the client that the later tasks fetch through this
        // method.
        if( mLoginClient == null ) { mLoginClient = createLoginClient(); }
        return mLoginClient;
    }

    /** Add a convenience method for accessing session information */
    @Override
    public SessionInformation getSessionInfo() {
        // Session state lives in the application object, not in this instance, so any call that
        // reads it sees whatever the most recent login stored there.
        return K1MobileApplication.getSessionInfo();
    }

    /** Add a convenience method for setting session information */
    private void setSessionInfo(SessionInformation sessionInfo) {
        // Called only from the two login tasks, after their reply has been parsed and the server,
        // name and token fields have been filled in.
        K1MobileApplication.setSessionInfo( sessionInfo );
    }

    /**
     * Plain-HTTP probe: ssl is false and the trust set is empty, so no certificate rules apply.
     */
    public static SpiceTask<ServerInformation> getServerInformationHTTP( final String server, INetListener<ServerInformation> listener ) {
        return getServerInformation( server, false, EnumSet.noneOf( SSLCertificate.Trust.class ), listener );
    }

    /**
     * HTTPS probe that passes the caller's certificate trust choices through to the probing
     * client.
     */
    public static SpiceTask<ServerInformation> getServerInformationHTTPS( final String server, final Set<SSLCertificate.Trust> trust,
                                                                          INetListener<ServerInformation> listener ) {
        return getServerInformation( server, true, trust, listener );
    }

    /** get server information by asking for the version info. This is not
     a method behind the login cover, but is part of the login request process.
     <p/>
     A 404 or 403 from /api/version on a K1000 is reported through errorInfo rather than as a failure.
     */
    private static SpiceTask<ServerInformation> getServerInformation( final String server, final Boolean ssl,
                                                                      final Set<SSLCertificate.Trust> trust, INetListener<ServerInformation> listener ) {
        // Identifies the appliance before any login. The reply is classified from an
        // appliance-type header and the HTTP code; most outcomes are reported through
        // serverInfo.errorInfo rather than thrown, so the caller can tell "not this kind of
        // server" apart from "no mobile access".
        return new SpiceTask<ServerInformation>( ServerInformation.class, listener ) {

            @Override
            public String getSpiceKey() {
                // This key is not passed through safeSpiceKey. It pairs the server with the ssl
                // flag, so the HTTP and HTTPS probes of one host are cached apart.
                return "getServerInformation" + "&server=" + server + "&ssl=" + String.valueOf( ssl );
            }

            @Override
            protected ServerInformation loadData() throws Exception {
                // The scheme follows the ssl flag, e.g. ssl true with server "host" asks
                // buildUrlString for an https URL ending in /api/version.
                final Uri uri = Uri.parse( buildUrlString( ( ssl ? "https" : "http" ), server, "/api/version" ) );
                K1Client client = new K1Client();
                // A private client with empty user and password is used instead of the shared
                // login client, so the probe sends no credentials and leaves the session client
                // untouched.
                client.initialize( server, "", "", trust );

                // The short 5000 ms timeout keeps an unreachable host from holding up the login
                // screen for long.
                final RestResponse response = client.get( uri, 5000 );  /* wait up to 5 seconds */

                // Starts with an empty result, so errorInfo stays unset only when a 200 reply
                // includes a version.
                ServerInformation serverInfo = new ServerInformation();

                if( response != null ) {
                    // 404 is no mobile support and 403 is mobile access not enabled.
                    // in these cases we still return a valid ServerInformation object.

                    final int returnCode = response.getHttpResponseCode();

                    // the type of appliance.
                    String applianceType = response.getHeaderField( "x-dellkace-appliance" );
                    // Two header names are tried in turn; if neither is present applianceType
                    // stays null and the check below falls to NOT_K1000.
                    if( applianceType == null ) {
                        applianceType = response.getHeaderField( "x-kace-appliance" );
                    }
                    // The constant is on the left, so a null header value simply fails the
                    // case-insensitive comparison instead of throwing.
                    if( "k1000".equalsIgnoreCase( applianceType ) ) {
                        // yes, it's a K1000. next let's check the return code
                        if( returnCode == 404 ) { // 404 = No mobile support.
                            serverInfo.errorInfo = ServerInformation.ServerError.NO_MOBILE_SUPPORT;
                        } else if( returnCode == 403 ) { // 403 = no mobile access
                            serverInfo.errorInfo = ServerInformation.ServerError.MOBILE_ACCESS_NOT_ENABLED;
                        } else if( returnCode == 200 ) { // 200 = report Server Version and Name
                            // A 200 reply without JSON is treated as a failure of the task, not as
                            // an error code in the result.
                            if( response.getJson() == null ) {
                                throw new JSONException( "Required JSON response missing" );
                            }
                            if( response.getJson().has( "version" ) ) {
                                // A version field means the reply is usable, so the converter
                                // fills the remaining ServerInformation fields from the same JSON.
                                JSONConverter.jsonToDomain( response.getJson(), serverInfo );
                            } else { // no version in the reply
                                serverInfo.errorInfo = ServerInformation.ServerError.API_VERSION_NOT_SUPPORTED;
                            }
                        } else { // any other return code
                            // Any other code on an appliance-typed reply, e.g. 500 or 401, is
                            // reported the same way as a foreign server.
                            serverInfo.errorInfo = ServerInformation.ServerError.NOT_K1000;
                        }
                    } else { // this isn't a K1000
                        serverInfo.errorInfo = ServerInformation.ServerError.NOT_K1000;
                    }
                } else { // no response - it's not a K1.
                    // A null response, e.g. nothing answering, is classified as NOT_K1000 rather
                    // than failing the task.
                    serverInfo.errorInfo = ServerInformation.ServerError.NOT_K1000;
                }
                // Recorded on every path, so the caller knows which scheme produced this verdict
                // even when errorInfo is set.
                serverInfo.ssl = ssl;
                return serverInfo;
            }

        };
    }

    /**
     * Login to a server. When this call returns, the session is not logged in yet, so the caller will need to wait.
     */
    @Override
    public SpiceTask<SessionInformation> login(final String server, final String user, final String password, final String organization,
                                               final int restApiVer, INetListener<SessionInformation> listener ) {
        // Posts the credentials as JSON to /login with a 45 second timeout. On a 200 JSON reply it
        // builds SessionInformation for the given restApiVer, fills in server identity from
        // headers, publishes it to the application and resets the two-factor fields; any other
        // reply fails the task.
        return new SpiceTask<SessionInformation>( SessionInformation.class, listener ) {

            @Override
            public String getSpiceKey() {
                // All four credential values go into the key, so a retry with any value changed is
                // treated as a separate request.
                return safeSpiceKey( "login" + "&server=" + server + "&user=" + user + "&password=" + password + "&organization=" + organization );
            }

            @Override
            protected SessionInformation loadData() throws Exception {
                final JSONObject jobj = new JSONObject();
                jobj.put( "userName", user );
                jobj.put( "password", password );
                // The organization is sent only when non-empty; null or "" leaves the field out of
                // the body.
                if( organization != null && !organization.isEmpty() ) {
                    jobj.put( "organizationName", organization );
                }
                // The two-argument buildUrlString picks the scheme itself; the ssl flag stored
                // below is read back from the parsed URI.
                final Uri loginUri = Uri.parse( buildUrlString( server, "/login" ) );
                // The shared login client carries this request, so whatever it keeps from the
                // reply stays with the session's later calls.
                RestResponse response = getLoginClient().post( loginUri, jobj, 45000 );  /* 45 seconds */

                if( response.getHttpResponseCode() == 200 && response.getJson() != null ) {
                    // The caller's restApiVer is handed to the parser; later version checks
                    // throughout this class read the value it stores.
                    final SessionInformation sessionInform = SessionInformation.fromAMSLoginReply( response.getJson(), restApiVer );
                    // True only when the built URI's scheme is exactly "https".
                    sessionInform.ssl = loginUri.getScheme().contentEquals( "https" );
                    sessionInform.server = server;
                    //set default values, may be replaced with hostname / version in headers
                    sessionInform.serverName = server;
                    // Host-name headers are tried in order, the first present one wins; with
                    // neither present the server string set just above remains the display name.
                    if( response.getHeaderField( "X-DellKACE-Host" ) != null ) {
                        sessionInform.serverName = response.getHeaderField( "X-DellKACE-Host" );
                    } else if( response.getHeaderField( "X-KACE-Host" ) != null ) {
                        sessionInform.serverName = response.getHeaderField( "X-KACE-Host" );
                    }
                    // Same pattern for the version: the first of the two version headers that is
                    // present wins, otherwise serverVersion keeps whatever the parser set.
                    if( response.getHeaderField( "X-KACE-Version" ) != null ) {
                        sessionInform.serverVersion = response.getHeaderField( "X-KACE-Version" );
                    } else if( response.getHeaderField( "X-KBOX-Version" ) != null ) {
                        sessionInform.serverVersion = response.getHeaderField( "X-KBOX-Version" );
                    }
                    // The CSRF token is copied both into the session information and onto the
                    // shared login client, so later requests through that client can present it.
                    if (response.getHeaderField( "x-dell-csrf-token" ) != null) {
                        sessionInform.csrfToken = response.getHeaderField( "x-dell-csrf-token" );
                        ((K1Client)getLoginClient()).csrfToken = sessionInform.csrfToken;
                    }

                    // The session information is published before the last-server preferences are
                    // saved, and before the two-factor state is set.
                    setSessionInfo( sessionInform );
                    K1MobileApplication.setLastServerLogin( sessionInform.server );
                    K1MobileApplication.setLastServerUsesSsl( sessionInform.ssl );
                    // two factor authentication is only pending when it is configured and required
                    if( sessionInform.twoFAConfigured ) {
                        if( sessionInform.twoFARequired ) {
                            twoFASatisfied = false;
                        } else {
                            twoFASatisfied = true;
                        }
                    } else {
                        twoFASatisfied = true;
                    }
                    twoFARetries = 0;

                    return sessionInform;
                } else {
                    // The failure message starts with the HTTP code, e.g. a 401 reply becomes "401
                    // - " followed by the server's message text.
                    throw new SpiceException( composeErrorMessage( response ) );
                }


            }

        };
    }

    /**
     * Legacy login to a server. When this call returns, the session is not logged in yet, so the caller will need to wait.
     */
    @Override
    public SpiceTask<SessionInformation> loginLegacy( final String server, final String user, final String password, final String organization, INetListener<SessionInformation> listener ) {
        // Legacy login against /api/login. It uses different body field names from login, reads
        // the CSRF token from a different header, and may need a second request to learn the user
        // id. It does not touch the two-factor fields.
        return new SpiceTask<SessionInformation>( SessionInformation.class, listener ) {

            @Override
            public String getSpiceKey() {
                // This key is built exactly like the one login builds, so the two variants produce
                // the same key for the same values.
                return safeSpiceKey( "login" + "&server=" + server + "&user=" + user + "&password=" + password + "&organization=" + organization );
            }

            @Override
            protected SessionInformation loadData() throws Exception {
                final JSONObject jobj = new JSONObject();
                // The legacy body uses "name" and "organization" where login uses "userName" and
                // "organizationName".
                jobj.put( "name", user );
                jobj.put( "password", password );
                if( organization != null && !organization.isEmpty() ) {
                    jobj.put( "organization", organization );
                }

                final Uri loginUri = Uri.parse( buildUrlString( server, "/api/login" ) );
                RestResponse response = getLoginClient().post( loginUri, jobj, 45000 );  /* 45 seconds */

                // Failure is checked first here, so the success path below runs only with a 200
                // code and a JSON body.
                if( response.getHttpResponseCode() != 200 || response.getJson() == null ) {
                    throw new SpiceException( composeErrorMessage( response ) );
                }
                final SessionInformation sessionInform = SessionInformation.FromLegacyJSON( response.getJson() );
                sessionInform.ssl = loginUri.getScheme().contentEquals( "https" );
                sessionInform.server = server;
                //set default values, may be replaced with hostname in headers
                sessionInform.serverName = server;
                // Only one host header is consulted in this variant; without it the display name
                // stays the server string.
                if( response.getHeaderField( "X-DellKACE-Host" ) != null ) {
                    sessionInform.serverName = response.getHeaderField( "X-DellKACE-Host" );
                }
                // if present this should be the csrftoken value
                if( response.getHeaderField( "KACE_CSRF_TOKEN" ) != null ) {
                    // The legacy token header has a different name, but it is stored in the same
                    // two places as in login.
                    sessionInform.csrfToken = response.getHeaderField( "KACE_CSRF_TOKEN" );
                    ((K1Client)getLoginClient()).csrfToken = sessionInform.csrfToken;
                }
                // when the login reply has no user id, look the user up by name
                if( sessionInform.user.id == null ) {
                    // Looks the user up by name with start 0 and count 1. The id, email and full
                    // name are taken only when exactly one user comes back; on any other outcome
                    // the id simply stays null and login still succeeds.
                    final Uri.Builder usersUri = getUriBuilder( "/api/users" );
                    addCountOptions( usersUri, 0, 1 );
                    // The cast lets the code read the name field that User declares.
                    addOptions( usersUri, "searchString", ((User) sessionInform.user).name );
                    RestResponse usersResp = getLoginClient().get( usersUri.build() );
                    if( usersResp.getHttpResponseCode() == 200 && usersResp.getJson() != null ) {
                        User_Paged paged = JSONConverter.jsonPaginatedUsersToDomain( usersResp.getJson() );
                        if( paged.result != null && paged.result.size() == 1 ) {
                            User u = paged.result.get( 0 );
                            sessionInform.user.id = u.id;
                            sessionInform.user.email = u.email;
                            sessionInform.user.fullName = u.fullName;
                        }
                    }
                }

                setSessionInfo( sessionInform );
                K1MobileApplication.setLastServerLogin( sessionInform.server );
                K1MobileApplication.setLastServerUsesSsl( sessionInform.ssl );
                // Only the legacy path records whether the server needs an organization for login.
                K1MobileApplication.setLastServerNeedsOrg( sessionInform.needsOrg );

                return sessionInform;
            }} ;
    }

    /**
     * end the session. This will invalidate the session cookie, and attempts to do further operations will result in error messages.
     */
    @Override
    public SpiceTask<Boolean> logout( INetListener<Boolean> listener ) {

        // Ends the session on the server with a PUT that has no body. Cached enumerations are
        // dropped only after a 200 reply; any other reply fails the task and leaves them in place.
        return new SpiceTask<Boolean>( Boolean.class, listener ) {

            @Override
            protected Boolean loadData() throws Exception {
                // API versions below 5 and from 5 on use different logout URLs
                Uri endUri = (getSessionInfo().restApiVersion < 5) ? buildUri( "/api/logout" ) : buildUri( "/ams/shared/api/security/logout" );
                RestResponse response = getLoginClient().put( endUri, null );
                if( response.getHttpResponseCode() == 200 ) {
                    // success
                    mEnumerations.clear();
                    return true;
                } else {
                    throw new SpiceException( composeErrorMessage( response ) );
                }
            }

            @Override
            public String getSpiceKey() {
                // A fixed key: every logout task shares it, whatever the session.
                return "end";
            }

        };

    }

    /** Returns the tickets list url for User or Self-Service Portal */
    String ticketsUrl( Boolean isSSP ) {
        // Callers pass "restApiVersion >= 8" as isSSP, so e.g. version 8 gives
        // /service_desk/tickets for every user, while version 7 gives /helpdesk/mytickets for an
        // end user and /tickets otherwise.
        if( isSSP ) return "/service_desk/tickets";
        return getSessionInfo().isEndUser ? "/helpdesk/mytickets" : "/tickets";
    }

    /** Returns the ticket details url for User or Self-Service Portal */
    String ticketUrl( boolean isSSP ) {
        // Singular form of ticketsUrl for paths about one ticket; the SSP path is the same as the
        // list path, and callers append "/" plus the ticket id.
        if( isSSP ) return "/service_desk/tickets";
        return getSessionInfo().isEndUser ? "/helpdesk/myticket" : "/ticket";
    }

    /**
     * Worked cases: (true, true, false) gives "/knowledge/articles/popular/"; (true, false, false)
     * gives "/knowledge/articles/"; any call with isStats true ignores isSSP and gives
     * "/kbarticles/stats", or "/mykbarticles/stats" for an end user.
     */
    private String kbarticlesUrl( Boolean isSSP, Boolean isPopular, Boolean isStats ) {
        if( isSSP && !isStats ) {
            if( isPopular ) {
                return "/knowledge/articles/popular/";
            }
            return "/knowledge/articles/";
        }

        String baseUrl = getSessionInfo().isEndUser ? "/mykbarticles" : "/kbarticles";

        if( isStats ) {
            return baseUrl + "/stats";
        }
        return baseUrl;
    }

    /**
     * Single-article path: the SSP form when isSSP is set, otherwise the end-user or regular form.
     */
    private String kbarticleUrl( Boolean isSSP ) {
        if( isSSP ) return "/knowledge/articles";
        return getSessionInfo().isEndUser ? "/mykbarticle" : "/kbarticle";
    }

    private String queuesUrl() {
        // End users get their own queue list path; there is no SSP variant here.
        return getSessionInfo().isEndUser ? "/helpdesk/myqueues" : "/queues";
    }

    String queueUrl( boolean isSSP ) {
        // Per-queue path; the submitters, approvers and owners tasks pass false, so they use the
        // helpdesk or regular form whatever the API version.
        if( isSSP ) return "/service_desk/queues";
        return getSessionInfo().isEndUser ? "/helpdesk/myqueue" : "/queue";
    }

    private String attachmentUrl() {
        // End users fetch attachments through their own path prefix.
        return getSessionInfo().isEndUser ? "/myattachment" : "/attachment";
    }

    private String articleAttachmentUrl() {
        // The trailing slash lets callers append the article id directly, e.g. "/kbarticle/" plus
        // 12 gives "/kbarticle/12".
        return getSessionInfo().isEndUser ? "/mykbarticle/" : "/kbarticle/";
    }

    /** given a RestResponse, compose a human readable error message */
    @Override
    public String composeErrorMessage( RestResponse response ) {
        // Builds "code - text": the text is the first of "message", "error" or "errorDescription"
        // found in the JSON body, tried in that order, e.g. 403 with {"error":"denied"} gives "403
        // - denied". If none yields a value, the raw body is appended; with no body either, the
        // result is just e.g. "404 - ".
        StringBuilder cem = new StringBuilder( "" );
        cem.append( response.getHttpResponseCode() );
        cem.append( " - " );
        boolean foundMsg = false;
        if( response.getJson() != null ) {
            if( response.getJson().has( "message" ) ) {
                try {
                    cem.append( response.getJson().get( "message" ) );
                    foundMsg = true;
                } catch( JSONException e ) {
                    // A read failure is only logged; foundMsg stays false so the raw body is used
                    // instead.
                    DebugLog.e( "composeErrorMessage: fetching 'message'", e );
                }
            } else if( response.getJson().has( "error" ) ) {
                try {
                    cem.append( response.getJson().get( "error" ) );
                    foundMsg = true;
                } catch( JSONException e ) {
                    DebugLog.e( "composeErrorMessage fetching 'error'", e );
                }
            } else if( response.getJson().has( "errorDescription" ) ) { // another variant
                try {
                    cem.append( response.getJson().get( "errorDescription" ) );
                    foundMsg = true;
                } catch( JSONException e ) {
                    DebugLog.e( "composeErrorMessage fetching 'errorDescription'", e );
                }
            }
        }

        // The raw body is a fallback only, so a JSON message is not followed by the whole body.
        if( !foundMsg && response.getResponse() != null ) {
            cem.append( response.getResponse() );
        }

        return cem.toString();
    }

    public void addQueueOptions( Uri.Builder uriBuilder, Long queueId ) {
        // A null or zero queue id adds nothing, which leaves the request unfiltered by queue, e.g.
        // 0 means "all queues".
        if (queueId != null && queueId != 0 ) {
            uriBuilder.appendQueryParameter( "queueID", String.valueOf( queueId ) );
        }
    }
    /**
     * request new ticket count and return machineId's data
     *
     * @param newTicketHorizonHours number of hours in the newTicketHorizon
     * @param ticketIdList          recent ticket ids
     * @param machineIdList         recent machine ids
     * @return Task to obtain requested information
     */
    @Override
    public SpiceTask<DashboardInformation> getDashboardInformation( final int newTicketHorizonHours,
                                                                    final List<Long> ticketIdList,
                                                                    final List<Long> machineIdList,
                                                                    INetListener<DashboardInformation> listener ) {
        // Makes up to two requests: the dashboard itself, then ticket statistics to fill
        // myNewTickets. The second request is skipped when the ticket permission is Hide. A
        // failure of either request fails the whole task.
        return new SpiceTask<DashboardInformation>( DashboardInformation.class, listener ) {

            @Override
            public String getSpiceKey() {
                // String.valueOf renders the lists in List form, e.g. "[4, 9]", so the same
                // recents in a different order give a different key.
                return safeSpiceKey( "getDashboardInformation" +
                        "&newTicketHorizonHours=" + newTicketHorizonHours +
                        "&ticketIdList=" + String.valueOf( ticketIdList ) +
                        "&machineIdList=" + String.valueOf( machineIdList ) );
            }

            @Override
            protected DashboardInformation loadData() throws Exception {

                final Uri.Builder uriBuilder = getUriBuilder( "/api/meta/dashboard" );

                //load up the recents
                if( ticketIdList.size() > 0 ) {
                    // Empty lists add no parameter; ids are comma-joined, e.g. [12, 40] becomes
                    // recentTickets=12,40.
                    uriBuilder.appendQueryParameter( "recentTickets", TextUtils.join( ",", ticketIdList ) );
                }
                if( machineIdList.size() > 0 ) {
                    uriBuilder.appendQueryParameter( "recentMachines", TextUtils.join( ",", machineIdList ) );
                }
                // The horizon is sent on every request, including when both recent lists are
                // empty.
                uriBuilder.appendQueryParameter( "newTicketHorizon", String.valueOf( newTicketHorizonHours ) );


                RestResponse response = getLoginClient().get( uriBuilder.build() );

                // process response
                if( response.getHttpResponseCode() == 200 && response.getJson() != null ) {
                    DashboardInformation dashInfo = JSONConverter.jsonToDomain( response.getJson(), new DashboardInformation() );

                    // When tickets are hidden the dashboard is returned as converted, with
                    // myNewTickets left at whatever the converter set, and no statistics request
                    // is made.
                    if( PermissionsPolicy.sharedInstance().getPermissions( TicketSummary.permissionId() ) == PermissionsPolicy.Permissions.Hide ) {
                        return dashInfo;
                    }

                    Uri.Builder newTicketUri = getUriBuilder( "/api/tickets/stats" );
                    // The same horizon is reused, so "new" means created within the same number of
                    // hours on both requests.
                    newTicketUri.appendQueryParameter( "createdWithin", String.valueOf( newTicketHorizonHours ) );

                    RestResponse ticketResponse = getLoginClient().get( newTicketUri.build() );

                    if( ticketResponse.getHttpResponseCode() == 200 && ticketResponse.getJson() != null ) {
                        TicketStatistics ticketStats = JSONConverter.jsonToDomain( ticketResponse.getJson(), new TicketStatistics() );
                        dashInfo.myNewTickets = ticketStats.myNewTickets;
                        return dashInfo;
                    }

                    // Reached only when the statistics request fails; the dashboard already
                    // fetched is discarded and the task fails.
                    throw new SpiceException( composeErrorMessage( ticketResponse ) );
                } else {
                    throw new SpiceException( composeErrorMessage( response ) );
                }
            }
        };
    }

    // get a set of AssetSummary (asset-like objects), shaped with owner information
    @Override
    public SpiceTask<AssetSummary_Paged> getAssetSummaries( final int start, final int count, final String searchDomain,
                                                            final String searchQuery, final String sortBy, final String sortDir,
                                                            final long[] filterByIds, final boolean hideArchived,
                                                            INetListener<AssetSummary_Paged> listener ) {
        // Lists assets with owner shaping. All filters are merged into one comma-separated value
        // sent under searchDomain. The asset type collection is fetched after the list so the
        // converter can resolve each asset's type.
        return new SpiceTask<AssetSummary_Paged>( AssetSummary_Paged.class, listener ) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey( "getAssetSummaries" + spiceOptions( start, count, searchDomain, searchQuery, sortBy, sortDir ) );
            }

            @Override
            protected AssetSummary_Paged loadData() throws Exception {
                // The shaping parameter is part of the path string, and the builder appends the
                // remaining parameters to it.
                Uri.Builder uriBuilder = getUriBuilder( "/api/asset/assets?shaping=owner+limited" );
                addCountOptions( uriBuilder, start, count, true );

                // exclude archived assets on API versions 6 and 7 always, on 8 and above when asked to
                ArrayList<String> searchOptions = new ArrayList<String>( 3 );
                // Worked cases: version 6 or 7 always excludes archived assets; version 8 or above
                // excludes them only when hideArchived is true; version 5 never adds the clause.
                if( ( getSessionInfo().restApiVersion >= 6 && getSessionInfo().restApiVersion < 8 ) || (hideArchived && getSessionInfo().restApiVersion >= 8)) {
                    searchOptions.add( "archive nin COMPLETED;PENDING" );
                }
                // if the search query has length, then let's build a search option from it
                if( searchQuery != null && searchQuery.length() > 0 ) {
                    // "* co" matches the text in any field, e.g. "lap" gives "* co lap".
                    String searchOption = "* co " + searchQuery;
                    searchOptions.add( searchOption );
                }

                if (filterByIds != null) {
                    List<String> idStrings = new ArrayList<String>(10);
                    // Ids are joined with semicolons inside one clause, e.g. {3, 9} gives "id in
                    // 3;9"; an empty array still adds the clause, with no ids.
                    for (long i : filterByIds ) {
                        idStrings.add( String.valueOf( i ) );
                    }
                    String idQueryString = TextUtils.join( ";", idStrings );
                    searchOptions.add( "id in " + idQueryString);
                }

                if( searchOptions.size() > 0 ) {
                    // Clauses are comma-joined, e.g. "archive nin COMPLETED;PENDING,* co lap";
                    // with no clauses nothing is added.
                    String searchString = TextUtils.join( ",", searchOptions );
                    addOptions( uriBuilder, searchDomain, searchString );
                }

                // Sorting is added only when sortBy is set; a missing direction defaults to "asc".
                if( sortBy != null ) {
                    String sortby = sortBy;
                    String sortdir;
                    if( sortDir != null ) {
                        sortdir = sortDir;
                    } else {
                        sortdir = "asc";
                    }
                    addSortOptionsV5( uriBuilder, sortby, sortdir );
                }

                RestResponse response = getLoginClient().get( uriBuilder.build() );

                // process it
                if( response.getHttpResponseCode() == 200 && response.getJson() != null ) {

                    // A second synchronous request for the asset types runs on every page; if it
                    // fails, its SpiceException fails this task too.
                    AssetTypeCollection assetCollection = getAssetTypesDirect();
                    // start is handed to the converter so the page records its own offset.
                    AssetSummary_Paged assets = JSONConverter.jsonPaginatedAssetSummariesToDomain( response.getJson(), start, assetCollection );
                    return assets;
                } else {
                    throw new SpiceException( composeErrorMessage( response ) );
                }
            }
        };
    }
	
	@Override
	public SpiceTask<AssetSummary_Paged> getAssetSummariesWithBarcodeSupport( final int start, final int count, final String searchDomain,
																			  final String searchQuery, final String sortBy, final String sortDir,
																			  INetListener<AssetSummary_Paged> listener ) {
		// Lists only assets whose type carries barcode tag values, shaped with barcode data,
		// applying the search text and, on newer servers, the archive exclusion.
		return new SpiceTask<AssetSummary_Paged>( AssetSummary_Paged.class, listener ) {
			
			@Override
			public String getSpiceKey() {
				return safeSpiceKey( "getAssetSummariesWithBarcodeSupport" + spiceOptions( start, count, searchDomain, searchQuery, sortBy, sortDir ) );
			}
			
			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				// Barcode shaping is fixed in the path; paging and search parameters are appended
				// after it.
				Uri.Builder uriBuilder = getUriBuilder( "/api/asset/assets?shaping=barcode" );
				addCountOptions( uriBuilder, start, count );
				
				// only assets whose type has barcode tag values
				ArrayList<String> searchOptions = new ArrayList<String>( 3 );
				// This clause is always present, so the list is never empty and the joined search
				// string is sent on every call.
				searchOptions.add( "asset_type.barcode_tag_values ex" );
				// if the search query has length, then let's build a search option from it
				if( searchQuery != null && !searchQuery.isEmpty() ) {
					String searchOption = "* co " + searchQuery;
					searchOptions.add( searchOption );
				}
				// exclude archived assets on API version 6 and above
				if( getSessionInfo().restApiVersion >= 6 ) {
					searchOptions.add( "archive nin COMPLETED;PENDING" );
				}
				
				if( searchOptions.size() > 0 ) {
					String searchString = TextUtils.join( ",", searchOptions );
					// Example value: "asset_type.barcode_tag_values ex,* co scanner,archive nin
					// COMPLETED;PENDING".
					addOptions( uriBuilder, searchDomain, searchString );
				}
				
				if( sortBy != null ) {
					String sortby = sortBy;
					String sortdir;
					if( sortDir != null )
						sortdir = sortDir;
					else
						sortdir = "asc";
					// Same sort rule as the other asset lists: nothing without sortBy, and "asc"
					// when the direction is null.
					addSortOptionsV5( uriBuilder, sortby, sortdir );
				}
				
				RestResponse response = getLoginClient().get( uriBuilder.build() );
				
				// process it
				if( response.getHttpResponseCode() == 200 && response.getJson() != null ) {
					
					// As with the plain list, the asset types are fetched per page so the
					// converter can attach each asset's type.
					AssetTypeCollection assetCollection = getAssetTypesDirect();
					AssetSummary_Paged assets = JSONConverter.jsonPaginatedAssetSummariesToDomain( response.getJson(), start, assetCollection );
					
					return assets;
				} else {
					throw new SpiceException( composeErrorMessage( response ) );
				}
			}
		};
	}
	
	@Override
	public SpiceTask<AssetSummary_Paged> getLocationAssetSummaries(final int offset, final int limit, final String filterBy, final String filterStr, final String sortBy,
			final String sortDirection, INetListener<AssetSummary_Paged> listener) {
		
		// Lists assets of the Location type: the type filter is fixed in the path, while search,
		// paging and sorting come from the arguments.
		return new SpiceTask<AssetSummary_Paged>(AssetSummary_Paged.class, listener) {
			
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getLocationAssetSummaries" + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}
			
			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				AssetSummary_Paged assetCollection = null;
				
					// The type filter is part of the path, so the search text is sent separately
					// under filterBy rather than merged into this filter.
					Uri.Builder uri = getUriBuilder("/api/asset/assets?filtering=asset_type.asset_type_name+eq+Location");
					addCountOptions(uri, offset, limit);
					// Search text is sent as "* co" plus the text, e.g. filterBy "filtering" with
					// "north" gives filtering=* co north; empty text adds nothing.
					if ((filterStr != null) && (filterStr.length() > 0))
						addOptions(uri, filterBy, "* co " + filterStr);
					if (sortBy != null)
					{
						String direction = sortDirection;
						if (direction == null)
							direction = "asc";
						// With sortBy "name" and no direction this sends "name asc".
						addSortOptionsV5(uri, sortBy, direction);
					}

					RestResponse response = getLoginClient().get(uri.build());
					if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
					{
						// The type lookup runs only after a successful list reply.
						AssetTypeCollection K1000AssetTypes = getAssetTypesDirect();
					    assetCollection = JSONConverter.jsonPaginatedAssetSummariesToDomain (response.getJson(), offset, K1000AssetTypes);
					}
					else
					{
						throw new SpiceException(composeErrorMessage(response));
					}
				
				// On success this holds the converted page; any failure has already thrown, so
				// null is not returned from here.
				return assetCollection;
			}
		};
	}
	
	@Override
	public SpiceTask<AssetSummary_Paged> getAssetSummariesAssignedTo(final int offset, final int limit, final String filterBy, final String filterStr, final String sortBy,
														 final String sortDirection, final long ownerID,
														 INetListener<AssetSummary_Paged> listener)
	{
		// Lists assets owned by one user, excluding archived ones on version 6 and above and
		// applying the search text. filterBy is part of the key only; the request always uses the
		// filtering parameter.
		return new SpiceTask<AssetSummary_Paged>(AssetSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey()
			{
				// This key has its own prefix and includes ownerID, so owner queries and type
				// queries are cached apart.
				return safeSpiceKey("getAssetSummariesAssignedTo&ownerId=" + String.valueOf(ownerID) + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				AssetSummary_Paged assetCollection = null;

				Uri.Builder uri = getUriBuilder("/api/asset/assets");
				addCountOptions(uri, offset, limit);

				// Create an array filters and then join them as a final string.
				List<String> filters = new ArrayList<String>();
				// Filter based on owner ID.
				filters.add("owner_id eq " + String.valueOf(ownerID));
				if (getSessionInfo().restApiVersion >= 6)
					filters.add("archive nin COMPLETED;PENDING");
				// Check for search text, and filter results by it.
				if ((filterStr != null) && (filterStr.length() > 0))
				{
					filters.add("* co " + filterStr);
				}
				// Specify the actual filters used on the list of assets.
				String finalFilters = TextUtils.join(",", filters);
				// Example: ownerID 42 on version 6 with filterStr "mon" sends filtering=owner_id
				// eq 42,archive nin COMPLETED;PENDING,* co mon. The owner clause keeps the list
				// non-empty, so this parameter is always sent.
				addOptions(uri, "filtering", finalFilters);

				if (sortBy != null)
				{
					String direction = sortDirection;
					if (direction == null)
						direction = "asc";
					// Sorting follows the shared rule: no sort without sortBy, and "asc" when no
					// direction is given.
					addSortOptionsV5(uri, sortBy, direction);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					// Asset types are fetched after the list so the converter can resolve each
					// asset's type.
					AssetTypeCollection K1000AssetTypes = getAssetTypesDirect();
					assetCollection = JSONConverter.jsonPaginatedAssetSummariesToDomain (response.getJson(), offset, K1000AssetTypes);
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return assetCollection;
			}
		};
	}

	/**
	 * return a list of the assets of this type
	 *
	 * @param offset the index of the first result
	 * @param limit the number of results to return
	 * @param filterBy the attribute to filter on
	 * @param filterStr the text used to filter the result
	 * @param sortBy the asset summary attribute to sort by
	 */
	@Override
	public SpiceTask<AssetSummary_Paged> getAssetSummariesOfType(final int offset, final int limit, final String filterBy,
														 final String filterStr, final String sortBy,
														 final String sortDirection, final int assetType,
														 INetListener<AssetSummary_Paged> listener)
	{
		// Lists assets of one type id, with the same archive and search handling as the owner
		// list; filterBy again affects the key only.
		return new SpiceTask<AssetSummary_Paged>(AssetSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey()
			{
				// The key includes assetType, so each type is cached apart.
				return safeSpiceKey("getAssetSummariesOfType&assetType=" + String.valueOf(assetType) + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				AssetSummary_Paged assetCollection = null;

				Uri.Builder uri = getUriBuilder("/api/asset/assets");
				addCountOptions(uri, offset, limit);

				// Create an array filters and then join them as a final string.
				List<String> filters = new ArrayList<String>();
				// Filter based on asset type.
				filters.add("asset_type_id eq " + assetType);
				if (getSessionInfo().restApiVersion >= 6)
					filters.add("archive nin COMPLETED;PENDING");
				// Check for search text, and filter results by it.
				if ((filterStr != null) && (filterStr.length() > 0))
				{
					filters.add("* co " + filterStr);
				}
				// Specify the actual filters used on the list of assets.
				String finalFilters = TextUtils.join(",", filters);
				// Example: assetType 5 on version 7 with no search text sends
				// filtering=asset_type_id eq 5,archive nin COMPLETED;PENDING.
				addOptions(uri, "filtering", finalFilters);

				if (sortBy != null)
				{
					String direction = sortDirection;
					if (direction == null)
						direction = "asc";
					addSortOptionsV5(uri, sortBy, direction);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					// The type collection is loaded after a successful list, and a failure there
					// fails the whole task.
					AssetTypeCollection K1000AssetTypes = getAssetTypesDirect();
					assetCollection = JSONConverter.jsonPaginatedAssetSummariesToDomain (response.getJson(), offset, K1000AssetTypes);
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return assetCollection;
			}
		};
	}

	/**
	 * return a list of the archived assets
	 *
	 * @param offset the index of the first result
	 * @param limit the number of results to return
	 * @param filterBy the attribute to filter on
	 * @param filterStr the text used to filter the result
	 * @param sortBy the asset summary attribute to sort by
	 */
	@Override
	public SpiceTask<AssetSummary_Paged> getArchivedAssetSummaries(final int offset, final int limit, final String filterBy,
															 final String filterStr, final String sortBy,
															 final String sortDirection,
															 INetListener<AssetSummary_Paged> listener)
	{
		// Lists only archived assets, selected by "archive in COMPLETED;PENDING"; unlike the other
		// asset lists there is no version check on this clause.
		return new SpiceTask<AssetSummary_Paged>(AssetSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getArchivedAssetSummaries" + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				AssetSummary_Paged assetCollection = null;

				Uri.Builder uri = getUriBuilder("/api/asset/assets");
				addCountOptions(uri, offset, limit);

				// Create an array filters and then join them as a final string.
				List<String> filters = new ArrayList<String>();
				// Only archived assets.
				filters.add("archive in COMPLETED;PENDING");
				// Check for search text, and filter results by it.
				if ((filterStr != null) && (filterStr.length() > 0))
				{
					filters.add("* co " + filterStr);
				}
				// Specify the actual filters used on the list of assets.
				String finalFilters = TextUtils.join(",", filters);
				// Example: filterStr "old" sends filtering=archive in COMPLETED;PENDING,* co old.
				addOptions(uri, "filtering", finalFilters);

				if (sortBy != null)
				{
					String direction = sortDirection;
					if (direction == null)
						direction = "asc";
					addSortOptionsV5(uri, sortBy, direction);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					// As in the other lists, the type collection is fetched after the list
					// succeeds.
					AssetTypeCollection K1000AssetTypes = getAssetTypesDirect();
					assetCollection = JSONConverter.jsonPaginatedAssetSummariesToDomain (response.getJson(), offset, K1000AssetTypes);
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return assetCollection;
			}
		};
	}

	@Override
	public SpiceTask<Long> createAsset(Asset assetData, INetListener<Long> listener) {
		// Creates the asset first and then its barcodes, because new barcodes need the asset id
		// that the server returns.
		return new SpiceTask<Long>(Long.class, listener)
		{
			@Override
			public String getSpiceKey()
			{
				// The key uses the asset's string form, so its contents decide whether two create
				// calls count as the same request.
				return safeSpiceKey("createAsset&asset=" + assetData);
			}
			
			@Override
			protected Long loadData() throws Exception
			{
				Uri uri = buildUri("/api/asset/assets");
				// The asset is wrapped in an "Assets" array; toJSON(true) is used for creation
				// here, while updateAsset passes false.
				JSONObject jsonBody = new JSONObject("{\"Assets\":[" + assetData.toJSON(true) + "]}");
				RestResponse response = getLoginClient().post(uri, jsonBody);
				if (response.getHttpResponseCode() == 200)
				{
					// The first entry of the reply's "IDs" array is the new asset's id.
					long assetID = response.getJson().getJSONArray("IDs").getLong(0);
					
					// The barcode helper can throw; if it does, the task fails even though the
					// asset itself has already been created.
					CreateAndUpdateBarcodes(assetData.barcodes, assetID);
					return assetID;
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}
			}
		};
	}

	/**
	 * Id -1 marks a barcode not yet on the server: it is POSTed and the returned id is written
	 * back into the list, so a later save PUTs it instead. Barcodes with real ids go to
	 * UpdateBarcodeDirect, which logs failures rather than throwing. A non-200 POST leaves the id
	 * at -1 without an error.
	 */
	public void CreateAndUpdateBarcodes(ArrayList<BarcodeScan> currentBarcodes, long assetID) throws Exception
	{
		for (int i = 0; i < currentBarcodes.size(); i++)
			if (currentBarcodes.get(i).id == -1)
			{
				Uri uri = buildUri("/api/asset/barcodes");
				// Each barcode is sent alone, wrapped in a "Barcodes" array and tied to assetID by
				// toJSON.
				JSONObject jsonBody = new JSONObject("{\"Barcodes\":[" + currentBarcodes.get(i).toJSON(assetID) + "]}");
				RestResponse response = getLoginClient().post(uri, jsonBody);
				if (response.getHttpResponseCode() == 200)
				{
					currentBarcodes.get(i).id = response.getJson().getJSONArray("IDs").getLong(0);
				}
			}
			else
				UpdateBarcodeDirect(currentBarcodes.get(i), assetID);
	}

	/**
	 * Barcodes still at id -1 were never saved, so there is nothing to delete on the server. A
	 * non-200 delete is logged and the loop goes on.
	 */
	public void DeleteBarcodes(ArrayList<BarcodeScan> barcodesForDeletion) throws Exception
	{
		for (int i = 0; i < barcodesForDeletion.size(); i++)
			if (barcodesForDeletion.get(i).id != -1)
			{
				Uri uri = buildUri("/api/asset/barcodes/" + barcodesForDeletion.get(i).id);
				RestResponse response = getLoginClient().delete(uri);
				if (response.getHttpResponseCode() != 200)
					DebugLog.e("Error deleting barcode: " + response.toString());
			}
	}

	@Override
	public SpiceTask<Boolean> updateAsset(Asset assetData, INetListener<Boolean> listener) {
		// Updates the asset with a PUT, then saves new and changed barcodes, then deletes the
		// removed ones, and finally empties barcodesForDeletion so a repeated update does not
		// resend those deletes.
		return new SpiceTask<Boolean>(Boolean.class, listener)
		{
			@Override
			public String getSpiceKey() {
				// Only the asset id goes into the key, so two updates of the same asset share a
				// key whatever fields they change.
				return safeSpiceKey("updateAsset&asset=" + assetData.id);
			}
			
			@Override
			protected Boolean loadData() throws Exception {
				Uri uri = buildUri("/api/asset/assets/" + assetData.id);
				JSONObject jsonBody = new JSONObject("{\"Assets\":[" + assetData.toJSON(false) + "]}");
				RestResponse response = getLoginClient().put(uri, jsonBody);
				if (response.getHttpResponseCode() == 200)
				{
					// Barcode saving follows the asset update, so it runs only after the asset PUT
					// returned 200.
					CreateAndUpdateBarcodes(assetData.barcodes, assetData.id);
					DeleteBarcodes(assetData.barcodesForDeletion);
					assetData.barcodesForDeletion.clear();
					return true;
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}
			}
		};
	}
	
	
	/**
	 * return a list of the machines that are not linked to an asset.
	 *
	 * @param offset the index of the first result
	 * @param limit the number of results to return
	 * @param filterBy the attribute to filter on
	 * @param filterStr the text used to filter the result
	 * @param sortBy the machine summary attribute to sort by
	 */
	@Override
	public SpiceTask<MachineSummary_Paged> getUnmappedMachineSummaries(final int offset, final int limit, final String filterBy, final String filterStr, final String sortBy,
																  final String sortDirection,
																  INetListener<MachineSummary_Paged> listener)
	{
		// Lists inventory machines with no linked asset, using the legacy search and sort
		// parameters; the reply's "Machines" array is parsed directly.
		return new SpiceTask<MachineSummary_Paged>(MachineSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getMachineSummaries" + spiceOptions(offset, limit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			protected MachineSummary_Paged loadData() throws Exception {
				MachineSummary_Paged machineCollection = null;

				// "asset.id nex" in the path keeps only machines whose asset id does not exist.
				Uri.Builder uri = getUriBuilder("/api/inventory/machines?filtering=asset.id+nex");
				addCountOptions(uri, offset,limit);
				// The search value is sent raw under the filterBy name, without the "* co" wrapper
				// used by the filtering lists.
				addOptions(uri, filterBy, filterStr);

				addSortOptionsV1(uri, sortBy, sortDirection);

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());

				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					// The page is built from the "Machines" array alone.
					machineCollection = MachineSummary_Paged.FromJSONArray(response.getJson().getJSONArray("Machines"));
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return machineCollection;
			}
		};
	}

	/**
	 * return a list of the machines.
	 *
	 * @param offset the index of the first result
	 * @param limit the number of results to return
	 * @param filters search options ("searchQuery", "userID", "scoped")
	 * @param sortBy the machine summary attribute to sort by
	 */
	@Override
	public SpiceTask<MachineSummary_Paged> getMachineSummaries(final int offset, final int limit, Map<String, String> filters,
																  final String sortBy, final String sortDirection,
																  INetListener<MachineSummary_Paged> listener)
	{
		// A null map is replaced by an empty one, so the lookups below just see null values; the
		// final copy is what the inner task captures.
		if (filters == null)
			filters = new HashMap<String, String>();
		final Map<String, String> finalFilters = filters;

		return new SpiceTask<MachineSummary_Paged>(MachineSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey() {
				// The key records which search parameter the API version uses, and the user filter,
				// so lists for different filters are cached apart.
				String filterBy = (getSessionInfo().restApiVersion >= 6 ? "filtering" : "searchString");
				return safeSpiceKey("getMachineSummaries&userID=" + finalFilters.get("userID") + spiceOptions(offset, limit, filterBy, finalFilters.get("searchQuery"), sortBy, sortDirection));
			}

			@Override
			protected MachineSummary_Paged loadData() throws Exception {
				MachineSummary_Paged machineCollection = null;
				// The version is read once so the path, the parameters and the parser all agree
				// for this request.
				final int restApiVersion = getSessionInfo().restApiVersion;
				final boolean newApi = (restApiVersion >= 6);

				// Version 6 and above use the inventory path; older servers use /api/machines.
				Uri.Builder uri = getUriBuilder((newApi ? "/api/inventory/machines" : "/api/machines"));
				addCountOptions(uri, offset, limit, newApi);

				// In the new dialect the owner and search values become filtering clauses, shaping
				// adds location and connection data, and filterOptions carries extra switches.
				if (newApi)
				{
					List<String> filters = new ArrayList<String>();
					String searchQuery = finalFilters.get("searchQuery");
					String ownerId = finalFilters.get("userID");
					if ((ownerId != null) && (ownerId.length() > 0))
						filters.add("asset.owner_id eq " + ownerId);
					if ((searchQuery != null) && (searchQuery.length() > 0))
						filters.add("* co " + searchQuery);

					String joinedFilters = TextUtils.join(",", filters);
					// Example: userID "7" and searchQuery "web" give filtering=asset.owner_id eq
					// 7,* co web; with neither value the joined string is empty.
					addOptions(uri, "filtering", joinedFilters);

					// Create an array filters and then join them as a final string.
					List<String> filterOpts = new ArrayList<String>();
					filterOpts.add("assetLocation");
					// deviceScope is requested only when "scoped" is exactly "1" and the server is
					// version 7 or above; assetLocation is always sent.
					if ("1".equals(finalFilters.get("scoped")) && (restApiVersion >= 7))
						filterOpts.add("deviceScope");

					String shapingOpts = "machine regular,asset_location limited,kbsys.smmp_connection limited";
					addOptions(uri, "shaping", shapingOpts, newApi);

					String combinedFilters = TextUtils.join(",", filterOpts);
					// Passing false keeps addOptions from rewriting this parameter into a
					// filtering clause.
					addOptions(uri, "filterOptions", combinedFilters, Boolean.valueOf(false));

					addSortOptionsV5(uri, sortBy, sortDirection);
				}
				else
				{
					// Legacy servers take the search text as searchString; newApi is false here,
					// so it is not rewritten.
					addOptions(uri, "searchString", finalFilters.get("searchQuery"), newApi);
					addSortOptionsV1(uri, sortBy, sortDirection);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					// The converter is told which dialect produced the reply and that the list
					// sits under "Machines".
					machineCollection = JSONConverter.jsonPaginatedMachineSummariesToDomain (response.getJson(), newApi, "Machines");
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return machineCollection;
			}
		};
	}
	
	protected String ticketSummarySearchFilter(String filter, String searchQuery)
	{
		// Returns null for empty text, so callers must check the text before adding the result.
		if ((searchQuery == null) || (searchQuery.length() == 0))
			return null;
		String query = "";
		// Worked cases: ("owners", "smith") gives "owner.full_name co smith"; ("ticketIDs", "5;6")
		// gives "id in 5;6" with the text passed through as is; any other filter name gives "* co
		// " plus the text.
		switch(filter) {
			case "owners":
				query = "owner.full_name co " + searchQuery;
				break;
			case "submitters":
				query = "submitter.full_name co " + searchQuery;
				break;
			case "ticketIDs":
				query = "id in " + searchQuery;;
				break;
			default: // All fields.
				query = "* co " + searchQuery;
				break;
		} // switch.
		return query;
	}
	@Override
	public SpiceTask<TicketSummary_Paged> getMyTicketSummaries(final Long queueID, final int status, final int offset,
                      final int recordLimit, final String filterBy, final String filterStr, final String sortBy, final String sortDirection,
                      INetListener<TicketSummary_Paged> listener)
	{
		// Lists tickets owned by the signed-in user. Version 8 and above use filtering clauses
		// with shaping and V5 sorting; older servers use owner=me with the legacy queue, paging,
		// search, sort and status parameters.
		return new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getMyTicketSummaries&queueId=" + queueID + "&status=" + status + spiceOptions(offset, recordLimit, filterBy, filterStr, sortBy, sortDirection));
			}

			@Override
			public TicketSummary_Paged loadData() throws Exception {
				TicketSummary_Paged ticketCollection = null;
				final boolean newApi = (getSessionInfo().restApiVersion >= 8);

				Uri.Builder uri = getUriBuilder("/api" + ticketsUrl(newApi));
				if (newApi)
				{
					List<String> filters = new ArrayList<String>();
					// Only a positive queue id adds a clause; null or 0 means all queues.
					if (queueID != null && queueID > 0)
						filters.add("hd_queue_id eq " + queueID);
					if ((filterStr != null) && (filterStr.length() > 0))
						filters.add(ticketSummarySearchFilter(filterBy, filterStr));
					// The status bits become one clause, e.g. 3 gives "status.state in
					// opened;closed"; 0 gives null and nothing is added.
					String statusStr = silexTicketStatusOptions(status);
					if (statusStr != null)
						filters.add(statusStr);
					// Filter by my account ID.
					filters.add("owner.id eq " + getSessionInfo().user.id);

					// Example: queue 4 with status 1 for user 17 joins to "hd_queue_id eq
					// 4,status.state in opened,owner.id eq 17".
					String finalFilters = TextUtils.join(",", filters);
					addOptions(uri, "filtering", finalFilters);
					// Use 'shaping' extra fields so the response contains other
					// referenced objects and their attributes.
					String shapingOpts = "hd_ticket regular,status limited,owner limited,submitter limited,priority limited";
					addOptions(uri, "shaping", shapingOpts, newApi);
					// The new branch adds no count options; offset reaches the result only through
					// FromJSON below.
					addSortOptionsV5(uri, sortBy, sortDirection);
				}
				else
				{
					addQueueOptions(uri, queueID);
					addCountOptions(uri, offset, recordLimit);
					// Legacy servers select the caller's tickets with owner=me rather than a user
					// id.
					addOptions(uri, "owner", "me");
					addOptions(uri, filterBy, filterStr);
					addSortOptionsV1(uri, sortBy, sortDirection);
					// The legacy status encoding depends on the server version; see
					// addTicketStatusOptions.
					addTicketStatusOptions(uri, status);
				}

				// Perform the actual query.
				RestResponse response = getLoginClient().get(uri.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null))
				{
					// Each dialect has its own parser; only the new one is given the offset.
					if (newApi)
						ticketCollection = TicketSummary_Paged.FromJSON(response.getJson(),  offset);
					else
						ticketCollection = JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
				}
				else
				{
					throw new SpiceException(composeErrorMessage(response));
				}

				return ticketCollection;
			}
		};
	}

	

        @Override
        public SpiceTask<TicketSummary_Paged> getNewTicketSummaries(
                final Long queueID,
                final int hours,
                final int start,
                final int count,
                final String searchDomain,
                final String searchValue,
                final String sort,
                final String sortOrder,
                final INetListener<TicketSummary_Paged> listener) {

            // Lists tickets created within the last hours. Servers below version 8 have a
            // dedicated /api/tickets/new endpoint; newer ones filter the general ticket list by
            // creation time.
            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                // Queue id and age are in the key, so the same page for a different horizon or
                // queue is cached apart.
                @Override public String getSpiceKey() { return safeSpiceKey("getNewTicketSummaries" +
                        "&queueId=" + String.valueOf(queueID) +
                        "&age=" + hours + spiceOptions(start, count, searchDomain, searchValue, sort, sortOrder)
                ); }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    Uri.Builder uri_b;

                    // this flag switches API to use tickets/new (api < 8) versus tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    if (priorToVersion8) {
                        uri_b = getUriBuilder("/api/tickets/new");
                        addQueueOptions(uri_b, queueID);
                        addCountOptions(uri_b, start, count);
                        addOptions(uri_b, searchDomain, searchValue);
                        addSortOptionsV1(uri_b, sort, sortOrder);
                        // The legacy endpoint takes the horizon directly as a number of hours.
                        uri_b.appendQueryParameter("createdWithin", String.valueOf(hours));
                    }
                    else {
                        // In this branch the flag passed to ticketsUrl is always true, so the SSP
                        // ticket path is used.
                        uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                        List<String> filterList = new ArrayList<>();
                        if (queueID != null && queueID > 0)
                            filterList.add("hd_queue_id eq " + String.valueOf(queueID));
                        if (searchValue != null && searchValue.length() > 0)
                            filterList.add(ticketSummarySearchFilter(searchDomain, searchValue));
                        // calculate time period based on hours to use as filter
                        Date time_now = new Date();
                        Calendar time_checkpoint = Calendar.getInstance();
                        time_checkpoint.setTime(time_now);
                        // Example: hours 24 at 10:00 gives 10:00 on the previous day, which is
                        // formatted in the server's time zone for the "created gt" clause.
                        time_checkpoint.add(Calendar.HOUR, -hours);

                        filterList.add("created gt " + DateUtilities.getDateTimeStringInServerTimeZone(time_checkpoint.getTime()));
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        // Shaping pulls the status, owner, submitter and priority records into
                        // each ticket.
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited, priority limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sortOrder);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        // The parser follows the same version split as the request.
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getUnassignedTicketSummaries(
                final Long queueID,
                final int start,
                final int count,
                final String searchDomain,
                final String searchValue,
                final String sort,
                final String sortOrder,
                final INetListener<TicketSummary_Paged> listener) {

            // Lists tickets with no owner: owner=unassigned on servers below version 8, and an
            // "owner_id eq 0" clause on newer ones.
            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() { return safeSpiceKey("getUnassignedTicketSummaries" +
                        "&queueId=" + String.valueOf(queueID) + spiceOptions(start, count, searchDomain, searchValue, sort, sortOrder)
                ); }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches between the older query options (api < 8) and filtering/shaping (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    // The ticket path is chosen before the branch, so the legacy branch gets the
                    // version-7 helpdesk or regular path and the new branch gets the SSP path.
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));

                    if (priorToVersion8) {
                        addQueueOptions(uri_b, queueID);
                        addCountOptions(uri_b, start, count);
                        addOptions(uri_b, "owner", "unassigned");
                        addOptions(uri_b, searchDomain, searchValue);
                        addSortOptionsV1(uri_b, sort, sortOrder);
                    }
                    else {
                        List<String> filterList = new ArrayList<>();
                        if (queueID != null && queueID > 0)
                            filterList.add("hd_queue_id eq " + String.valueOf(queueID));
                        if (searchValue != null && searchValue.length() > 0)
                            filterList.add(ticketSummarySearchFilter(searchDomain, searchValue));
                        // Example: queue 3 with no search text sends filtering=hd_queue_id eq
                        // 3,owner_id eq 0.
                        filterList.add("owner_id eq 0");
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited, priority limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sortOrder);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getEndUserStatusTicketSummaries(
                final Long queue_id,
                final Long status_id,
                final int start,
                final int count,
                final String search_domain,
                final String search_value,
                final String sort,
                final String sort_order,
                final INetListener<TicketSummary_Paged> listener) {

            // Lists tickets the signed-in user submitted, for one status id or, when none is
            // given, every ticket not closed.
            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() { return safeSpiceKey("getEndUserStatusTicketSummaries" +
                        "&queueId=" + String.valueOf(queue_id) +
                        "&statusId=" + String.valueOf(status_id) +
                        spiceOptions(start, count, search_domain, search_value, sort, sort_order)
                ); }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches between the older query options (api < 8) and filtering/shaping (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                    if (priorToVersion8) {
                        addQueueOptions(uri_b, queue_id);
                        addCountOptions(uri_b, start, count);
                        // Legacy servers identify the submitter as "me"; a status id of null or 0
                        // falls back to excludeClosed.
                        uri_b.appendQueryParameter("submitter", "me");
                        if (status_id != null && status_id != 0)
                            uri_b.appendQueryParameter("status_id", String.valueOf(status_id));
                        else
                            uri_b.appendQueryParameter("status", "excludeClosed");

                        addOptions(uri_b, search_domain, search_value);
                        addSortOptionsV1(uri_b, sort, sort_order);
                    }
                    else {
                        List<String> filterList = new ArrayList<>();
                        if (queue_id != null && queue_id > 0)
                            filterList.add("hd_queue_id eq " + String.valueOf(queue_id));
                        if (search_value != null && search_value.length() > 0)
                            filterList.add(ticketSummarySearchFilter(search_domain, search_value));

                        // New servers need the numeric user id from the stored session
                        // information.
                        filterList.add("submitter.id eq " + getSessionInfo().user.id);
                        if (((status_id!= null) && (status_id != 0)))
                            filterList.add("hd_status_id eq " + String.valueOf(status_id));
                        else
                            filterList.add("status.state neq closed");
                        // Example: queue 2, status 0, user 17 gives filtering=hd_queue_id eq
                        // 2,submitter.id eq 17,status.state neq closed.
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited, priority limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sort_order);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getOwnerOrSubmitterTicketSummaries(
                final String owner,
                final String submitter,
                final String ticket_state,
                final int start,
                final int count,
                final String search_domain,
                final String search_value,
                final String sort,
                final String sort_order,
                final INetListener<TicketSummary_Paged> listener) {

            // Lists tickets by owner and/or submitter. The same legacy-style parameters are sent
            // on every version; only the path and the parser follow restApiVersion.
            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() {
                    // An empty ticket state is left out of the key, so null and "" give the same
                    // key.
                    String ticket_state_option = TextUtils.isEmpty(ticket_state) ? "" : ("&ticketState=" + ticket_state);
                    return safeSpiceKey("getOwnerOrSubmitterTicketSummaries" +
                            "&owner=" + owner +
                            "&submitter=" + submitter +
                            ticket_state_option +
                            spiceOptions(start, count, search_domain, search_value, sort, sort_order)
                    );
                }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches API to use tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                    addCountOptions(uri_b, start, count);
                    addOptions(uri_b, search_domain, search_value);
                    addSortOptionsV1(uri_b, sort, sort_order);
                    // Empty owner, submitter or state values add no parameter.
                    if (!TextUtils.isEmpty(owner))
                        uri_b.appendQueryParameter("owner", owner);
                    if (!TextUtils.isEmpty(submitter))
                        uri_b.appendQueryParameter("submitter", submitter);
                    if (!TextUtils.isEmpty(ticket_state))
                        uri_b.appendQueryParameter("ticketState", ticket_state);

                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getMachineRelatedTicketSummaries(
                final Long machine_id,
                final String ticket_state,
                final int start,
                final int count,
                final String search_domain,
                final String search_value,
                final String sort,
                final String sort_order,
                final INetListener<TicketSummary_Paged> listener) {

            // Lists tickets linked to one machine, optionally limited by ticket state.
            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() {
                    String ticket_state_option = TextUtils.isEmpty(ticket_state) ? "" : ("&ticketState=" + ticket_state);
                    return safeSpiceKey("getMachineRelatedTicketSummaries" +
                            "&machineID=" + String.valueOf(machine_id) +
                            ticket_state_option +
                            spiceOptions(start, count, search_domain, search_value, sort, sort_order)
                    );
                }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches API to use tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                    if (priorToVersion8) {
                        addCountOptions(uri_b, start, count);
                        addOptions(uri_b, search_domain, search_value);
                        addSortOptionsV1(uri_b, sort, sort_order);
                        // Legacy servers skip the machine filter for null or -1.
                        if ((machine_id != null) && (machine_id != -1))
                            uri_b.appendQueryParameter("machineID", String.valueOf(machine_id));
                        if (!TextUtils.isEmpty(ticket_state))
                            uri_b.appendQueryParameter("ticketState", ticket_state);
                    }
                    else {
                        List<String> filterList = new ArrayList<>();
                        // New servers add the machine clause only for a positive id.
                        if (machine_id != null && machine_id > 0)
                            filterList.add("machine.id eq " + machine_id);
                        // State cases: "" gives "status.state neq closed"; "all" gives no state
                        // clause; null gives none either; any other value, e.g. "stalled", gives
                        // "status.state eq stalled".
                        if ((ticket_state != null) && ticket_state.length() == 0)
                            filterList.add("status.state neq closed");
                        else if ((ticket_state != null) && !ticket_state.equals("all"))
                            filterList.add("status.state eq " + ticket_state);
                        if ((search_value != null) && (search_value.length() > 0))
                            filterList.add("* co " + search_value);
                        // Example: machine 8 with state "" gives filtering=machine.id eq
                        // 8,status.state neq closed.
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sort_order);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getAssetRelatedTicketSummaries (
                final Long asset_id,
                final String ticket_state,
                final int start,
                final int count,
                final String search_domain,
                final String search_value,
                final String sort,
                final String sort_order,
                final INetListener<TicketSummary_Paged> listener) {

            // Lists tickets linked to one asset, with the same state rules as the machine variant
            // but an "asset.id" clause.
            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                @Override public String getSpiceKey() {
                    String ticket_state_option = TextUtils.isEmpty(ticket_state) ? "" : ("&ticketState=" + ticket_state);
                    return safeSpiceKey("getAssetRelatedTicketSummaries" +
                            "&assetID=" + String.valueOf(asset_id) +
                            ticket_state_option +
                            spiceOptions(start, count, search_domain, search_value, sort, sort_order)
                    );
                }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    // this flag switches API to use tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    Uri.Builder uri_b = getUriBuilder("/api" + ticketsUrl(!priorToVersion8));
                    if (priorToVersion8) {
                        addCountOptions(uri_b, start, count);
                        addOptions(uri_b, search_domain, search_value);
                        addSortOptionsV1(uri_b, sort, sort_order);
                        // Null or -1 means no asset filter on legacy servers.
                        if ((asset_id != null) && (asset_id != -1))
                            uri_b.appendQueryParameter("assetID", String.valueOf(asset_id));
                        if (!TextUtils.isEmpty(ticket_state))
                            uri_b.appendQueryParameter("ticketState", ticket_state);
                    }
                    else {
                        List<String> filterList = new ArrayList<>();
                        if (asset_id != null && asset_id > 0)
                            filterList.add("asset.id eq " + asset_id);
                        // "" means open tickets, "all" adds no state clause, and any other value
                        // must match the state exactly.
                        if ((ticket_state != null) && ticket_state.length() == 0)
                            filterList.add("status.state neq closed");
                        else if ((ticket_state != null) && !ticket_state.equals("all"))
                            filterList.add("status.state eq " + ticket_state);
                        if ((search_value != null) && (search_value.length() > 0))
                            filterList.add("* co " + search_value);
                        // Example: asset 21 with state "all" and no search text gives
                        // filtering=asset.id eq 21.
                        addOptions(uri_b, "filtering", TextUtils.join(",", filterList));
                        addOptions(uri_b, "shaping", "hd_ticket regular,status limited,owner limited, submitter limited", !priorToVersion8);
                        addSortOptionsV5(uri_b, sort, sort_order);
                    }
                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        if (priorToVersion8)
                            return JSONConverter.jsonPaginatedTicketSummariesToDomain(response.getJson());
                        else
                            return TicketSummary_Paged.FromJSON(response.getJson(), start);
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<TicketSummary_Paged> getTicketRelatedTicketSummaries(
                final long ticketIDList[],
                final INetListener<TicketSummary_Paged> listener) {

            // Fetches summaries for a set of ticket ids through the dashboard endpoint's
            // recent-tickets list rather than the ticket list.
            SpiceTask<TicketSummary_Paged> r = new SpiceTask<TicketSummary_Paged>(TicketSummary_Paged.class, listener) {
                // Comma-joins the ids, e.g. {4, 8, 15} gives "4,8,15"; an empty array gives "".
                public String longArrayToString(long [] list) {
                    String result = "";
                    for (int i=0; i<list.length; ++i) {
                        if (i != 0)
                            result += ",";
                        result += String.valueOf(list[i]);
                    }
                    return result;
                }

                @Override public String getSpiceKey() {
                    return safeSpiceKey("getTicketRelatedTicketSummaries" +
                            "&ticketIdList=" + longArrayToString(ticketIDList)
                    );
                }

                @Override public TicketSummary_Paged loadData() throws Exception {
                    Uri.Builder uri_b = getUriBuilder("/api/meta/dashboard");
                    uri_b.appendQueryParameter("recentTickets", longArrayToString(ticketIDList));

                    RestResponse response = getLoginClient().get(uri_b.build());
                    if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                        // The reply's "recent_tickets" array is the whole result, so the page
                        // starts at 0 and its total is its size.
                        JSONArray tickets = response.getJson().getJSONArray("recent_tickets");
                        TicketSummary_Paged page = new TicketSummary_Paged();
                        page.start = 0;
                        page.result = JSONConverter.jsonTicketSummariesToDomain(tickets);
                        page.totalCount = page.result.size();
                        return page;
                    }
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

        @Override
        public SpiceTask<Boolean> deleteTicket(
                final Long ticketID,
                final INetListener<Boolean> listener) {

            // Deletes one ticket; any code other than 200 fails the task.
            SpiceTask<Boolean> r = new SpiceTask<Boolean>(Boolean.class, listener) {
                @Override public String getSpiceKey() { return safeSpiceKey("deleteTicket&ticketId=" + String.valueOf(ticketID));}

                @Override protected Boolean loadData() throws Exception {
                    // this flag switches API to use tickets (api >= 8)
                    boolean priorToVersion8 = (getSessionInfo().restApiVersion < 8);
                    // Example: version 8 and ticket 99 give /api/service_desk/tickets/99; version
                    // 7 gives /api/ticket/99, or /api/helpdesk/myticket/99 for an end user.
                    Uri uri = buildUri("/api" + ticketUrl(!priorToVersion8) + "/" + String.valueOf(ticketID));

                    RestResponse response = getLoginClient().delete(uri);
                    if (response.getHttpResponseCode() == 200)
                        return true;
                    throw new SpiceException(composeErrorMessage(response));
                }
            };
            return r;
        }

    @Override
    public SpiceTask<Long> changeTicketQueue(final Long ticketId, final Long queueId,
        INetListener<Long> listener) {
        // Moves a ticket to another queue with a body-less PUT and, on success, returns the queue
        // id it was given.
        return new SpiceTask<Long>(Long.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("changeQueue" + "&ticketId=" + ticketId + "&queueId=" + queueId);
            }

            @Override
            protected Long loadData() throws Exception {
                boolean isNewK1000Api = getSessionInfo().restApiVersion >= 8;
                // Example: ticket 5 to queue 2 on version 8 gives
                // /api/service_desk/tickets/5/move_to_queue/2.
                Uri uri = buildUri("/api" + ticketUrl(isNewK1000Api) + "/" + ticketId + "/move_to_queue/" + queueId);
                RestResponse response = getLoginClient().put(uri, null);
                if (response.getHttpResponseCode() != 200) {
                    //Ticket was not moved to the queue successfully
                    throw new SpiceException(composeErrorMessage(response));
                }
                return queueId;
            }
        };
    }

    @Override
    public SpiceTask<TicketComment_Paged> getTicketComments(final Long ticketId, INetListener<TicketComment_Paged> listener) {
        // Loads a ticket's change history. The new API adds attachment and user shaping and nests
        // the list under "Changes"; the legacy reply uses "changes". Each element is parsed with
        // the matching converter.
        return new SpiceTask<TicketComment_Paged>(TicketComment_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getTicketComments" + "&ticketId=" + ticketId);
            }

            @Override
            protected TicketComment_Paged loadData() throws Exception {
                boolean isNewK1000Api = getSessionInfo().restApiVersion >= 8;
                Uri.Builder uriBuilder = getUriBuilder("/api" + ticketUrl(isNewK1000Api) + "/" + ticketId + "/changes");
                if (isNewK1000Api) {
                    uriBuilder.appendQueryParameter("shaping", "hd_attachment regular,user limited");
                }
                RestResponse response = getLoginClient().get(uriBuilder.build());
                //Check for success
                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    //Error occurred / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
                //Parse the resulting JSON
                List<TicketComment> items = new ArrayList<TicketComment>();

                // The array key differs only in case between the two versions.
                String resultKey;
                if (isNewK1000Api)
                    resultKey = "Changes";
                else
                    resultKey = "changes";
                JSONArray objResults = response.getJson().getJSONArray(resultKey);
                for (int i = 0; i < objResults.length(); i++) {
                    if (isNewK1000Api) {
                        items.add(TicketComment.FromJSON(objResults.getJSONObject(i)));
                    } else {
                        items.add(JSONConverter.jsonToDomain(objResults.getJSONObject(i),
                            new TicketComment()));
                    }
                }
                //Return the result
                TicketComment_Paged dResult = new TicketComment_Paged();
                // The whole history comes in one reply, so the page starts at 0 and its total
                // equals the parsed count.
                dResult.totalCount = items.size();
                dResult.start = 0;
                dResult.result = items;
                return dResult;
            }
        };
    }

    @Override
    public SpiceTask<TicketWork_Paged> getTicketWorkList(final Long ticketId, INetListener<TicketWork_Paged> listener) {
        // Loads a ticket's work entries. The new API nests them under "Work" in a JSON object; the
        // legacy API returns a bare JSON array.
        return new SpiceTask<TicketWork_Paged>(TicketWork_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getTicketWorks" + "&ticketId=" + ticketId);
            }

            @Override
            protected TicketWork_Paged loadData() throws Exception {
                boolean isNewRestApi = getSessionInfo().restApiVersion >= 8;
                Uri uri = buildUri("/api" + ticketUrl(isNewRestApi) + "/" + ticketId + "/work");
                RestResponse response = getLoginClient().get(uri);
                //Check for success
                if (response.getHttpResponseCode() != 200) {
                    //Error occurred / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
                //Parse the resulting JSON
                List<TicketWork> items = new ArrayList<TicketWork>();
                String resultKey = "";
                JSONArray objResults = null;
                if (isNewRestApi) {
                    resultKey = "Work";
                    objResults = response.getJson().getJSONArray(resultKey);
                } else {
                    objResults = response.getJsonArray();
                }
                // A missing array on the legacy path fails the task with a fixed message instead
                // of an HTTP code.
                if (objResults == null) {
                    throw new SpiceException("Unexpected response");
                }
                for (int i = 0; i < objResults.length(); i++) {
                    if (isNewRestApi) {
                        items.add(TicketWork.FromJSON(objResults.getJSONObject(i)));
                    } else {
                        items.add(JSONConverter.jsonToDomain(objResults.getJSONObject(i), new TicketWork()));
                    }
                }
                //Return the result
                TicketWork_Paged dResult = new TicketWork_Paged();
                // The result is not paged by the server: it starts at 0 and its total is the
                // parsed count.
                dResult.totalCount = items.size();
                dResult.start = 0;
                dResult.result = items;
                return dResult;
            }
        };
    }

    @Override
    public SpiceTask<Void> createTicketWork(final long ticketId, final TicketWork work, INetListener<Void> listener) {
        // Adds a work entry to a ticket. The body comes from TicketWork.toJSON on version 8 and
        // above and from JSONConverter otherwise; a 200 reply completes the task with a null
        // result.
        return new SpiceTask<Void>(Void.class, listener) {
            @Override
            public String getSpiceKey() {
                // The key uses the work entry's string form, so identical entries share a key even
                // across different tickets.
                return safeSpiceKey("createTicketWork" + "&ticketWork=" + work);
            }

            @Override
            protected Void loadData() throws Exception {
                boolean isNewRestApi = getSessionInfo().restApiVersion >= 8;
                String urlPathForApi = "/api" + ticketUrl(isNewRestApi) + "/" + ticketId + "/work";
                Uri uri = buildUri(urlPathForApi);
                JSONObject parameters;
                if (isNewRestApi) {
                    parameters = work.toJSON();
                } else {
                    parameters = JSONConverter.domainToJson(work);
                }
                RestResponse response = getLoginClient().post(uri, parameters);
                //Check for success
                if (response.getHttpResponseCode() != 200) {
                    //Error occurred / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
                return null;
            }
        };
    }

    @Override
    public SpiceTask<Long> deleteTicketWork(final Long ticketId, final Long workId, INetListener<Long> listener) {
        // Deletes one work entry and, on success, returns the work id it was given.
        return new SpiceTask<Long>(Long.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("removeMachinesFromManagedInstall" + "&ticketId=" + ticketId + "&workId=" + workId);
            }

            @Override
            public Long loadData() throws Exception {
                boolean isNewK1000Api = getSessionInfo().restApiVersion >= 8;
                Uri uri = buildUri("/api" + ticketUrl(isNewK1000Api) + "/" + ticketId + "/work/" + workId);
                RestResponse response = getLoginClient().delete(uri);
                //Check for success
                if (response.getHttpResponseCode() != 200) {
                    //Error occurred / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
                //Return the result
                return workId;
            }
        };
    }

    /* Queues */
    @Override
    public SpiceTask<User_Paged> getTicketSubmitters(final int start, final int count, final Long queueId, INetListener<User_Paged> listener) {
        // Lists users who can submit tickets to a queue. The reply may be a JSON object or a bare
        // array; either is converted, and anything else fails the task.
        return new SpiceTask<User_Paged>(User_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getTicketSubmitters" + "&queueId=" + queueId + spiceOptions(start, count));
            }

            @Override
            protected User_Paged loadData() throws Exception {
                // queueUrl(false) keeps the helpdesk or regular queue path whatever the server
                // version.
                Uri.Builder uriBuilder = getUriBuilder("/api" + queueUrl(false) + "/" + queueId + "/ticket_submitters");
                addCountOptions(uriBuilder, start, count);
                RestResponse response = getLoginClient().get(uriBuilder.build());
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJson());
                } else if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJsonArray());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<User_Paged> getTicketApprovers(final int start, final int count, final Long queueId, INetListener<User_Paged> listener) {
        // Same request shape as the submitters list, for the queue's approvers.
        return new SpiceTask<User_Paged>(User_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getTicketApprovers" + "&queueId=" + queueId + spiceOptions(start, count));
            }

            @Override
            protected User_Paged loadData() throws Exception {
                Uri.Builder uriBuilder = getUriBuilder("/api" + queueUrl(false) + "/" + queueId + "/ticket_approvers");
                addCountOptions(uriBuilder, start, count);
                RestResponse response = getLoginClient().get(uriBuilder.build());
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJson());
                } else if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJsonArray());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<User_Paged> getTicketOwners(final int start, final int count, final Long queueId, INetListener<User_Paged> listener) {
        // Same request shape again, for the users who can own tickets in the queue.
        return new SpiceTask<User_Paged>(User_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getTicketOwners" + "&queueId=" + queueId + spiceOptions(start, count));
            }

            @Override
            protected User_Paged loadData() throws Exception {
                Uri.Builder uriBuilder = getUriBuilder("/api" + queueUrl(false) + "/" + queueId + "/ticket_owners");
                addCountOptions(uriBuilder, start, count);
                RestResponse response = getLoginClient().get(uriBuilder.build());
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJson());
                } else if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedUsersToDomain(response.getJsonArray());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<QueuesSettings> getQueuesSettings(INetListener<QueuesSettings> listener) {
        // Loads queue settings into the application-held QueuesSettings object, so the shared
        // instance is updated in place and also returned.
        return new SpiceTask<QueuesSettings>(QueuesSettings.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getQueuesSettings");
            }

            @Override
            protected QueuesSettings loadData() throws Exception {
                Uri uri = buildUri("/api" + queuesUrl() + "/settings");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    return JSONConverter.jsonToDomain(response.getJson(), K1MobileApplication.getQueuesSettings());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }
    /* /Queues */

    //region Machine
    @Override
    public SpiceTask<Machine> getMachine(final Long machineId, INetListener<Machine> listener) {
        // Loads a machine. Version 6 and above make a second request to the inventory endpoint
        // with machine and location shaping and pass both replies to the converter; older servers
        // pass null for the second reply.
        return new SpiceTask<Machine>(Machine.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachine" + "&machineId=" + machineId);
            }

            @Override
            protected Machine loadData() throws Exception {
                Boolean isNewRestApi = getSessionInfo().restApiVersion >= 6;
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId));
                // GET /machine/{ID}
                // Throws unless the HTTP code is 200 with a JSON body
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                    if (isNewRestApi) {
                        Uri uriMachEx = buildUri("/api/inventory/machines/" + String.valueOf(machineId) + // GET /api/inventory/machines/{ID}?shaping
                            "?shaping=machine+limited,asset_location+limited");
                        RestResponse responseMachEx = getLoginClient().get(uriMachEx);
                        if (response.getHttpResponseCode() == 200 && response.getJson() != null) {
                            return JSONConverter.jsonToDomain(response.getJson(), responseMachEx.getJson(), new Machine());
                        } else {
                            throw new SpiceException(composeErrorMessage(response));
                        }
                    }
                    return JSONConverter.jsonToDomain(response.getJson(), null, new Machine());
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<Boolean> forceMachineCheckin(final Long machineId, INetListener<Boolean> listener) {

        // Asks the appliance to check the machine in now, with a body-less PUT; only 200 counts as
        // success.
        return new SpiceTask<Boolean>(Boolean.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("forceMachineCheckin" + "&machineId=" + machineId);
            }

            @Override
            protected Boolean loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + machineId + "/forcecheckin");
                RestResponse response = getLoginClient().put(uri, null);
                //Check result
                if (response.getHttpResponseCode() == 200)
                //Success! Return result

                    return true;
                else {
                    //Failed to check in / unexpected result
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    /**
     * get list of patches installed
     */
    @Override
    public SpiceTask<NamedEntity_Paged> getMachineInstalledPatches(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        // The reply is a bare JSON array; each entry becomes an item titled by its DISPLAY_NAME.
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineInstalledPatches" + "&machineId=" + machineId);
            }

            @Override
            public NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/installedpatches");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedToListOfTitledEntities(response.getJsonArray(), "DISPLAY_NAME");
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<NamedEntity_Paged> getMachineServices(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        // The services list arrives whole, so the paged wrapper is built here with start 0 and a
        // total equal to the item count.
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineServices" + "&machineId=" + machineId);
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/services");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    List<NamedEntity> nEntity = JSONConverter.jsonToListOfTitledEntities(response.getJsonArray(), "DISPLAY_NAME");
                    NamedEntity_Paged nEntityPaged = new NamedEntity_Paged();
                    nEntityPaged.result = nEntity;
                    nEntityPaged.start = 0;
                    nEntityPaged.totalCount = nEntity.size();
                    return nEntityPaged;
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<NamedEntity_Paged> getMachineStartupPrograms(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        // Same handling as services: a bare array titled by DISPLAY_NAME, wrapped as one complete
        // page.
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineStartupPrograms" + "&machineId=" + machineId);
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/startupprograms");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    List<NamedEntity> nEntity = JSONConverter.jsonToListOfTitledEntities(response.getJsonArray(), "DISPLAY_NAME");
                    NamedEntity_Paged nEntityPaged = new NamedEntity_Paged();
                    nEntityPaged.result = nEntity;
                    nEntityPaged.start = 0;
                    nEntityPaged.totalCount = nEntity.size();
                    return nEntityPaged;
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    /**
     * get machine custom fields
     */
    @Override
    public SpiceTask<NamedEntity_Paged> getMachineCustomFields(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        // Custom inventory entries have no ids; each is built from its DISPLAY_NAME and VALUE
        // fields.
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineCustomFields" + "&machineId=" + machineId);
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/custominventory");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedToListOfEntitiesWithNoID(response.getJsonArray(), "DISPLAY_NAME", "VALUE");
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }

    @Override
    public SpiceTask<NamedEntity_Paged> getMachineUploadedFiles(final Long machineId, INetListener<NamedEntity_Paged> listener) {
        // Uploaded files have no ids either; only DISPLAY_NAME is read.
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineUploadedFiles" + "&machineId=" + machineId);
            }

            @Override
            public NamedEntity_Paged loadData() throws Exception {
                Uri uri = buildUri("/api/machine/" + String.valueOf(machineId) + "/uploadedfiles");
                RestResponse response = getLoginClient().get(uri);
                if (response.getHttpResponseCode() == 200 && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedToListOfEntitiesWithNoID(response.getJsonArray(), "DISPLAY_NAME");
                } else {
                    throw new SpiceException(composeErrorMessage(response));
                }
            }
        };
    }
    //endregion
    @Override
    /**
     * Gets a list of software summaries.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the list of software summaries. Returns paginated result.
     */
    public SpiceTask<SoftwareSummary_Paged> getSoftwareSummaries(final int start,
                                                                 final int count,
                                                                 final String searchDomain,
                                                                 final String searchQuery,
                                                                 final String sortBy,
                                                                 final String sortDir,
                                                                 INetListener<SoftwareSummary_Paged> listener) {
        // Lists software with the legacy paging, search and sort parameters, whatever the server
        // version.
        return new SpiceTask<SoftwareSummary_Paged>(SoftwareSummary_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftwareSummaries" + spiceOptions(start, count, searchDomain,
                        searchQuery, sortBy, sortDir));
            }

            @Override
            public SoftwareSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceUrl = getUriBuilder("/api/software");
                addCountOptions(serviceUrl, start, count);
                addOptions(serviceUrl, searchDomain, searchQuery);
                addSortOptionsV1(serviceUrl, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceUrl.build());
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedSoftwareSummariesToDomain(response.getJson());
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of software summaries for a given machine.
     * @param machineId The machine identification for which to retrieve software.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the list of software summaries. Returns paginated result.
     */
    public SpiceTask<SoftwareSummary_Paged> getSoftwareSummariesForMachine(final Long machineId,
                                                                           final int start,
                                                                           final int count,
                                                                           final String searchDomain,
                                                                           final String searchQuery,
                                                                           final String sortBy,
                                                                           final String sortDir,
                                                                           INetListener<SoftwareSummary_Paged> listener) {
        // Same legacy parameters, scoped to one machine by the path.
        return new SpiceTask<SoftwareSummary_Paged>(SoftwareSummary_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftwareSummariesForMachine&machineId=" + String.valueOf(machineId)
                        + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
            }

            @Override
            public SoftwareSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceUrl = getUriBuilder("/api/machine/" + String.valueOf(machineId) + "/software");
                addCountOptions(serviceUrl, start, count);
                addOptions(serviceUrl, searchDomain, searchQuery);
                addSortOptionsV1(serviceUrl, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceUrl.build());
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedSoftwareSummariesToDomain(response.getJson());
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets software details.
     * @param softwareId The software identification to retrieve information for.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the software information.
     */
    public SpiceTask<Software> getSoftware(final Long softwareId, INetListener<Software> listener) {
        // Fetches one software record; only a 200 JSON reply converts.
        return new SpiceTask<Software>(Software.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftware&softwareId=" + String.valueOf(softwareId));
            }

            @Override
            protected Software loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/software/" + String.valueOf(softwareId));
                RestResponse response = getLoginClient().get(serviceUrl);
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null)
                    return JSONConverter.jsonToDomain(response.getJson(), new Software());

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Updates a software.
     * @param software The software details to update.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to update a software.
     */
    public SpiceTask<Boolean> putSoftware(final Software software, INetListener<Boolean> listener) {
        return new SpiceTask<Boolean>(Boolean.class, listener) {

            @Override
            public String getSpiceKey() {
                // The key uses the software's string form, so identical updates share one key.
                return safeSpiceKey("putSoftware&software=" + String.valueOf(software));
            }

            @Override
            protected Boolean loadData() {
                // Nothing is sent to the server; always reports success.
                return true;
            }
        };
    }
    @Override
    /**
     * Gets compatible operating systems for a given software.
     * @param softwareId The software identification for which to retrieve compatible operating system information.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get a list of operating systems that this software may be installed on.
     */
    public SpiceTask<NamedEntity_Paged> getSoftwareOperatingSystems(final Long softwareId,
                                                                    INetListener<NamedEntity_Paged> listener) {
        // Operating systems arrive as a bare array titled by each entry's NAME field.
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftwareOperatingSystems&softwareId=" + String.valueOf(softwareId));
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/software/" + String.valueOf(softwareId) + "/operatingsystems");
                RestResponse response = getLoginClient().get(serviceUrl);
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedToListOfTitledEntities(response.getJsonArray(), "NAME");
                }
                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of associated files for a given software.
     * @param softwareId The software identification for which to retrieve the associated files.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get a list of associated files for this software.
     */
    public SpiceTask<AssociatedFile_Paged> getSoftwareAssociatedFiles(final Long softwareId,
                                                                      INetListener<AssociatedFile_Paged> listener) {
        // Associated files arrive as a bare JSON array, which the converter turns into a page.
        return new SpiceTask<AssociatedFile_Paged>(AssociatedFile_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftwareAssociatedFiles&softwareId=" + String.valueOf(softwareId));
            }

            @Override
            protected AssociatedFile_Paged loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/software/" + String.valueOf(softwareId) + "/associatedfiles");
                RestResponse response = getLoginClient().get(serviceUrl);
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedToListOfAssociatedFiles(response.getJsonArray());
                }
                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of licenses for a given software.
     * @param softwareId The software identification for which to retrieve the associated records.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get a list of licenses for this software.
     */
    public SpiceTask<License_Paged> getSoftwareLicenses(final Long softwareId,
                                                        INetListener<License_Paged> listener) {
        // Licenses also arrive as a bare JSON array.
        return new SpiceTask<License_Paged>(License_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getSoftwareLicenses&softwareId=" + String.valueOf(softwareId));
            }

            @Override
            protected License_Paged loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/software/" + String.valueOf(softwareId) + "/licenses");
                RestResponse response = getLoginClient().get(serviceUrl);
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
                    return JSONConverter.jsonPaginatedToListOfLicenses(response.getJsonArray());
                }
                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets the details of a managed install.
     * @param managedInstallId The managed install identification.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the managed install.
     */
    public SpiceTask<ManagedInstall> getManagedInstall(final Long managedInstallId, INetListener<ManagedInstall> listener) {
        // The log line is written when the task is created, not when it runs.
        DebugLog.v("getManagedInstall called, managedInstallId = " + managedInstallId);
        return new SpiceTask<ManagedInstall>(ManagedInstall.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getManagedInstall&managedInstallId=" + String.valueOf(managedInstallId));
            }

            @Override
            public ManagedInstall loadData() throws Exception {
                final Uri serviceUrl = buildUri("/api/mi/" + String.valueOf(managedInstallId));

                RestResponse response = getLoginClient().get(serviceUrl);
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonToDomain(response.getJson(), new ManagedInstall());
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of managed install summaries.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get managed install summaries. Returns paginated result.
     */
    public SpiceTask<ManagedInstallSummary_Paged> getManagedInstallSummaries(final int start,
                                                                             final int count,
                                                                             final String searchDomain,
                                                                             final String searchQuery,
                                                                             final String sortBy,
                                                                             final String sortDir,
                                                                             INetListener<ManagedInstallSummary_Paged> listener) {
        // Lists managed installs with the legacy paging, search and sort parameters.
        return new SpiceTask<ManagedInstallSummary_Paged>(ManagedInstallSummary_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getManagedInstallSummaries" + spiceOptions(start, count, searchDomain,
                        searchQuery, sortBy, sortDir));
            }

            @Override
            public ManagedInstallSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceURL = getUriBuilder("/api/mi");
                addCountOptions(serviceURL, start, count);
                addOptions(serviceURL, searchDomain, searchQuery);
                addSortOptionsV1(serviceURL, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceURL.build());
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonPaginatedManagedInstallationsToDomain(response.getJson());
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of compatible managed installs for this OS.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param osName The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get compatible managed install summaries. Returns paginated result.
     */
    public SpiceTask<ManagedInstallSummary_Paged> getCompatibleManagedInstallSummaries(final int start,
                                                                                       final int count,
                                                                                       final String searchDomain,
                                                                                       final String osName,
                                                                                       final String sortBy,
                                                                                       final String sortDir,
                                                                                       INetListener<ManagedInstallSummary_Paged> listener) {
        // Lists managed installs that match an operating system; osName is sent as the os_name
        // parameter, and duplicate ids in the returned page are merged.
        DebugLog.v("getCompatibleManagedInstallSummaries called, osName = " + osName);
        return new SpiceTask<ManagedInstallSummary_Paged>(ManagedInstallSummary_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getCompatibleManagedInstallSummaries" + spiceOptions(start, count, searchDomain,
                        osName, sortBy, sortDir));
            }

            @Override
            public ManagedInstallSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceURL = getUriBuilder("/api/mi");
                addCountOptions(serviceURL, start, count);
                addOptions(serviceURL, "os_name", osName);
                addSortOptionsV1(serviceURL, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceURL.build());
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    ManagedInstallSummary_Paged result =
                            JSONConverter.jsonPaginatedManagedInstallationsToDomain(response.getJson());
                    // Keep one item per id
                    if (result.result != null && result.result.size() > 0) {
                        // Entries are keyed by id, so a later entry replaces an earlier one with
                        // the same id, and the rebuilt list follows HashMap order rather than the
                        // server's sort. Example: ids 1, 2, 2, 3, 3 with totalCount 40 leave three
                        // items, 2 duplicates, and totalCount 38.
                        HashMap<Long, ManagedInstallSummary> miMap = new HashMap<>();
                        for (ManagedInstallSummary mi : result.result) {
                            miMap.put(mi.id, mi);
                        }
                        int duplicates = result.result.size() - miMap.size();
                        result.result = new ArrayList<>(miMap.values());
                        // The server's total count is reduced by the duplicates dropped from this
                        // page, so paging continues past the first page.
                        result.totalCount -= duplicates;
                    }
                    return result;
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Searches the server for the given query.
     * @param query The text to search for.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get the search results.
     */
    public SpiceTask<GlobalSearchInformation> globalSearch(final String query,
                                                           INetListener<GlobalSearchInformation> listener) {
        // Runs one server-side search and converts the whole reply into a GlobalSearchInformation.
        return new SpiceTask<GlobalSearchInformation>(GlobalSearchInformation.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("globalSearch&query=" + query);
            }

            @Override
            public GlobalSearchInformation loadData() throws Exception {
                final Uri.Builder serviceURL = getUriBuilder("/api/search");
                serviceURL.appendQueryParameter("query", query);

                RestResponse response = getLoginClient().get(serviceURL.build());
                if(response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
                    return JSONConverter.jsonToDomain(response.getJson(), new GlobalSearchInformation());
                }
                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets a list of a machines for a managed install.
     * @param managedInstallId The managed install identification.
     * @param machineId The machine identification to filter by; null or -1 for no filter.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get machine summaries for a managed install. Returns paginated result.
     */
    public SpiceTask<MachineSummary_Paged> getManagedInstallMachineSummaries(
            final Long managedInstallId,
            final Long machineId,
            final int start,
            final int count,
            final String searchDomain,
            final String searchQuery,
            final String sortBy,
            final String sortDir,
            INetListener<MachineSummary_Paged> listener) {
        DebugLog.v("getManagedInstallMachineSummaries called, managedInstallId = " + managedInstallId);
        // Lists machines for a managed install with legacy parameters; a machine id other than
        // null or -1 narrows it to that machine.
        return new SpiceTask<MachineSummary_Paged>(MachineSummary_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getManagedInstallMachineSummaries&managedInstallId=" + managedInstallId + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
            }// getSpiceKey()

            @Override
            public MachineSummary_Paged loadData() throws Exception {
                final Uri.Builder serviceUrl = getUriBuilder("/api/mi/" + managedInstallId + "/machines");

                addCountOptions(serviceUrl, start, count);
                addOptions(serviceUrl, searchDomain, searchQuery);
                addSortOptionsV1(serviceUrl, sortBy, sortDir);
                if (machineId != null && machineId != -1) {
                    serviceUrl.appendQueryParameter("id", String.valueOf(machineId));
                }

                RestResponse response = getLoginClient().get(serviceUrl.build());
                if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // The legacy converter form is used, with no result key.
                return JSONConverter.jsonPaginatedMachineSummariesToDomain(response.getJson(), false, null);
            }// loadData()

        };
    }// getManagedInstallMachineSummaries()
    @Override
    /**
     * Gets a list of a machines that are compatible with a managed install.
     * Servers with REST API version 7 or later are queried through the filtering endpoint,
     * older ones through the per managed install endpoint.
     * @param managedInstallId The managed install identification.
     * @param start The start index for the paginated request.
     * @param count The run count of items for the paginated request.
     * @param searchDomain The domain to filter the search query by.
     * @param searchQuery The string to filter the search query by.
     * @param sortBy The field to sort the returned values by.
     * @param sortDir The direction (ASC or DESC) to sort the results by.
     * @param listener The listener to handle callbacks for the asynchronous task.
     * @return An asynchronous request to get machine summaries for a managed install. Returns paginated result.
     */
    public SpiceTask<MachineSummary_Paged> getManagedInstallCompatibleMachineSummaries(final Long managedInstallId,
                                                                                       final int start,
                                                                                       final int count,
                                                                                       final String searchDomain,
                                                                                       final String searchQuery,
                                                                                       final String sortBy,
                                                                                       final String sortDir,
                                                                                       INetListener<MachineSummary_Paged> listener) {
        DebugLog.v("getManagedInstallCompatibleMachineSummaries called, managedInstallId = " + managedInstallId);
        return new SpiceTask<MachineSummary_Paged>(MachineSummary_Paged.class, listener) {

            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getManagedInstallCompatibleMachineSummaries&managedInstallId=" + managedInstallId + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
            }// getSpiceKey()

            @Override
            public MachineSummary_Paged loadData() throws Exception {
                // Version 7 and above query the shared compatible-machines endpoint with filtering
                // clauses; older servers query the per-install endpoint with a plain searchString.
                Boolean requiresFiltering = false;
                String query = searchQuery;
                if (getSessionInfo().restApiVersion >= 7) {
                    requiresFiltering = true;
                    ArrayList<String> filters = new ArrayList<>(2);
                    filters.add("mi.id eq " + String.valueOf(managedInstallId));
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        filters.add("* co " + searchQuery);
                    }
                    // Example: install 12 with search "lab" gives "mi.id eq 12,* co lab"; with no
                    // search text only the install clause remains.
                    query = TextUtils.join(",", filters);

                }
                String url = requiresFiltering ? "/api/managed_install/compatible_machines" :
                        "/api/mi/" + managedInstallId + "/compatibleMachines";
                final Uri.Builder serviceUrl = getUriBuilder(url);

                addCountOptions(serviceUrl, start, count);
                // The parameter name follows the same switch, so the joined clauses are sent as
                // filtering and the raw text as searchString.
                addOptions(serviceUrl, requiresFiltering ? "filtering" : "searchString", query);
                addSortOptionsV1(serviceUrl, sortBy, sortDir);

                RestResponse response = getLoginClient().get(serviceUrl.build());
                if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // The filtering endpoint nests its list under "CompatibleMachines"; the legacy
                // reply needs no key.
                return JSONConverter.jsonPaginatedMachineSummariesToDomain(
                        response.getJson(), requiresFiltering, requiresFiltering ? "CompatibleMachines" : null);
            }// loadData()

        };
    }// getManagedInstallCompatibleMachineSummaries()
    @Override
    public SpiceTask<Boolean> addMachinesToManagedInstall(final Long managedInstallId,
                                                          final Long[] machineIdList,
                                                          INetListener<Boolean> listener) {
        // Adds machines to a managed install by POSTing their ids as {"machines":[...]}.
        return new SpiceTask<Boolean>(Boolean.class, listener) {
            @Override
            public String getSpiceKey() {
                // Ids are comma-joined in the key, e.g. [3, 7] gives "3,7".
                return safeSpiceKey("addMachinesToManagedInstall&managedInstallId=" + managedInstallId +
                        "&machineIdList=" + TextUtils.join(",", machineIdList));
            }

            @Override
            public Boolean loadData() throws Exception {
                JSONObject obj = new JSONObject();
                JSONArray machineJsonArray = new JSONArray();

                for (Long machine : machineIdList) {
                    machineJsonArray.put(machine);
                }

                obj.put("machines", machineJsonArray);

                final Uri serviceUrl = buildUri("/api/mi/" + managedInstallId + "/addMachines");
                final RestResponse response = getLoginClient().post(serviceUrl, obj);
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    public SpiceTask<Boolean> removeMachinesFromManagedInstall(final Long managedInstallId, final Long[] machineIdList, INetListener<Boolean> listener) {
        // Mirror of the add task: same body shape, sent to the removeMachines path.
        return new SpiceTask<Boolean>(Boolean.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("removeMachinesFromManagedInstall&managedInstallId=" + managedInstallId +
                        "&machineIdList=" + TextUtils.join(",", machineIdList));
            }

            @Override
            public Boolean loadData() throws Exception {
                JSONObject obj = new JSONObject();
                JSONArray machineJsonArray = new JSONArray();

                for (Long machine : machineIdList) {
                    machineJsonArray.put(machine);
                }

                obj.put("machines", machineJsonArray);

                final Uri serviceUrl = buildUri("/api/mi/" + managedInstallId + "/removeMachines");
                final RestResponse response = getLoginClient().post(serviceUrl, obj);
                if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
                    return true;
                }

                throw new SpiceException(composeErrorMessage(response));
            }
        };
    }
    @Override
    /**
     * Gets the URL for the preview of the attachment.
     * @note Only pictures (or files without extension) get a preview URL.
     * @param attachment The attachment for which to retrieve the URL.
     * @return The URL for the attachment or an empty string.
     */
    public String getAttachmentUrl(TicketAttachmentSummary attachment) {
        // A name with no extension counts as previewable. Example: "photo.PNG" gives the preview
        // URL for its id, because the comparison ignores case; "report.pdf" gives "".
        String extension = Utilities.getFileExtension(attachment.name);
        if ((extension == null) ||
                (extension.equalsIgnoreCase("jpg")) ||
                (extension.equalsIgnoreCase("jpeg")) ||
                (extension.equalsIgnoreCase("gif")) ||
                (extension.equalsIgnoreCase("png"))) {
            // Preview URL of the attachment
            final Uri serviceURL = buildUri("/api" + attachmentUrl() + "/preview/" + attachment.id);
            return serviceURL.toString();
        }

        return "";
    }

    /**
     * This fetches the document for a ticket attachment.
     *
     * @param attachment    The attachment we need to fetch.
     * @param listener      The listener to notify when the task is complete.
     * @return  A document task.
     */
    @Override
    public SpiceTask<Document> getAttachmentDocument(final TicketAttachmentSummary attachment,
                                                     final INetListener<Document> listener) {
        return new SpiceTask<Document>(Document.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getAttachmentImage&attachment=" + attachment);
            }

            @Override
            public Document loadData() throws Exception {
                // The attachment is fetched by id; passing this task to getRaw lets the download
                // be tied to it, and isCancelled is checked right after.
                Uri fetchUri = buildUri("/api" + attachmentUrl() + "/" + attachment.id);

                RestResponse response = getLoginClient().getRaw(fetchUri, this);

                // On cancellation the listener is told directly and null is returned; the
                // placeholder Document built here is not returned.
                if (isCancelled()) {
                    Document doc = new Document();
                    doc.id = attachment.id;
                    doc.name = "";
                    doc.localFilePath = "";
                    doc.size = 0L;
                    doc.type = "";
                    listener.onNetCancel();
                    return null;
                }

                if (response.getHttpResponseCode() != 200) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                Document doc = new Document();
                doc.id = attachment.id;
                doc.name = response.getRemoteFileName();
                doc.localFilePath = response.getLocalFilePath();
                doc.size = response.getFileSize();
                doc.type = response.getFileType();

                // Missing or generic content types are derived from the file extension.
                if (doc.type == null || doc.type.isEmpty() ||
                        doc.type.equalsIgnoreCase("application/force-download")) {
                    MimeTypeMap ext = MimeTypeMap.getSingleton();
                    String extension = Utilities.getFileExtension(doc.name);
                    doc.type = ext.getMimeTypeFromExtension(extension);
                    if (doc.type == null || doc.type.isEmpty()) {
                        doc.type = "application/" + extension;
                    }
                }

                return doc;
            }
        };
    }

    /**
     * This generates the preview URL for a knowledge base article attachment image.
     *
     * @param articleId     The article ID which has this attachment.
     * @param attachment    The attachment we need to get the image URL for.
     * @return  An image URL for the specific attachment, or an empty string if it is not an image.
     */
    @Override
    public String getArticleAttachmentUrl(Long articleId, KnowledgeBaseAttachment attachment) {
        // The name is URL-encoded as UTF-8 before it joins the path; if encoding fails the empty
        // result is kept.
        String result = "";
        try {
            String fileExtension = Utilities.getFileExtension(attachment.name);
            if (fileExtension == null ||
                    fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") ||
                    fileExtension.equalsIgnoreCase("gif") || fileExtension.equalsIgnoreCase("png")) {
                result = buildUri("/api" + articleAttachmentUrl() + articleId + "/attachmentPreview/" +
                        URLEncoder.encode(attachment.name, "UTF-8")).toString();
            }
        }
        catch (UnsupportedEncodingException e) {
            ;
        }

        return result;
    }

    /**
     * This fetches the document for a knowledge base article attachment.
     *
     * @param articleId     The article ID which has this attachment.
     * @param attachment    The attachment we need to fetch.
     * @param listener      The listener to notify when the task is complete.
     * @return  A document task.
     */
    @Override
    public SpiceTask<Document> getArticleAttachmentDocument(final Long articleId, final KnowledgeBaseAttachment attachment,
                                                            final INetListener<Document> listener) {
        return new SpiceTask<Document>(Document.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getAttachmentImage&attachment=" + attachment);
            }

            @Override
            public Document loadData() throws Exception {
                // Unlike ticket attachments, article attachments are addressed by article id and
                // encoded file name rather than by attachment id.
                Uri fetchUri = buildUri("/api" + articleAttachmentUrl() + String.valueOf(articleId) + "/attachment/" +
                        URLEncoder.encode(attachment.name, "UTF-8"));

                RestResponse response = getLoginClient().getRaw(fetchUri, this);

                // Same cancellation handling as the ticket attachment task: the listener is
                // notified and null is returned.
                if (isCancelled()) {
                    Document doc = new Document();
                    doc.id = attachment.id;
                    doc.name = "";
                    doc.localFilePath = "";
                    doc.size = 0L;
                    doc.type = "";
                    listener.onNetCancel();
                    return null;
                }

                if (response.getHttpResponseCode() != 200) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                Document doc = new Document();
                doc.id = attachment.id;
                doc.name = response.getRemoteFileName();
                doc.localFilePath = response.getLocalFilePath();
                doc.size = response.getFileSize();
                doc.type = response.getFileType();

                // Missing or generic content types are derived from the file extension.
                if (doc.type == null || doc.type.isEmpty() ||
                        doc.type.equalsIgnoreCase("application/force-download")) {
                    // Same MIME fallback as for ticket attachments.
                    MimeTypeMap ext = MimeTypeMap.getSingleton();
                    String extension = Utilities.getFileExtension(doc.name);
                    doc.type = ext.getMimeTypeFromExtension(extension);
                    if (doc.type == null || doc.type.isEmpty()) {
                        doc.type = "application/" + extension;
                    }
                }

                return doc;
            }
        };
    }

    /**
     * This gets us a list of ticket queues.
     *
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<TicketQueue_Paged> getTicketQueues(INetListener<TicketQueue_Paged> listener) {
        // The one-argument form asks for every queue, not just the ones open for submission.
        return getTicketQueues(listener, false);
    }

    /**
     * This gets us a list of ticket queues.
     *
     * @param listener  The listener to hear from when results arrive.
     * @param forSubmit Whether only queues for ticket submission are wanted.
     */
    @Override
    public SpiceTask<TicketQueue_Paged> getTicketQueues(final INetListener<TicketQueue_Paged> listener,
                                                        final Boolean forSubmit) {
        // Loads ticket queues and, as a side effect, clears the saved queue selection in
        // Preferences when that queue is no longer listed under the same name.
        return new SpiceTask<TicketQueue_Paged>(TicketQueue_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                // Submission-only and full lists get different keys.
                return safeSpiceKey(forSubmit ? "getTicketQueuesSubmit" : "getTicketQueues");
            }

            @Override
            public TicketQueue_Paged loadData() throws Exception {
                // The submission filter is appended as a literal query string to the path.
                Uri fetchUri = buildUri("/api" + queuesUrl() + (forSubmit ? "?filter=ticketSubmit" : ""));

                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                List<TicketQueue> queues = JSONConverter.jsonToDomain(response.getJsonArray());

                // If we are a saved selection and in this queue list (and the name is still the same),
                // that is great.  If not, then we will clear our queue selection.
                Preferences prefs = Preferences.getInstance();
                Long selectedQueueId = prefs.getSelectedTicketQueueID();
                String selectedQueueName = prefs.getSelectedTicketQueueName();

                boolean isSelectedQueueInList = false;
                for (TicketQueue queue : queues) {
                    // Example: saved id 4 named "IT" stays selected only if queue 4 is listed and
                    // still named "IT"; a rename or a missing queue clears it, and so does a null
                    // saved id, which matches no queue.
                    if (queue.id.equals(selectedQueueId)) {
                        isSelectedQueueInList = queue.name.equals(selectedQueueName);
                        break;
                    }
                }

                if (!isSelectedQueueInList) {
                    prefs.clearSelectedTicketQueue();
                }

                // The list is not paged by the server, so the page starts at 0 with a total equal
                // to its size.
                TicketQueue_Paged result = new TicketQueue_Paged();
                result.result = queues;
                result.start = 0;
                result.totalCount = queues.size();
                return result;
            }
        };
    }

    @Override
    public SpiceTask<Version> getApiVersion(final String server, final Boolean useSsl,
                                            final INetListener<Version> listener) {

        // Reports the status code, the version and the appliance-type header of /api/version as
        // plain values. It does not throw on a non-200 reply; the caller reads the codes itself.
        return new SpiceTask<Version>(Version.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getApiVersion&server=" + server);
            }

            @Override
            public Version loadData() throws Exception {
                // The static helper builds the URL with an explicit scheme from useSsl,
                // independent of the session's own setting.
                Uri fetchUrl = Uri.parse(SessionImpl.buildUrlString(useSsl ? "https" : "http", server, "/api/version"));
                RestResponse response = getLoginClient().get(fetchUrl);

                Version result = new Version();
                result.put("statuscode", Integer.toString(response.getHttpResponseCode()));
                if (response.getJson() != null && response.getJson().has("version")) {
                    result.put("version", response.getJson().getString("version"));
                } else {
                    // A reply without a version field stores a null version, so the key is always
                    // present in the result.
                    result.put("version", null);
                }
                result.put("x-dellkace-appliance", response.getHeaderField("x-dellkace-appliance"));

                return result;
            }
        };
    }

    /**
     * This gets us the statistics for a selected queue.
     *
     * @param newTicketHorizonHrs   The number of hours we consider tickets "new".
     * @param queueID               The queue ID that we are interested in.
     * @param listener              The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<TicketStatistics> getTicketStatisticsForQueue(final int newTicketHorizonHrs,
                                                                   final Long queueID,
                                                                   final INetListener<TicketStatistics> listener) {
        // Loads ticket statistics for one queue; a null or 0 queue id adds no queue parameter,
        // which leaves the statistics for all queues.
        return new SpiceTask<TicketStatistics>(TicketStatistics.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getTicketStatisticsForQueue&newTicketHorizonHours=" + newTicketHorizonHrs +
                                              "&queueId=" + queueID);
            }

            @Override
            public TicketStatistics loadData() throws Exception {
                Uri.Builder urib = getUriBuilder("/api/tickets/stats");
                addQueueOptions(urib, queueID);
                // The horizon is sent in hours, e.g. 48 counts tickets created in the last two
                // days.
                urib.appendQueryParameter("createdWithin", String.valueOf(newTicketHorizonHrs));

                RestResponse response = getLoginClient().get(urib.build());

                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                TicketStatistics stats = JSONConverter.jsonToDomain(response.getJson(), new TicketStatistics());
                return stats;
            }
        };
    }

    /**
     * This gets us the end user statistics for a selected queue.
     *
     * @param queueId               The queue ID that we are interested in.
     * @param listener              The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<EndUserQueueStatistics> getEndUserTicketStatisticsForQueue(final long queueId,
                                                                                final INetListener<EndUserQueueStatistics> listener) {
        // End-user statistics always use the helpdesk queue path, with no version switch.
        return new SpiceTask<EndUserQueueStatistics>(EndUserQueueStatistics.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getEndUserTicketStatisticsForQueue&queueId=" + queueId);
            }

            @Override
            public EndUserQueueStatistics loadData() throws Exception {
                Uri fetchUri = buildUri("/api/helpdesk/myqueue/" + String.valueOf(queueId) + "/stats");

                RestResponse response = getLoginClient().get(fetchUri);

                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                EndUserQueueStatistics stats = JSONConverter.jsonToDomain(response.getJson(), new EndUserQueueStatistics());
                return stats;
            }
        };
    }

    /**
     * This gets us the knowledge base statistics.
     *
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<KnowledgeBaseStatistics> getKnowledgeBaseStatistics(final INetListener<KnowledgeBaseStatistics> listener) {
        // Loads knowledge base statistics; because isStats is true, the path is the stats form of
        // the legacy base even on version 6 and above.
        return new SpiceTask<KnowledgeBaseStatistics>(KnowledgeBaseStatistics.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getKnowledgeBaseStatistics");
            }

            @Override
            public KnowledgeBaseStatistics loadData() throws Exception {
                Boolean useNewFormat = getSessionInfo().restApiVersion >= 6;
                Uri fetchUri = buildUri("/api" + kbarticlesUrl(useNewFormat, false, true));

                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                KnowledgeBaseStatistics stats = JSONConverter.jsonToDomain(response.getJson(),
                        new KnowledgeBaseStatistics());
                return stats;
            }
        };
    }

    /**
     * This gets us a list of knowledge base article summaries.
     *
     * @param start     Initial page item.
     * @param count     Number of page items.
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<KnowledgeBaseArticleSummary_Paged> getKnowledgeBaseArticleSummaries(
            final int start,
            final int count,
            final String searchDomain,
            final String searchKey,
            final String sortedField,
            final String sortOrder,
            final Boolean popularOnly,
            final INetListener<KnowledgeBaseArticleSummary_Paged> listener) {
        // Lists knowledge base articles. Version 6 and above use the SSP article paths, the new
        // count and search handling, and V5 sorting; older servers use the legacy forms.
        return new SpiceTask<KnowledgeBaseArticleSummary_Paged>(KnowledgeBaseArticleSummary_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getKnowledgeBaseArticleSummaries" +
                                            spiceOptions(start, count, searchDomain, searchKey, sortedField, sortOrder));
            }

            @Override
            public KnowledgeBaseArticleSummary_Paged loadData() throws Exception {
                Boolean useNewFormat = getSessionInfo().restApiVersion >= 6;
                // popularOnly changes the path only on version 6 and above; older servers ignore
                // it.
                Uri.Builder urib = getUriBuilder("/api" + kbarticlesUrl(useNewFormat, popularOnly, false));
                addCountOptions(urib, start, count, useNewFormat);
                // With the new format a "searchString" domain is rewritten to filtering, e.g.
                // "vpn" becomes filtering=* co vpn.
                addOptions(urib, searchDomain, searchKey, useNewFormat);
                if (useNewFormat) {
                    addSortOptionsV5(urib, sortedField, sortOrder);
                } else {
                    addSortOptionsV1(urib, sortedField, sortOrder);
                }

                RestResponse response = getLoginClient().get(urib.build());

                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                KnowledgeBaseArticleSummary_Paged articles = JSONConverter.jsonPaginatedKnowledgeBaseArticleSummariesToDomain(response.getJson(),
                        useNewFormat);
                return articles;
            }
        };
    }

    /**
     * This gets us details for a specific knowledge base article.
     *
     * @param knowledgeBaseArticleId    The article ID for the message.
     * @param listener                  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<KnowledgeBaseArticle> getKnowledgeBaseArticle(final Long knowledgeBaseArticleId,
                                                                   final INetListener<KnowledgeBaseArticle> listener) {
        return new SpiceTask<KnowledgeBaseArticle>(KnowledgeBaseArticle.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getKnowledgeBaseArticle&knowledgeBaseArticleId=" + knowledgeBaseArticleId);
            }

            @Override
            public KnowledgeBaseArticle loadData() throws Exception {
                Boolean useNewFormat = getSessionInfo().restApiVersion >= 6;
                // Version 6 and above fetch the article from the SSP path and request "advisory
                // all" shaping.
                Uri.Builder urib = getUriBuilder("/api" + kbarticleUrl(useNewFormat) + "/" + String.valueOf(knowledgeBaseArticleId));
                if (useNewFormat) {
                    urib.appendQueryParameter("shaping", "advisory all");
                }

                RestResponse response = getLoginClient().get(urib.build());
                if (response.getHttpResponseCode() != 200 || response.getJson() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                // The converter is told which format produced the reply.
                KnowledgeBaseArticle kbArticle = JSONConverter.jsonToDomain(response.getJson(),
                        new KnowledgeBaseArticle(),
                        useNewFormat);
                return kbArticle;
            }
        };
    }

    /**
     * This gets details for a startup program you are interested in.
     *
     * @param machineStartupProgramId   The ID of the startup program you are interested in.
     * @param listener                  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<StartupProgram> getMachineStartupProgramDetail(final Long machineStartupProgramId,
                                                                    final INetListener<StartupProgram> listener) {
        // The detail reply is an array; only its first element is converted.
        return new SpiceTask<StartupProgram>(StartupProgram.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineStartupProgramDetail&startupProgramId=" + machineStartupProgramId);
            }

            @Override
            protected StartupProgram loadData() throws Exception {
                Uri fetchUri = buildUri("/api/machine/startup/" + String.valueOf(machineStartupProgramId));
                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                StartupProgram program = JSONConverter.jsonToDomain(response.getJsonArray().getJSONObject(0), new StartupProgram());
                return program;
            }
        };
    }

    /**
     * This gets details for a service you are interested in.
     *
     * @param machineServiceId  The ID of the service you are interested in.
     * @param listener          The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<Service> getMachineServiceDetail(final Long machineServiceId,
                                                      final INetListener<Service> listener) {
        // Same shape as the startup program detail: an array whose first element is the service.
        return new SpiceTask<Service>(Service.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineRunningProcesses&serviceId=" + machineServiceId);
            }

            @Override
            protected Service loadData() throws Exception {
                Uri fetchUri = buildUri("/api/machine/service/" + String.valueOf(machineServiceId));
                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                Service service = JSONConverter.jsonToDomain(response.getJsonArray().getJSONObject(0), new Service());
                return service;
            }
        };
    }

    /**
     * This gets a list of running processes for a special machine you are interested in.
     *
     * @param machineId The ID of the machine you are interested in.
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<NamedEntity_Paged> getMachineRunningProcesses(final Long machineId, final INetListener<NamedEntity_Paged> listener) {
        // The list arrives whole, so it is wrapped as one page starting at 0.
        return new SpiceTask<NamedEntity_Paged>(NamedEntity_Paged.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineRunningProcesses&machineId=" + machineId);
            }

            @Override
            protected NamedEntity_Paged loadData() throws Exception {
                Uri fetchUri = buildUri("/api/machine/" + String.valueOf(machineId) + "/processes");
                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                List<NamedEntity> processes = JSONConverter.jsonToListOfTitledEntities(response.getJsonArray(), "DISPLAY_NAME");
                NamedEntity_Paged result = new NamedEntity_Paged();
                result.result = processes;
                result.start = 0;
                result.totalCount = processes.size();
                return result;
            }
        };
    }

    /**
     * This gets details for a running process you are interested in.
     *
     * @param runningProcessId  The ID of the process you are interested in.
     * @param listener          The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<RunningProcess> getMachineRunningProcessDetail(final Long runningProcessId,
                                                                    final INetListener<RunningProcess> listener) {
        // As with the other machine detail calls, the first array element is the process.
        return new SpiceTask<RunningProcess>(RunningProcess.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("getMachineRunningProcessDetail&processId=" + runningProcessId);
            }

            @Override
            protected RunningProcess loadData() throws Exception {
                Uri fetchUri = buildUri("/api/machine/process/" +String.valueOf(runningProcessId));
                RestResponse response = getLoginClient().get(fetchUri);
                if (response.getHttpResponseCode() != 200 || response.getJsonArray() == null) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                RunningProcess process = JSONConverter.jsonToDomain(response.getJsonArray().getJSONObject(0), new RunningProcess());
                return process;
            }
        };
    }

    /**
     * This tries to change the notes for a given inventoried machine.
     *
     * @param machineId The ID of the machine you want to change.
     * @param notes     The notes we want to put on the machine.
     * @param listener  The listener to hear from when results arrive.
     */
    @Override
    public SpiceTask<Boolean> putMachineNotes(final Long machineId, final String notes, final INetListener<Boolean> listener) {
        // Replaces the machine's notes with a PUT of {"NOTES": notes}; only 200 counts as success.
        return new SpiceTask<Boolean>(Boolean.class, listener) {
            @Override
            public String getSpiceKey() {
                return safeSpiceKey("putMachineNotes&machineId=" + machineId + "&notes=" + notes);
            }

            @Override
            protected Boolean loadData() throws Exception {
                JSONObject json = new JSONObject();
                json.put("NOTES", notes);

                Uri fetchUri = buildUri("/api/machine/" + String.valueOf(machineId) + "/changeNotes");
                RestResponse response = getLoginClient().put(fetchUri, json);
                if (response.getHttpResponseCode() != 200) {
                    throw new SpiceException(composeErrorMessage(response));
                }

                return true;
            }
        };
    }
	
	@Override
	public SpiceTask<Boolean> deleteAsset(final Long assetId, INetListener<Boolean> callback)
	{
		// Deletes an asset by id; any other code than 200 fails the task.
		return new SpiceTask<Boolean>(Boolean.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("deleteAsset&Id=" + String.valueOf(assetId));
			}

			@Override
			protected Boolean loadData() throws Exception
			{
				Uri uri = buildUri("/api/asset/assets/" + String.valueOf(assetId));
				RestResponse response = getLoginClient().delete(uri);
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK)
				{
					// something went wrong
					throw new SpiceException(composeErrorMessage(response));
				}
				else
					return true;
			}
		};

	}


	@Override
	public SpiceTask<Boolean> archiveAsset(final Long assetId, final String archiveReason, INetListener<Boolean> callback) {
		// Archives an asset by POSTing the reason as {"archiveReason": ...}.
		return new SpiceTask<Boolean>(Boolean.class, callback) 
		{
			@Override
			public String getSpiceKey() 
			{
				return safeSpiceKey("archiveAsset&Id=" + String.valueOf(assetId));
			}

			@Override
			protected Boolean loadData() throws Exception {
				Uri uri = buildUri("/api/asset/assets/" + String.valueOf(assetId) + "/archive");
				JSONObject body = new JSONObject();
				body.put("archiveReason", archiveReason);
				RestResponse response = getLoginClient().post(uri, body);
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
					// something went wrong
					throw new SpiceException(composeErrorMessage(response));
				} else
					return true;
			}
		};
	}


	@Override
	public SpiceTask<Boolean> cancelAssetArchive(final Long assetId, INetListener<Boolean> callback) {
		// Cancels a pending archive with a body-less POST.
		return new SpiceTask<Boolean>(Boolean.class, callback) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("cancelAssetArchive&Id=" + String.valueOf(assetId));
			}

			@Override
			protected Boolean loadData() throws Exception {
				Uri uri = buildUri("/api/asset/assets/" + String.valueOf(assetId) + "/cancel_archive");
				RestResponse response = getLoginClient().post(uri, null);
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK) {
					// something went wrong
					throw new SpiceException(composeErrorMessage(response));
				} else
					return true;
			}
			
		};
	}


	@Override
	public SpiceTask<Machine> fetchArchivedDevice(final Long archivedDeviceId, INetListener<Machine> callback) {
		// Loads the archived device with full shaping and parses the "machine" object inside the
		// first "ArchiveAssetDevice" entry.
		return new SpiceTask<Machine>(Machine.class, callback) 
		{
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getArchivedDevice&archivedId=" + String.valueOf(archivedDeviceId));
			}

			@Override
			protected Machine loadData() throws Exception {
				Uri uri = buildUri("/api/asset/archived_devices/" + String.valueOf(archivedDeviceId) + "?shaping=archive_asset_device+all");
				RestResponse response = getLoginClient().get(uri);
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) 
				{
					return Machine.fromJSON(response.getJson().getJSONArray("ArchiveAssetDevice").getJSONObject(0).getJSONObject("machine"));
				} else {
					throw new SpiceException(composeErrorMessage(response));	
				}
			}
		};
	}

	
	@Override
	public SpiceTask<Asset> findAssetByBarcode(final String barcode, final boolean updateScanned, INetListener<Asset> callback) 
	{
		// Looks an asset up by barcode data. A failed request or an empty result gives null rather
		// than an error. When the asset's type supports barcodes, they are loaded too, and with
		// updateScanned each one is saved again through UpdateBarcodeDirect.
		return new SpiceTask<Asset>(Asset.class, callback) {
			
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("findAssetByBarcode&barcode=" + barcode);
			}
		
			@Override
			public Asset loadData() throws Exception 
			{
				// The barcode text is placed straight into the filtering clause in the path.
				Uri uri = buildUri("/api/asset/assets?filtering=barcode.barcode_data+eq+" + barcode);
				RestResponse response = getLoginClient().get(uri);
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK || response.getJson() == null) 
				{
					return null;
				} 
				else 
				{
					if(response.getJson().getJSONArray("Assets").length() <= 0)
						return null; // no assets found
					
					// With several matches, only the first asset is used; the rest are logged.
					if(response.getJson().getJSONArray("Assets").length() > 1)
						DebugLog.w("returned multiple assets for barcode: " + barcode); // use the first result
				
					AssetTypeCollection assetTypes = getAssetTypesDirect();
					Asset asset = Asset.fromJSON(response.getJson().getJSONArray("Assets").getJSONObject(0), assetTypes);
					if(asset.assetType != null && asset.assetType.supportsBarcodes())
					{
						// Barcodes are loaded only for types that support them; otherwise
						// asset.barcodes is whatever the parser set.
						asset.barcodes = getBarcodesDirect(asset.id);
						if(updateScanned && asset.barcodes.size() > 0)
						{
							for(int i = 0; i < asset.barcodes.size(); i++)
							{
								// Each PUT goes through UpdateBarcodeDirect, which logs failures,
								// so the lookup still returns the asset.
								UpdateBarcodeDirect(asset.barcodes.get(i), asset.id);
							}
						}
					}
					return asset;
				}
			}
		};
	}
	
	@Override
	public SpiceTask<BarcodeScan_Paged> getBarcodes(final Long assetId, INetListener<BarcodeScan_Paged> callback)
	{
		// Wraps the synchronous barcode fetch in a task and turns the list into a page.
		return new SpiceTask<BarcodeScan_Paged>(BarcodeScan_Paged.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				// The outer class is named explicitly, but this resolves to the same safeSpiceKey
				// the other tasks call.
				return  K1000SessionHTTPJ.this.safeSpiceKey("getAssetBarcodes&assetId=" + String.valueOf(assetId));
			}

			@Override
			public BarcodeScan_Paged loadData() throws Exception
			{
				return BarcodeScan_Paged.fromArrayList(getBarcodesDirect(assetId));
			}
		};
	}
	
	/**
	 * Saves one barcode with a PUT. Any failure, including an exception, is only logged, so
	 * callers get no error.
	 */
	public void UpdateBarcodeDirect(BarcodeScan barcode, Long assetId)
	{
		try {
			Uri uri = buildUri("/api/asset/barcodes/" + barcode.id);
			JSONObject body = new JSONObject("{\"Barcodes\":[" + barcode.toJSON(assetId) + "]}");
			RestResponse response = getLoginClient().put(uri, body);
			if (response.getHttpResponseCode() != 200) {
				DebugLog.e("Error updating barcode: " + response.toString());
			}
		}
		catch(Exception e){
			DebugLog.e("Exception updating barcode: " + e.toString());
		}		
	}

	/**
	 * Unlike UpdateBarcodeDirect, this helper throws on failure. The list is read as the first
	 * element of "Barcodes", which is itself an array.
	 */
	public ArrayList<BarcodeScan> getBarcodesDirect(Long assetId) throws Exception
	{	
		Uri uri = buildUri("/api/asset/assets/" + assetId + "/barcodes");
		RestResponse response = getLoginClient().get(uri);
		if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) 
		{
			return BarcodeScan.arrayFromJSON(response.getJson().getJSONArray("Barcodes").getJSONArray(0));
		}
		else
		{
			throw new SpiceException(composeErrorMessage(response));
		}

	}
	@Override
	public SpiceTask<Asset> getAsset(final Long assetId, INetListener<Asset> callback) {
		// Loads an asset by id. Below version 5 it uses the legacy path and parser; version 5 and
		// above use the assets path and also load the asset types and, when supported, the
		// barcodes.
		return new SpiceTask<Asset>(Asset.class, callback) {
			
			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getAsset&assetId=" + String.valueOf(assetId));
			}
		
			@Override
			public Asset loadData() throws Exception {
				Uri uri;
				
				// Examples: version 4 gives /api/asset/12; version 6 gives /api/asset/assets/12;
				// version 8 adds archive device shaping to that path.
				if (getSessionInfo().restApiVersion < 5) {
					uri = buildUri("/api/asset/" + String.valueOf(assetId));
				} else {
					String extra = "";
					if (getSessionInfo().restApiVersion >= 8) {
						extra = "?shaping=archive_asset_device+limited";
					}
					uri = buildUri("/api/asset/assets/" + String.valueOf(assetId) + extra);
				}
				
				RestResponse response = getLoginClient().get(uri);
				if (response.getHttpResponseCode() != HttpURLConnection.HTTP_OK || response.getJson() == null) {
					throw new SpiceException(composeErrorMessage(response));
				} else {
					
					if (getSessionInfo().restApiVersion < 5) {
						return Asset.fromLegacyJSON(response.getJson());
					} else {
						// The type collection is needed both to parse the asset and to check
						// barcode support.
						AssetTypeCollection assetTypes = getAssetTypesDirect();
						Asset asset = Asset.fromJSON(response.getJson().getJSONArray("Assets").getJSONObject(0), assetTypes);
						if(asset.assetType != null && asset.assetType.supportsBarcodes())
							asset.barcodes = getBarcodesDirect(asset.id);
						return asset;
					}
				}
			}
		};
	}
	
	
	/**
	 * Not cached: each call makes a fresh request, and a failure throws so the calling task fails.
	 */
	private AssetTypeCollection getAssetTypesDirect() throws Exception
	{
		Uri uri = buildUri("/api/asset/assets/types");
		RestResponse response = getLoginClient().get(uri);
		if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null)
		{
			return AssetTypeCollection.fromJSON(response.getJson());
		}
		else
		{
			throw new SpiceException(composeErrorMessage(response));
		}
	}
	
	@Override
	public SpiceTask<AssetTypeCollection> getAssetTypeCollection(INetListener<AssetTypeCollection> callback)
	{
		// Task wrapper that returns the type collection as fetched.
		return new SpiceTask<AssetTypeCollection>(AssetTypeCollection.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getAssetTypeCollection");
			}

			@Override
			public AssetTypeCollection loadData() throws Exception
			{
				return getAssetTypesDirect();
			}
		};
	}
	
	@Override
	public SpiceTask<AssetType_Paged> getAssetTypes(INetListener<AssetType_Paged> callback)
	{
		// Same fetch, returned as a paged list.
		return new SpiceTask<AssetType_Paged>(AssetType_Paged.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getAssetTypes");
			}

			@Override
			public AssetType_Paged loadData() throws Exception
			{
				return getAssetTypesDirect().toPaginatedResult();
			}
		};
	}

	@Override
	public SpiceTask<AssetType_Paged> getAssetTypesWithBarcodeSupport(INetListener<AssetType_Paged> callback)
	{
		// Same fetch, narrowed to types with barcode support before paging.
		return new SpiceTask<AssetType_Paged>(AssetType_Paged.class, callback)
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getAssetTypesWithBarcodeSupport");
			}

			@Override
			public AssetType_Paged loadData() throws Exception
			{
				return getAssetTypesDirect().withBarcodeSupport().toPaginatedResult();
			}
		};
	}

	/**
	 * Returns a User. 
	 */
	@Override
	public SpiceTask<User> getUser(final Long userId, INetListener<User> callback) {
		// Loads one user by id; only a 200 JSON reply converts.
		return new SpiceTask<User>(User.class, callback) 
		{
			@Override
			public String getSpiceKey()
			{
				return safeSpiceKey("getUser&userId=" + String.valueOf(userId));
			}

			@Override
			public User loadData() throws Exception {
				Uri.Builder builder = getUriBuilder("/api/user/" + String.valueOf(userId));
				RestResponse response = getLoginClient().get(builder.build());
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
					return JSONConverter.jsonToDomain(response.getJson(), new User());
				} else {
					throw new SpiceException(composeErrorMessage(response));
				}
			}

		};
	}

	/**
	 * Returns a User_Paged. 
	 */
	@Override
	public SpiceTask<User_Paged> getUsers(final int start, final int count, final String searchDomain, final String searchValue, final String sortField, final String sortDir, INetListener<User_Paged> callback) {
		// Lists users with the legacy parameters and accepts either an object or a bare-array
		// reply.
		return new SpiceTask<User_Paged>(User_Paged.class, callback) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getUsers" + spiceOptions(start, count, searchDomain, searchValue, sortField, sortDir));
			}

			@Override
			public User_Paged loadData() throws Exception {
				Uri.Builder builder = getUriBuilder("/api/users");
				addCountOptions(builder, start, count);
				addOptions(builder, searchDomain, searchValue);
				addSortOptionsV1(builder, sortField, sortDir);
				RestResponse response = getLoginClient().get(builder.build());
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
					return JSONConverter.jsonPaginatedUsersToDomain(response.getJson());
				} else if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
					return JSONConverter.jsonPaginatedUsersToDomain(response.getJsonArray());
				} else {
					throw new SpiceException(composeErrorMessage(response));
				}
			}

		};
	}

	@Override
	public SpiceTask<AlertSummary_Paged> getAlertSummaries(final int start, final int count, final String searchField, final String searchValue, final String sortField, final String sortDir,
			INetListener<AlertSummary_Paged> callback) 
			{
		// Lists alerts. The search is applied only when both the field and the value are
		// non-empty; servers below version 4 get "searchString" mapped to the message field.
		return new SpiceTask<AlertSummary_Paged>(AlertSummary_Paged.class, callback) {

			@Override
			public String getSpiceKey() 
			{
				return safeSpiceKey("getAlertSummaries" + spiceOptions(start, count, searchField, searchValue, sortField, sortDir));
			}

			@Override
			public AlertSummary_Paged loadData() throws Exception 
			{
				// The alerts path lives under /v2 and ends in a slash.
				Uri.Builder builder = getUriBuilder("/api" + alertsUrl() + "/");
				addCountOptions(builder, start, count);
				// don't use the search options if no fields/strings specified
				if(TextUtils.isEmpty(searchField) == false && TextUtils.isEmpty(searchValue) == false) 
				{
					// support old servers
					if((K1000.getSession().getSessionInfo().restApiVersion < 4) && searchField.equals("searchString"))
					{
						// Example: version 3 with ("searchString", "disk") sends message=disk.
						addOptions(builder, "message", searchValue);//convert to searchable field for old servers.
					}
					else
					{
						addOptions(builder, searchField, searchValue);
					}
				}
				addSortOptionsV1(builder, sortField, sortDir);
				try
				{
					RestResponse response = getLoginClient().get(builder.build());
					if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
						// Both reply shapes are accepted; the converter has overloads for an
						// object and an array.
						return JSONConverter.parseAlertSummaries(response.getJson());
					} else if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
						return JSONConverter.parseAlertSummaries(response.getJsonArray());
					} else {
						throw new SpiceException(composeErrorMessage(response));
					}
				}
				catch(Exception ex)
				{
					throw ex;
				}
			}
		};
	}

	@Override
	public SpiceTask<AlertSummary_Paged> getAlertSummariesForDevice(final Long deviceId, final int start, final int count, final String searchField, final String searchValue, 
			final String sortField, final String sortDir, INetListener<AlertSummary_Paged> callback) 
			{
		return new SpiceTask<AlertSummary_Paged>(AlertSummary_Paged.class, callback) {

			@Override
			public String getSpiceKey() 
			{
				return safeSpiceKey("getAlertSummariesForDevice&deviceId=" + String.valueOf(deviceId) + spiceOptions(start, count, searchField, searchValue, sortField, sortDir));
			}

			@Override
			public AlertSummary_Paged loadData() throws Exception 
			{
				// Device alerts differ from the main list only in the /machine/ id path and in
				// always passing the search values through.
				Uri.Builder builder = getUriBuilder("/api" + alertsUrl() + "/machine/" + String.valueOf(deviceId));

				addCountOptions(builder, start, count);
				addOptions(builder, searchField, searchValue);
				addSortOptionsV1(builder, sortField, sortDir);
				RestResponse response = getLoginClient().get(builder.build());
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
					return JSONConverter.parseAlertSummaries(response.getJson());
				} else if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
					return JSONConverter.parseAlertSummaries(response.getJsonArray());
				} else {
					throw new SpiceException(composeErrorMessage(response));
				}
			}
		};
	}

	@Override
	public SpiceTask<AlertSummary_Paged> getAlertSummariesForNotification(final Long notificationId, final int start, final int count, final String searchField, final String searchValue, final String sortField, final String sortDir,
			INetListener<AlertSummary_Paged> callback) 
			{
		return new SpiceTask<AlertSummary_Paged>(AlertSummary_Paged.class, callback) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getAlertSummariesForNotification&notificationId=" + String.valueOf(notificationId) + spiceOptions(start, count, searchField, searchValue, sortField, sortDir));
			}

			@Override
			public AlertSummary_Paged loadData() throws Exception {
				// Delegates to the paged helper, which is also used by getNotificationsForAlert.
				return getAlertsForNotification(notificationId, start, count, searchField, searchValue, sortField, sortDir);
			}
		};
	}

	/**
	 * Returns an AlertSummary_Paged of alerts associated to a given notification id.
	 * Retrieves all of them, without paging. 
	 */
	private AlertSummary_Paged getAlertsForNotification(final Long notificationId) throws Exception {
		// Uses start 0, count -1 and no search or sort values for the full list.
		return getAlertsForNotification(notificationId, 0, -1, null, null, null, null);
	}

	/**
	 * Returns an AlertSummary_Paged of alerts associated to a given notification id, with paging, search and sort options.
	 */
	private AlertSummary_Paged getAlertsForNotification(final Long notificationId, final int start, final int count, final String searchField, final String searchValue,
			final String sortField, final String sortDir) throws Exception {
		// Shared by the paged task and the full-list overload; it throws on failure, so callers
		// need not check for null.
		Uri.Builder builder = getUriBuilder("/api" + alertsUrl() + "/notification/" + String.valueOf(notificationId));
		addCountOptions(builder, start, count);
		addOptions(builder, searchField, searchValue);
		addSortOptionsV1(builder, sortField, sortDir);
		RestResponse response = getLoginClient().get(builder.build());
		if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
			return JSONConverter.parseAlertSummaries(response.getJson());
		} else if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJsonArray() != null) {
			return JSONConverter.parseAlertSummaries(response.getJsonArray());
		} else {
			throw new SpiceException(composeErrorMessage(response));
		}
	}

	@Override
	public SpiceTask<AlertDetail> getAlertDetail(final Long alertId, INetListener<AlertDetail> callback) {
		return new SpiceTask<AlertDetail>(AlertDetail.class, callback) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getAlertDetail&alertId=" + String.valueOf(alertId));
			}

			@Override
			public AlertDetail loadData() throws Exception {
				// Loads one alert from the /v2 alert path.
				Uri uri = buildUri("/api" + alertUrl() + "/" + String.valueOf(alertId));
				RestResponse response = getLoginClient().get(uri);
				if (response.getHttpResponseCode() == HttpURLConnection.HTTP_OK && response.getJson() != null) {
					return JSONConverter.jsonToDomain(response.getJson(), new AlertDetail());
				} else {
					throw new SpiceException(composeErrorMessage(response));
				}
			}
		};
	}

	@Override
	public SpiceTask<Boolean> dismissAlert(final Long alertId, final INetListener<Boolean> listener) {
		return new SpiceTask<Boolean>(Boolean.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("dismissAlert&alertId=" + String.valueOf(alertId));
			}

			@Override
			public Boolean loadData() throws Exception {
				// Dismisses with a PUT of an empty JSON object. A non-200 reply gives false rather
				// than failing the task.
				Uri uri = buildUri("/api" + alertUrl() + "/" + String.valueOf(alertId));
				// sent with an empty JSON body
				JSONObject object = new JSONObject();
				RestResponse response = getLoginClient().put(uri, object);
				return response.getHttpResponseCode() == HttpURLConnection.HTTP_OK;
			}
		};
	}


	@Override
	public SpiceTask<Boolean> deleteAlert(final Long alertId, 
			INetListener<Boolean> listener) {
		return new SpiceTask<Boolean>(Boolean.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("deleteAlert" + "&alertId=" + String.valueOf(alertId));
			}

			@Override
			public Boolean loadData() throws Exception {
				// The result is the success flag; a failed delete does not throw.
				Uri uri = buildUri("/api" + alertUrl() + "/" + String.valueOf(alertId));		
				RestResponse response = getLoginClient().delete(uri);		
				boolean success = response.getHttpResponseCode() == 200;			
				return success;
			}
		};
	}

	@Override
	public SpiceTask<Notification_Paged> getNotifications(final int start, 
			final int count,
			final String searchDomain, 
			final String searchQuery, 
			final String sortBy, 
			final String sortDir, 
			INetListener<Notification_Paged> listener) {

		return new SpiceTask<Notification_Paged>(Notification_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getNotifications" + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public Notification_Paged loadData() throws Exception {
				// Lists alert notifications with the legacy parameters; both reply shapes are
				// accepted.
				Uri.Builder uriBuilder = getUriBuilder("/api" + alertNotificationsUrl() + "/");
				
				addCountOptions(uriBuilder, start, count);
				
				addOptions(uriBuilder, searchDomain, searchQuery);
				
				addSortOptionsV1(uriBuilder, sortBy, sortDir);

				try {
					RestResponse response = getLoginClient().get(uriBuilder.build());
					if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
						return JSONConverter.parseNotifications(response.getJson());
					}
					else if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)) {
						return JSONConverter.parseNotifications(response.getJsonArray());
					}
					else {
						throw new SpiceException(composeErrorMessage(response));
					}
				}
				catch (Exception ex) {
					throw ex;
				}
			}
		};
	}
	
	/**
	 * The full notification list for one user, with no paging, search or sort.
	 */
	private Notification_Paged getNotificationsForUser(Long userId) throws Exception {
		
		return getNotificationsForUser(userId, 0, -1, null, null, null, null);
		
	}
	
	private Notification_Paged getNotificationsForUser(Long userId,
			final int start, 
			final int count,
			final String searchDomain, 
			final String searchQuery, 
			final String sortBy, 
			final String sortDir) throws Exception {
		
		Uri.Builder uriBuilder = getUriBuilder("/api" + alertNotificationsUrl() + "/");
		
		// The user is selected by a userId query parameter on the shared notifications path.
		uriBuilder.appendQueryParameter("userId", String.valueOf(userId));
		
		addCountOptions(uriBuilder, start, count);
		
		addOptions(uriBuilder, searchDomain, searchQuery);

		addSortOptionsV1(uriBuilder, sortBy, sortDir);
		
		try {
			RestResponse response = getLoginClient().get(uriBuilder.build());
			if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
				return JSONConverter.parseNotifications(response.getJson());
			}
			else if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)) {
				return JSONConverter.parseNotifications(response.getJsonArray());
			}
			else {
				throw new SpiceException(composeErrorMessage(response));
			}
		}
		catch (Exception ex) {
			throw ex;
		}
	}
	
	@Override
	public SpiceTask<Notification_Paged> getNotificationsForUser(final Long userId, final int start, 
			final int count,
			final String searchDomain, 
			final String searchQuery, 
			final String sortBy, 
			final String sortDir, 
			INetListener<Notification_Paged> listener) {

		return new SpiceTask<Notification_Paged>(Notification_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getNotificationsForUser" + "&userId=" + String.valueOf(userId) + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public Notification_Paged loadData() throws Exception {
				return getNotificationsForUser(userId, start, count, searchDomain, searchQuery, sortBy, sortDir);
			}
		};
	}
	
	@Override
	public SpiceTask<Notification_Paged> getNotificationsForAlert(final Long userId, final Long alertId, final int start, 
			final int count,
			final String searchDomain, 
			final String searchQuery, 
			final String sortBy, 
			final String sortDir, 
			INetListener<Notification_Paged> listener) {

		// Finds the user's notifications that include a given alert. It makes one request for the
		// notifications and then one per notification for its alerts, e.g. 10 notifications cost
		// 11 requests; paging, search and sort values go into the key only.
		return new SpiceTask<Notification_Paged>(Notification_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				// This key has its own prefix and includes alertId, so requests for different
				// alerts, and user requests, are cached apart.
				return safeSpiceKey("getNotificationsForAlert" + "&userId=" + String.valueOf(userId) + "&alertId=" + String.valueOf(alertId) + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public Notification_Paged loadData() throws Exception {
				// 1.  Get all notifications for user.
				// 2.  Get alerts for each notification.
				// 3.  Return all notifications that have the specified alertId matching an alert in the notification.
				Notification_Paged result;
				
				try {
					result = new Notification_Paged();
					
					result.start = start;
					
					result.result = new ArrayList<Notification>();
					
					Notification_Paged allNotifications = getNotificationsForUser(userId);
					
					for (Notification notification : allNotifications.result) {
						
						// The inner loop stops at the first matching alert, so each notification
						// is added at most once.
						for (AlertSummary alertSummary : getAlertsForNotification(notification.id).result) {
							if (alertSummary.id.equals(alertId)) {
								result.result.add(notification);
								break;
							}
						}
						
					}
					
					// The total is the match count, and start is echoed from the caller.
					result.totalCount = result.result.size();
					
					return result;
				}
				catch (Exception ex) {
					throw ex;
				}
			}
		};
	}
	
	@Override
	public SpiceTask<Notification> getNotificationForUser(final long userId, final long notificationId, INetListener<Notification> listener) {
		
		// Loads one notification; when the reply leaves isEnabledForUser unset and a user id is
		// given, the value is taken from that user's notification list.
		return new SpiceTask<Notification>(Notification.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getNotificationDetail" + "&notificationId=" + notificationId);
			}

			@Override
			public Notification loadData() throws Exception {
				Uri uri = buildUri("/api" + alertNotificationUrl() + "/" + notificationId);
				RestResponse response = getLoginClient().get(uri);
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
					Notification notification = JSONConverter.jsonToDomain(response.getJson(), new Notification());
					// A userId of -1 skips the extra lookup and leaves the field null.
					if ((notification.isEnabledForUser == null) && (userId != -1)) {
						Notification_Paged notifications = getNotificationsForUser(Long.valueOf(userId));
						for (Notification n : notifications.result) {
							if (n.id.equals(notification.id)) {
								notification.isEnabledForUser = n.isEnabledForUser;
								break;
							}
						}
					}
					return notification;
				}
				else {
					throw new SpiceException(composeErrorMessage(response));
				}				
			}
		};
		
	}
	
	@Override
	public SpiceTask<Boolean> enableNotificationForUser(final long userId, final long notificationId, 
			INetListener<Boolean> listener) {		
		// Enables a notification for a user with a PUT of an empty object and the userId
		// parameter; the result is the success flag rather than an error.
		return new SpiceTask<Boolean>(Boolean.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("enableNotificationForUser" + "&userId=" + userId + "&notificationId=" + notificationId);
			}

			@Override
			public Boolean loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + alertNotificationUrl() + "/" + notificationId);
				uriBuilder.appendQueryParameter("userId", String.valueOf(userId));
				try {
					RestResponse response = getLoginClient().put(uriBuilder.build(), new JSONObject());
					boolean result = (response.getHttpResponseCode() == 200);
					return result;
				}
				catch (Exception ex) {
					throw ex;
				}				
			}
		};		
		
	}
	
	@Override
	public SpiceTask<Boolean> disableNotificationForUser(final long userId, final long notificationId,
			INetListener<Boolean> listener) {	
		// Disables it with a DELETE on the same URI; again a non-200 reply gives false.
		return new SpiceTask<Boolean>(Boolean.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("disableNotificationForUser" + "&userId=" + userId + "&notificationId=" + notificationId);
			}

			@Override
			public Boolean loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + alertNotificationUrl() + "/" + notificationId);
				uriBuilder.appendQueryParameter("userId", String.valueOf(userId));
				try {
					RestResponse response = getLoginClient().delete(uriBuilder.build());
					boolean result = (response.getHttpResponseCode() == 200);
					return result;
				}
				catch (Exception ex) {
					throw ex;
				}			
			}
		};			
	}
	
	@Override
	public SpiceTask<ScriptSummary_Paged> getScriptSummaries(final int start, 
			final int count,
			final String searchDomain,
			final String searchQuery, 
			final String sortBy, 
			final String sortDir,
			INetListener<ScriptSummary_Paged> listener) {

		// Lists public scripts. The reply is a bare array and the total comes from the totalCount
		// header, defaulting to 0.
		return new SpiceTask<ScriptSummary_Paged>(ScriptSummary_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getScriptSummaries" + spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public ScriptSummary_Paged loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + scriptsUrl() + "/");
				
				addCountOptions(uriBuilder, start, count);

				addOptions(uriBuilder, searchDomain, searchQuery);
				// The sort field is sent alone as "sorting"; sortDir goes into the key but not
				// into the request.
				addOptions(uriBuilder, "sorting", sortBy);
				uriBuilder.appendQueryParameter("type", "public");
				
				try {
					RestResponse response = getLoginClient().get(uriBuilder.build());
					if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)){
						int totalCount = response.getHeaderFieldInt("totalCount", 0);
						return JSONConverter.parseScriptSummaries(response.getJsonArray(), start, totalCount);
					}
					else {
						throw new SpiceException(composeErrorMessage(response));		
					}
				}
				catch (Exception ex) {
					throw ex;
				}
			}
		};
	}
	
	@Override
	public SpiceTask<ScriptSummary_Paged> getScriptSummariesForDevice(final Long deviceId, final int start, 
			final int count,
			final String searchDomain,
			final String searchQuery, 
			final String sortBy, 
			final String sortDir,
			INetListener<ScriptSummary_Paged> listener) {

		// Lists scripts compatible with one machine, with the same array and header handling.
		return new SpiceTask<ScriptSummary_Paged>(ScriptSummary_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getScriptSummariesForDevice" 
						+ "&deviceId=" + String.valueOf(deviceId)
						+ spiceOptions(start, count, searchDomain, searchQuery, sortBy, sortDir));
			}

			@Override
			public ScriptSummary_Paged loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + scriptsUrl() + "/");
				
				uriBuilder.appendQueryParameter("compatibleForMachineId", String.valueOf(deviceId));
				
				addCountOptions(uriBuilder, start, count);

				addOptions(uriBuilder, searchDomain, searchQuery);
				addOptions(uriBuilder, "sorting", sortBy);
				
				RestResponse response = getLoginClient().get(uriBuilder.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)){
					int totalCount = response.getHeaderFieldInt("totalCount", 0);
					return JSONConverter.parseScriptSummaries(response.getJsonArray(), start, totalCount);
				}
				else {
					throw new SpiceException(composeErrorMessage(response));		
				}			
			}
		};
	}
	
	@Override
	public SpiceTask<ScriptDetail> getScriptDetail(final Long scriptId, 
			INetListener<ScriptDetail> listener) {
		
		return new SpiceTask<ScriptDetail>(ScriptDetail.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getScriptDetail" + "&scriptId=" + String.valueOf(scriptId));
			}

			@Override
			public ScriptDetail loadData() throws Exception {
				// Loads one script's detail from the /script path.
				Uri uri = buildUri("/api" + scriptUrl() + "/" + String.valueOf(scriptId));
				RestResponse response = getLoginClient().get(uri);
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
					return JSONConverter.parseScriptDetail(response.getJson());
				}
				else {
					throw new SpiceException(composeErrorMessage(response));
				}				
			}
		};
		
	}
	
	@Override
	public SpiceTask<Integer> runScriptNow(final Long scriptId, 
			final List<Long> machineIds,
			INetListener<Integer> listener) {

		// Starts a script. A null list runs it on all machines, an empty list sends nothing and
		// returns -1, and otherwise the ids are comma-joined. The run id is read from the first
		// line of the reply body.
		return new SpiceTask<Integer>(Integer.class, listener) {

			@Override
			public String getSpiceKey() {
				String result = machineIds == null ? "runScriptNow" + "&scriptId=" + String.valueOf(scriptId) 
						: "runScriptNow" + "&scriptId=" + String.valueOf(scriptId) + "&machineIds=" + TextUtils.join(",", machineIds);				
				return safeSpiceKey(result);
			}

			@Override
			public Integer loadData() throws Exception {
				Integer scriptRunId = -1;
				
				// Example: an empty list skips the request entirely, so the caller gets -1 without
				// a server call.
				if ((machineIds == null) || !machineIds.isEmpty()) {
					Uri.Builder uriBuilder = getUriBuilder("/api" + scriptUrl() + "/" + String.valueOf(scriptId) + "/actions/run");
					JSONObject json = new JSONObject();
					if (machineIds == null) {
						addOptions(uriBuilder, "machineIDs", "all");
					}
					else {
						addOptions(uriBuilder, "machineIDs", TextUtils.join(",", machineIds));
					}
					try {
						RestResponse response = getLoginClient().post(uriBuilder.build(), json);
						if ((response.getHttpResponseCode() == 200) && (response.response != null) && !response.response.isEmpty()) {
							// Example: a body "1234\nqueued" gives run id 1234; a first line that
							// is not a number keeps -1.
							String[] lines = response.response.split("\n");
							if (lines.length > 0) {
								try {
									scriptRunId = Integer.parseInt(lines[0]);
								}
								catch (Exception ex) {
									// Not a number: keep -1.
								}
							}
						}					
						else {
							throw new SpiceException(composeErrorMessage(response));		
						}				
					}
					catch (Exception ex) {
						throw ex;
					}
				}
				return scriptRunId;
			}
		};
	}
	
	@Override
	public SpiceTask<ScriptStatus> getScriptStatus(final Long scriptRunId, 
			INetListener<ScriptStatus> listener) {
		
		return new SpiceTask<ScriptStatus>(ScriptStatus.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getScriptStatus" + "&scriptRunId=" + String.valueOf(scriptRunId));
			}

			@Override
			public ScriptStatus loadData() throws Exception {
				// Polls a run's status by run id.
				Uri uri = buildUri("/api" + scriptUrl() + "/runStatus/" + String.valueOf(scriptRunId));
				RestResponse response = getLoginClient().get(uri);
				if ((response.getHttpResponseCode() == 200) && (response.getJson() != null)) {
					return JSONConverter.parseScriptStatus(response.getJson());
				}
				else {
					throw new SpiceException(composeErrorMessage(response));
				}				
			}
		};
		
	}
	
	@Override
	public SpiceTask<ScriptMachine_Paged> getScriptMachinesForScript(final Long scriptId, final int start, final int count, 
			INetListener<ScriptMachine_Paged> listener) {

		// Lists the machines for a script; the count comes from the totalCount header.
		return new SpiceTask<ScriptMachine_Paged>(ScriptMachine_Paged.class, listener) {

			@Override
			public String getSpiceKey() {
				return safeSpiceKey("getMachineSummariesForScript" + "&scriptId=" + String.valueOf(scriptId) + spiceOptions(start, count));
			}

			@Override
			public ScriptMachine_Paged loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder("/api" + scriptUrl() + "/" + String.valueOf(scriptId));
				
				// The script id is sent as the compatibleForMachineId value.
				uriBuilder.appendQueryParameter("compatibleForMachineId", String.valueOf(scriptId));

				addCountOptions(uriBuilder, start, count);
				
				RestResponse response = getLoginClient().get(uriBuilder.build());
				if ((response.getHttpResponseCode() == 200) && (response.getJsonArray() != null)){
					int totalCount = response.getHeaderFieldInt("totalCount", 0);
					return JSONConverter.parseScriptMachines(response.getJsonArray(), start, totalCount);
				}
				else {
					throw new SpiceException(composeErrorMessage(response));		
				}				
			}
		};
	}

	/**
	 * Legacy sorting: sortDir is added only when adding sortBy reports success, so a direction
	 * without a field is never sent.
	 */
	public boolean addSortOptionsV1(Uri.Builder uri, String sortBy, String sortDir) {
		
		boolean result = addOptions(uri, "sortBy", sortBy);
		
		if (result) {
			addOptions(uri, "sortDir", sortDir);
		}
		
		return result;
		
	}

	/**
	 * Example: ("age", "desc") sends sorting=modified desc; a null or empty field adds nothing and
	 * returns false.
	 */
	public boolean addSortOptionsV5(Uri.Builder uri, String sortBy, String sortDir) {

		if ("age".equals(sortBy)) {
			sortBy = "modified";
		}
		if ((sortBy == null) || (sortBy.length() == 0)) {
			return false;
		}
		else {
			sortBy += " " + sortDir;
			return addOptions(uri, "sorting", sortBy);
		}
	}

	// ticketStatus is a bit set: 1 = opened, 2 = closed, 4 = stalled; 0 means no filter.
	protected void addTicketStatusOptions(Uri.Builder uri, int ticketStatus) {

		// Examples: on a version-2 server, 1 adds status=excludeClosed and 3 adds nothing; on
		// version 3 and above, 5 adds ticketState=opened,stalled.
		if (ticketStatus != 0) {
			if (K1000.getSession().getSessionInfo().restApiVersion < 3) {
				if ((ticketStatus & 2) != 2) {
					addOptions(uri, "status", "excludeClosed");
				}
			}
			else {
				List<String> states = new ArrayList<String>();
				if ((ticketStatus & 1) == 1) {
					states.add("opened");
				}
				if ((ticketStatus & 2) == 2) {
					states.add("closed");
				}
				if ((ticketStatus & 4) == 4) {
					states.add("stalled");
				}
				if (!states.isEmpty()) {
					addOptions(uri, "ticketState", TextUtils.join(",", states));
				}
			}
		}
	}

	/**
	 * Same bits as addTicketStatusOptions, joined with semicolons into one clause, e.g. 6 gives
	 * "status.state in closed;stalled" and 0 gives null.
	 */
	protected String silexTicketStatusOptions(int ticketStatus) {

		List<String> states = new ArrayList<String>();
		
		if (ticketStatus != 0) {
			if ((ticketStatus & 1) == 1) {
				states.add("opened");
			}
			if ((ticketStatus & 2) == 2) {
				states.add("closed");
			}
			if ((ticketStatus & 4) == 4) {
				states.add("stalled");
			}
		}
		return states.isEmpty() ? null : "status.state in " + TextUtils.join(";", states);
	}

	/**
	 * Examples: (0, -1) gives ""; (20, -1) gives "&start=20"; (0, 25) gives "&start=0&count=25".
	 */
	protected static String spiceOptions(int start, int count) {
		String result = "";
		if (count == -1) {
			if (start != 0) result = "&start=" + start;
		}
		else {
			result = "&start=" + start + "&count=" + count;
		}
		return result;
	}
	
	/**
	 * The column is added only together with a query, e.g. ("name", "web", "name", "asc") after
	 * paging (0, 25) gives "&start=0&count=25&col=name&search=web&sort=name&dir=asc".
	 */
	protected static String spiceOptions(int start, int count, String searchDomain, String searchQuery, String sortBy, String sortDir) {
		String result = spiceOptions(start, count);
		if ((searchQuery != null) && !searchQuery.isEmpty()) {
			if ((searchDomain != null) && !searchDomain.isEmpty()) {
				result += "&col=" + searchDomain;
			}
			result += "&search=" + searchQuery;
		}
		if ((sortBy != null) && !sortBy.isEmpty()) {
			result += "&sort=" + sortBy;
		}
		if ((sortDir != null) && !sortDir.isEmpty()) {
			result += "&dir=" + sortDir;
		}
		return result;
	}
	
	/**
	 * Rewrites a legacy search into the new dialect only when asked: ("searchString", "printer",
	 * true) sends filtering=* co printer, while any other column, or false, passes through
	 * unchanged.
	 */
	public boolean addOptions(Uri.Builder uri, String col, String value, Boolean isASearchString) {
		if (isASearchString && col.equals("searchString") && (value != null)) {
			col = "filtering";
			value = "* co " + value;
		}
		return super.addOptions(uri, col, value);
	}
	
	// Support methods
	private String alertNotificationUrl() {
		// The alert and notification paths are fixed segments under /v2, without a version switch.
		return "/v2/alertnotification";
	}
	
	private String alertNotificationsUrl() {
		return "/v2/alertnotifications";
	}
	
	private String alertUrl() {
		return "/v2/alert";
	}
	
	private String alertsUrl() {
		return "/v2/alerts";
	}
	
	private String scriptUrl() {
		// The script paths have no end-user or version variants.
		return "/script";
	}

	private String scriptsUrl() {
		return "/scripts";
	}

}
