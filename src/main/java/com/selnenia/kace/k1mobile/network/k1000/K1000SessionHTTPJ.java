package com.selnenia.kace.k1mobile.network.k1000;

import android.net.Uri;
import android.text.TextUtils;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.network.rest.K1Client;
import com.selnenia.kace.common.network.rest.RestClient;
import com.selnenia.kace.common.network.rest.RestResponse;
import com.selnenia.kace.common.network.ssl.SSLCertificate;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.domain.AssetSummary_Paged;
import com.selnenia.kace.k1mobile.domain.AssetTypeCollection;
import com.selnenia.kace.k1mobile.domain.DashboardInformation;
import com.selnenia.kace.k1mobile.domain.Enumerations;
import com.selnenia.kace.k1mobile.domain.PermissionsPolicy;
import com.selnenia.kace.k1mobile.domain.ServerInformation;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.TicketStatistics;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.domain.converter.JSONConverter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * K1000 session - makes webservice calls using the java HTTP client (K1Client).
 *
 * Calls return SpiceTasks; when a method returns control the call is usually not completed
 * and the result will only be available later through the listener.
 */
public abstract class K1000SessionHTTPJ extends SessionImpl implements K1000.Session {

    /**
     * This is cleared on a successful logout, so enumerations cached for one session are not
     * reused by the next.
     */
    final Map<Long, Enumerations> mEnumerations = new HashMap<Long, Enumerations>();
    protected boolean twoFASatisfied = false;
    protected int twoFARetries = 0;

    public K1000SessionHTTPJ(boolean ssl, String server, String user, String pass, Set<SSLCertificate.Trust> trust) {
        super(ssl, server, user, pass, trust);
    }

    @Override
    public RestClient createInfoClient() {
        RestClient client = new K1Client();
        return client;
    }

    @Override
    public RestClient getInfoClient() {
        // Unlike getLoginClient, this builds a new client on every call and does not cache one.
        return createInfoClient();
    }

    @Override
    public RestClient createLoginClient() {
        K1Client client = new K1Client();
        client.initialize( mServer, mUser, mPassword, mTrust );
        return client;
    }

    /** get our pending login client, creating one if necessary. */
    @Override
    public RestClient getLoginClient() {
        // The client is created lazily and then reused, so the session cookie and CSRF token kept
        // on it carry across calls.
        if( mLoginClient == null ) { mLoginClient = createLoginClient(); }
        return mLoginClient;
    }

    /** Add a convenience method for accessing session information */
    @Override
    public SessionInformation getSessionInfo() {
        return K1MobileApplication.getSessionInfo();
    }

    /** Add a convenience method for setting session information */
    private void setSessionInfo(SessionInformation sessionInfo) {
        K1MobileApplication.setSessionInfo( sessionInfo );
    }

    public static SpiceTask<ServerInformation> getServerInformationHTTP( final String server, INetListener<ServerInformation> listener ) {
        return getServerInformation( server, false, EnumSet.noneOf( SSLCertificate.Trust.class ), listener );
    }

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
        return new SpiceTask<ServerInformation>( ServerInformation.class, listener ) {

            @Override
            public String getSpiceKey() {
                return "getServerInformation" + "&server=" + server + "&ssl=" + String.valueOf( ssl );
            }

            @Override
            protected ServerInformation loadData() throws Exception {
                // The scheme is picked from the ssl flag, not read from the server string.
                final Uri uri = Uri.parse( buildUrlString( ( ssl ? "https" : "http" ), server, "/api/version" ) );
                K1Client client = new K1Client();
                // Empty user and password are passed because the version endpoint is called before
                // any login.
                client.initialize( server, "", "", trust );

                // A null response, such as a timeout or an unreachable host, is reported as
                // NOT_K1000 rather than thrown.
                final RestResponse response = client.get( uri, 5000 );  /* wait up to 5 seconds */

                ServerInformation serverInfo = new ServerInformation();

                if( response != null ) {
                    // 404 is no mobile support and 403 is mobile access not enabled.
                    // in these cases we still return a valid ServerInformation object.

                    final int returnCode = response.getHttpResponseCode();

                    // the type of appliance.
                    String applianceType = response.getHeaderField( "x-dellkace-appliance" );
                    // The newer appliance header is checked first, with the older name as a
                    // fallback; the comparison ignores case.
                    if( applianceType == null ) {
                        applianceType = response.getHeaderField( "x-kace-appliance" );
                    }
                    if( "k1000".equalsIgnoreCase( applianceType ) ) {
                        // yes, it's a K1000. next let's check the return code
                        if( returnCode == 404 ) { // 404 = No mobile support.
                            serverInfo.errorInfo = ServerInformation.ServerError.NO_MOBILE_SUPPORT;
                        } else if( returnCode == 403 ) { // 403 = no mobile access
                            serverInfo.errorInfo = ServerInformation.ServerError.MOBILE_ACCESS_NOT_ENABLED;
                        } else if( returnCode == 200 ) { // 200 = report Server Version and Name
                            // A 200 from a K1000 without JSON is the only case here that fails the
                            // task instead of setting errorInfo.
                            if( response.getJson() == null ) {
                                throw new JSONException( "Required JSON response missing" );
                            }
                            if( response.getJson().has( "version" ) ) {
                                JSONConverter.jsonToDomain( response.getJson(), serverInfo );
                            } else { // no version in the reply
                                serverInfo.errorInfo = ServerInformation.ServerError.API_VERSION_NOT_SUPPORTED;
                            }
                        } else { // any other return code
                            serverInfo.errorInfo = ServerInformation.ServerError.NOT_K1000;
                        }
                    } else { // this isn't a K1000
                        serverInfo.errorInfo = ServerInformation.ServerError.NOT_K1000;
                    }
                } else { // no response - it's not a K1.
                    serverInfo.errorInfo = ServerInformation.ServerError.NOT_K1000;
                }
                // ssl is set on every path, including the error paths, so the caller knows which
                // scheme was tried.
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
        return new SpiceTask<SessionInformation>( SessionInformation.class, listener ) {

            @Override
            public String getSpiceKey() {
                // The key embeds the password in plain form and relies on safeSpiceKey for how it
                // is stored as a cache key.
                return safeSpiceKey( "login" + "&server=" + server + "&user=" + user + "&password=" + password + "&organization=" + organization );
            }

            @Override
            protected SessionInformation loadData() throws Exception {
                final JSONObject jobj = new JSONObject();
                jobj.put( "userName", user );
                jobj.put( "password", password );
                if( organization != null && !organization.isEmpty() ) {
                    jobj.put( "organizationName", organization );
                }
                final Uri loginUri = Uri.parse( buildUrlString( server, "/login" ) );
                RestResponse response = getLoginClient().post( loginUri, jobj, 45000 );  /* 45 seconds */

                // Only a 200 with a JSON body counts as a login; any other code, or a 200 without
                // JSON, is raised as a SpiceException built from the response.
                if( response.getHttpResponseCode() == 200 && response.getJson() != null ) {
                    final SessionInformation sessionInform = SessionInformation.fromAMSLoginReply( response.getJson(), restApiVer );
                    // The scheme comes from the URL that buildUrlString produced, so ssl reflects
                    // what was actually used, not what was asked for.
                    sessionInform.ssl = loginUri.getScheme().contentEquals( "https" );
                    sessionInform.server = server;
                    //set default values, may be replaced with hostname / version in headers
                    sessionInform.serverName = server;
                    // The host header falls back from the X-DellKACE- name to the X-KACE- name; if
                    // neither is sent, serverName stays equal to the server string.
                    if( response.getHeaderField( "X-DellKACE-Host" ) != null ) {
                        sessionInform.serverName = response.getHeaderField( "X-DellKACE-Host" );
                    } else if( response.getHeaderField( "X-KACE-Host" ) != null ) {
                        sessionInform.serverName = response.getHeaderField( "X-KACE-Host" );
                    }
                    if( response.getHeaderField( "X-KACE-Version" ) != null ) {
                        sessionInform.serverVersion = response.getHeaderField( "X-KACE-Version" );
                    } else if( response.getHeaderField( "X-KBOX-Version" ) != null ) {
                        sessionInform.serverVersion = response.getHeaderField( "X-KBOX-Version" );
                    }
                    // The CSRF token is stored both in the session info and on the shared login
                    // client, so later calls through getLoginClient() can send it.
                    if (response.getHeaderField( "x-dell-csrf-token" ) != null) {
                        sessionInform.csrfToken = response.getHeaderField( "x-dell-csrf-token" );
                        ((K1Client)getLoginClient()).csrfToken = sessionInform.csrfToken;
                    }

                    // Session info is published before the two-factor state is set, so a reader on
                    // another thread may briefly see the new session with the previous
                    // twoFASatisfied value.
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
                    // Each successful login resets the retry count to zero, whatever the
                    // two-factor outcome.
                    twoFARetries = 0;

                    return sessionInform;
                } else {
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
        return new SpiceTask<SessionInformation>( SessionInformation.class, listener ) {

            @Override
            public String getSpiceKey() {
                // This uses the same key format as login, so a legacy login and a current login
                // with equal arguments share a cache key.
                return safeSpiceKey( "login" + "&server=" + server + "&user=" + user + "&password=" + password + "&organization=" + organization );
            }

            @Override
            protected SessionInformation loadData() throws Exception {
                final JSONObject jobj = new JSONObject();
                jobj.put( "name", user );
                jobj.put( "password", password );
                if( organization != null && !organization.isEmpty() ) {
                    jobj.put( "organization", organization );
                }

                final Uri loginUri = Uri.parse( buildUrlString( server, "/api/login" ) );
                RestResponse response = getLoginClient().post( loginUri, jobj, 45000 );  /* 45 seconds */

                // A non-200 code or a missing JSON body stops the legacy login before any session
                // state is touched.
                if( response.getHttpResponseCode() != 200 || response.getJson() == null ) {
                    throw new SpiceException( composeErrorMessage( response ) );
                }
                final SessionInformation sessionInform = SessionInformation.FromLegacyJSON( response.getJson() );
                sessionInform.ssl = loginUri.getScheme().contentEquals( "https" );
                sessionInform.server = server;
                //set default values, may be replaced with hostname in headers
                sessionInform.serverName = server;
                if( response.getHeaderField( "X-DellKACE-Host" ) != null ) {
                    sessionInform.serverName = response.getHeaderField( "X-DellKACE-Host" );
                }
                // if present this should be the csrftoken value
                if( response.getHeaderField( "KACE_CSRF_TOKEN" ) != null ) {
                    sessionInform.csrfToken = response.getHeaderField( "KACE_CSRF_TOKEN" );
                    ((K1Client)getLoginClient()).csrfToken = sessionInform.csrfToken;
                }
                // when the login reply has no user id, look the user up by name
                if( sessionInform.user.id == null ) {
                    final Uri.Builder usersUri = getUriBuilder( "/api/users" );
                    addCountOptions( usersUri, 0, 1 );
                    // This cast assumes that the legacy reply always gives a User instance for the
                    // session user.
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
                // Only the legacy path records whether the server needs an organization.
                K1MobileApplication.setLastServerNeedsOrg( sessionInform.needsOrg );

                return sessionInform;
            }} ;
    }

    /**
     * end the session. This will invalidate the session cookie, and attempts to do further operations will result in error messages.
     */
    @Override
    public SpiceTask<Boolean> logout( INetListener<Boolean> listener ) {

        return new SpiceTask<Boolean>( Boolean.class, listener ) {

            @Override
            protected Boolean loadData() throws Exception {
                // API versions below 5 and from 5 on use different logout URLs
                Uri endUri = (getSessionInfo().restApiVersion < 5) ? buildUri( "/api/logout" ) : buildUri( "/ams/shared/api/security/logout" );
                // Any code other than 200 leaves the cached enumerations in place and fails the
                // task.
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
                // The key is a constant, so logout requests always share one cache key whatever
                // the session.
                return "end";
            }

        };

    }

    /** Returns the tickets list url for User or Self-Service Portal */
    String ticketsUrl( Boolean isSSP ) {
        // The portal path wins over the end-user check, so session info is read only when isSSP is
        // false. A null Boolean here would throw on unboxing.
        if( isSSP ) return "/service_desk/tickets";
        return getSessionInfo().isEndUser ? "/helpdesk/mytickets" : "/tickets";
    }

    /** Returns the ticket details url for User or Self-Service Portal */
    String ticketUrl( boolean isSSP ) {
        if( isSSP ) return "/service_desk/tickets";
        return getSessionInfo().isEndUser ? "/helpdesk/myticket" : "/ticket";
    }

    private String kbarticlesUrl( Boolean isSSP, Boolean isPopular, Boolean isStats ) {
        // Stats requests ignore isSSP and always use the kbarticles base path. For example, an end
        // user asking for stats gets "/mykbarticles/stats".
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

    private String kbarticleUrl( Boolean isSSP ) {
        if( isSSP ) return "/knowledge/articles";
        return getSessionInfo().isEndUser ? "/mykbarticle" : "/kbarticle";
    }

    private String queuesUrl() {
        return getSessionInfo().isEndUser ? "/helpdesk/myqueues" : "/queues";
    }

    String queueUrl( boolean isSSP ) {
        if( isSSP ) return "/service_desk/queues";
        return getSessionInfo().isEndUser ? "/helpdesk/myqueue" : "/queue";
    }

    private String attachmentUrl() {
        return getSessionInfo().isEndUser ? "/myattachment" : "/attachment";
    }

    private String articleAttachmentUrl() {
        return getSessionInfo().isEndUser ? "/mykbarticle/" : "/kbarticle/";
    }

    /** given a RestResponse, compose a human readable error message */
    @Override
    public String composeErrorMessage( RestResponse response ) {
        // The result starts with the HTTP code, for example "401 - " followed by the server's
        // text.
        StringBuilder cem = new StringBuilder( "" );
        cem.append( response.getHttpResponseCode() );
        cem.append( " - " );
        boolean foundMsg = false;
        // Only the first field found among message, error and errorDescription is used, in that
        // order.
        if( response.getJson() != null ) {
            if( response.getJson().has( "message" ) ) {
                try {
                    cem.append( response.getJson().get( "message" ) );
                    foundMsg = true;
                } catch( JSONException e ) {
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

        // The raw body is appended only when no JSON message was found, so the message text never
        // appears twice.
        if( !foundMsg && response.getResponse() != null ) {
            cem.append( response.getResponse() );
        }

        return cem.toString();
    }

    public void addQueueOptions( Uri.Builder uriBuilder, Long queueId ) {
        // A null queue id or zero adds no filter.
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
        return new SpiceTask<DashboardInformation>( DashboardInformation.class, listener ) {

            @Override
            public String getSpiceKey() {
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
                    uriBuilder.appendQueryParameter( "recentTickets", TextUtils.join( ",", ticketIdList ) );
                }
                if( machineIdList.size() > 0 ) {
                    uriBuilder.appendQueryParameter( "recentMachines", TextUtils.join( ",", machineIdList ) );
                }
                uriBuilder.appendQueryParameter( "newTicketHorizon", String.valueOf( newTicketHorizonHours ) );


                RestResponse response = getLoginClient().get( uriBuilder.build() );

                // process response
                if( response.getHttpResponseCode() == 200 && response.getJson() != null ) {
                    DashboardInformation dashInfo = JSONConverter.jsonToDomain( response.getJson(), new DashboardInformation() );

                    // When tickets are hidden by permission, the stats call is skipped and
                    // myNewTickets keeps whatever the dashboard JSON gave.
                    if( PermissionsPolicy.sharedInstance().getPermissions( TicketSummary.permissionId() ) == PermissionsPolicy.Permissions.Hide ) {
                        return dashInfo;
                    }

                    Uri.Builder newTicketUri = getUriBuilder( "/api/tickets/stats" );
                    newTicketUri.appendQueryParameter( "createdWithin", String.valueOf( newTicketHorizonHours ) );

                    RestResponse ticketResponse = getLoginClient().get( newTicketUri.build() );

                    if( ticketResponse.getHttpResponseCode() == 200 && ticketResponse.getJson() != null ) {
                        TicketStatistics ticketStats = JSONConverter.jsonToDomain( ticketResponse.getJson(), new TicketStatistics() );
                        dashInfo.myNewTickets = ticketStats.myNewTickets;
                        return dashInfo;
                    }

                    // A failed stats call fails the whole task, even though the dashboard itself
                    // loaded.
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
        return new SpiceTask<AssetSummary_Paged>( AssetSummary_Paged.class, listener ) {

            @Override
            public String getSpiceKey() {
                // filterByIds and hideArchived are not in the key, so calls that differ only in
                // those options share a cache key.
                return safeSpiceKey( "getAssetSummaries" + spiceOptions( start, count, searchDomain, searchQuery, sortBy, sortDir ) );
            }

            @Override
            protected AssetSummary_Paged loadData() throws Exception {
                // The shaping option is already in the path string, so the count and search
                // options are appended after it.
                Uri.Builder uriBuilder = getUriBuilder( "/api/asset/assets?shaping=owner+limited" );
                addCountOptions( uriBuilder, start, count, true );

                // exclude archived assets on API versions 6 and 7 always, on 8 and above when asked to
                ArrayList<String> searchOptions = new ArrayList<String>( 3 );
                // Archived assets are always excluded on API 6 and 7, excluded on 8 and above only
                // when hideArchived is set, and never excluded below 6.
                if( ( getSessionInfo().restApiVersion >= 6 && getSessionInfo().restApiVersion < 8 ) || (hideArchived && getSessionInfo().restApiVersion >= 8)) {
                    searchOptions.add( "archive nin COMPLETED;PENDING" );
                }
                // if the search query has length, then let's build a search option from it
                if( searchQuery != null && searchQuery.length() > 0 ) {
                    String searchOption = "* co " + searchQuery;
                    searchOptions.add( searchOption );
                }

                // An empty array still adds "id in " with no ids.
                if (filterByIds != null) {
                    List<String> idStrings = new ArrayList<String>(10);
                    for (long i : filterByIds ) {
                        idStrings.add( String.valueOf( i ) );
                    }
                    // Ids are joined with semicolons inside one option, while the options
                    // themselves are joined with commas. For example, ids 3 and 7 give "id in
                    // 3;7".
                    String idQueryString = TextUtils.join( ";", idStrings );
                    searchOptions.add( "id in " + idQueryString);
                }

                if( searchOptions.size() > 0 ) {
                    // All conditions are joined into a single search value under the searchDomain
                    // key.
                    String searchString = TextUtils.join( ",", searchOptions );
                    addOptions( uriBuilder, searchDomain, searchString );
                }

                if( sortBy != null ) {
                    String sortby = sortBy;
                    String sortdir;
                    if( sortDir != null ) {
                        sortdir = sortDir;
                    } else {
                        // When sortBy is given without a direction, the sort is ascending.
                        sortdir = "asc";
                    }
                    addSortOptionsV5( uriBuilder, sortby, sortdir );
                }

                RestResponse response = getLoginClient().get( uriBuilder.build() );

                // process it
                if( response.getHttpResponseCode() == 200 && response.getJson() != null ) {

                    // The asset types are fetched synchronously inside this task, which adds a
                    // second request to each page load.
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
	public SpiceTask<AssetSummary_Paged> getAssetSummariesWithBarcodeSupport( final int start, final int count, final String searchDomain,
																			  final String searchQuery, final String sortBy, final String sortDir,
																			  INetListener<AssetSummary_Paged> listener ) {
		return new SpiceTask<AssetSummary_Paged>( AssetSummary_Paged.class, listener ) {
			
			@Override
			public String getSpiceKey() {
				return safeSpiceKey( "getAssetSummariesWithBarcodeSupport" + spiceOptions( start, count, searchDomain, searchQuery, sortBy, sortDir ) );
			}
			
			@Override
			protected AssetSummary_Paged loadData() throws Exception {
				Uri.Builder uriBuilder = getUriBuilder( "/api/asset/assets?shaping=barcode" );
				addCountOptions( uriBuilder, start, count );
				
				// only assets whose type has barcode tag values
				ArrayList<String> searchOptions = new ArrayList<String>( 3 );
				// Because this option is always added, the size check below always passes.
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
					addOptions( uriBuilder, searchDomain, searchString );
				}
				
				if( sortBy != null ) {
					String sortby = sortBy;
					String sortdir;
					if( sortDir != null )
						sortdir = sortDir;
					else
						sortdir = "asc";
					addSortOptionsV5( uriBuilder, sortby, sortdir );
				}
				
				RestResponse response = getLoginClient().get( uriBuilder.build() );
				
				// process it
				if( response.getHttpResponseCode() == 200 && response.getJson() != null ) {
					
					AssetTypeCollection assetCollection = getAssetTypesDirect();
					AssetSummary_Paged assets = JSONConverter.jsonPaginatedAssetSummariesToDomain( response.getJson(), start, assetCollection );
					
					return assets;
				} else {
					throw new SpiceException( composeErrorMessage( response ) );
				}
			}
		};
	}
}
