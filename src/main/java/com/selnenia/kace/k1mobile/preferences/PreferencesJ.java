/*
 * Stores this app's settings in the shared preferences supplied by the base class. It covers a PIN
 * hash, login credentials passed through Security's hex encryption, recent machine and ticket
 * lists, the selected ticket queue, list sort choices, notification state, a cached list of server
 * REST versions, and debug values. Lists are kept as a count key plus indexed keys, and every
 * reader loops only up to the stored count. The credential methods do their work only while
 * Security.hashIsSet() is true, and setPin and verifyPin are the calls here that hand Security a
 * hash. Per-session keys carry a prefix from uniqueKey(), which is cached in a static field until
 * clearUniqueKey() resets it.
 */
package com.selnenia.kace.k1mobile.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Debug;

import com.selnenia.kace.common.preferences.AbstractBasePreferences;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.event.NotificationEvent;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class to be used as a starting place for saving settings of the application.
 * 
 */
public class PreferencesJ extends AbstractBasePreferences {

	/**
	 * Keys for list sorting: each list stores a "sort by" int and a "direction" int, read through
	 * getIntValue with a per-list default.
	 */
	private static final String ALERT_SORT_BY = "alert_sort_by";
	private static final String ALERT_SORT_DIRECTION = "alert_sort_direction";
	private static final String MACHINE_SORT_BY = "machine_sort_by";
	private static final String MACHINE_SORT_DIRECTION = "machine_sort_direction";
	private static final String ASSET_SORT_BY = "asset_sort_by";
	private static final String ASSET_SORT_DIRECTION = "asset_sort_direction";
	private static final String TICKET_SORT_BY = "ticket_sort_by";
	private static final String TICKET_SORT_DIRECTION = "ticket_sort_direction";
	private static final String ARTICLE_SORT_BY = "article_sort_by";
	private static final String ARTICLE_SORT_DIRECTION = "article_sort_direction";
	private static final String SCRIPT_SORT_BY = "script_sort_by";
	private static final String SCRIPT_SORT_DIRECTION = "script_sort_direction";
    private static final String NOTIFICATION_SORT_BY = "notification_sort_by";
    private static final String NOTIFICATION_SORT_DIRECTION = "notification_sort_direction";
	/**
	 * Holds the stored PIN hash; isPinSet treats a missing or empty value as no PIN.
	 */
	private static final String PIN_KEY_PREF_NAME = "pin_verify";
	/**
	 * Account suffixes are joined to ACCOUNT_PREF_NAME_PREFIX and an index, so index 2 and this
	 * suffix give "account_2_password".
	 */
	private static final String PASSWORD_PREF_NAME_SUFFIX = "_password";
	private static final String USER_PREF_NAME_SUFFIX = "_user";
	private static final String ORG_PREF_NAME_SUFFIX = "_organization";
	private static final String ORG_ID_PREF_NAME_SUFFIX = "_org_id";
	private static final String SERIAL_PREF_NAME_SUFFIX = "_serial";
	private static final String SERVER_PREF_NAME_SUFFIX = "_server";
	private static final String SSL_PREF_NAME_SUFFIX = "_ssl";
	private static final String ACCOUNT_PREF_NAME_PREFIX = "account_";
	/**
	 * Bounds every credential read: entries stored at or above this count are ignored.
	 */
	private static final String ACCOUNT_COUNT_PREF_NAME = "account_count";
	private static final String MAX_PIN_ATTEMPTS_PREF_NAME = "max_pin_attempts";
	private static final String WRONG_PIN_COUNT_PREF_NAME = "wrong_pin_count";
	/**
	 * Recent-list keys are prefixed with uniqueKey(), so each user, organization and server
	 * combination keeps its own lists.
	 */
	private static final String RECENT_MACHINE_PREF_NAME_PREFIX = "recent_machine_";
	private static final String RECENT_MACHINE_COUNT_PREF_NAME = "recent_machine_count";
	private static final String RECENT_TICKET_PREF_NAME_PREFIX = "recent_ticket_";
	private static final String RECENT_TICKET_COUNT_PREF_NAME = "recent_ticket_count";

	/**
	 * Callers append a suffix to this key, so separate counters never share a stored value.
	 */
	private static final String MONITORING_ALERTS_COUNT = "monitoring_alerts_count";

	/**
	 * Queue keys get the uniqueKey() value appended after the name, the reverse of the recent-list
	 * keys, which put it in front.
	 */
	private static final String SELECTED_TICKET_QUEUE_ID = "selectedTicketQueueID";
	private static final String SELECTED_TICKET_QUEUE_NAME = "selectedTicketQueueName";

    /**
     * Public so other code can read or write these keys directly; the getters in this class
     * default them to true.
     */
    public static final String ALLOW_NOTIFICATIONS = "allow_notifications";
    public static final String ALWAYS_NOTIFY = "always_notify";
    public static final String DEBUG_ENABLED = "debug_enabled";
    /**
     * A severity number is appended, so severity 3 is stored under "notify_severity_3".
     */
    public static final String NOTIFY_SEVERITY = "notify_severity_";

	public static final String BLOCK_NOTIFICATIONS = "enable_block_notification";
	public static final String BLOCK_NOTIFICATION_ALWAYS = "block_notification_always";
	public static final String BLOCK_NOTIFICATION_SCHEDULE = "block_notification_schedule";

    /**
     * These defaults are never assigned in this class, so until other code sets them Java's
     * defaults of 0, null and false apply.
     */
    protected static int DEFAULT_TICKET_AGE;
    protected static String DEFAULT_DEBUG_TOKEN;
    protected static boolean DEFAULT_DEBUG_NOTIFICATION_SERVER;
    protected static int DEFAULT_DEBUG_DELAY;
	protected static boolean DEFAULT_DEBUG_ENABLED;

    private static final String PROPERTY_PLAY_SVC_UPDATE = "google_play_services_update_required";

    private static final String NOTIFICATION_TITLE = "notification_title";
    private static final String NOTIFICATION_ID = "notification_id";
    private static final String NOTIFICATION_ORG_ID = "notification_org_id";
    private static final String NOTIFICATION_COUNT = "notification_count";
    private static final String NOTIFICATION_USER_NAME = "notification_user_name";
    private static final String NOTIFICATION_SERIAL = "notification_serial";

    private static final String DO_NOT_DISTURB_TIME_ZONE_STAMP = "do_not_disturb_time_zone_stamp";

    /**
     * The server version list is stored as "server_count" plus "server_N_host_name" and
     * "server_N_rest_version" for each index N.
     */
    private static final String SERVER_VERSION_COUNT = "server_count";
	private static final String PREFIX_SERVER = "server_";
	private static final String SUFFIX_SERVER_NAME = "_host_name";
	private static final String SUFFIX_SERVER_VERSION = "_rest_version";

	/**
	 * Returned by getTimeZone when no time zone stamp has been saved.
	 */
	private static final String DEFAULT_TIME_ZONE = "GMT00:00";

    /**
     * In-memory copy of the server version list; it is null until first loaded and then kept in
     * step with preferences by writeServerVersions.
     */
    private List<ServerVersion> mServers = null;

	/**
	 * The recent machine and ticket lists are cut to this many newest entries.
	 */
	private static final int MAX_RECENT_LIST_SIZE = 8;
	/**
	 * Per-session key prefix shared by all instances because it is static; null means it must be
	 * rebuilt from the current session.
	 */
	private static String sUniqueKeyMix = null;
	static Preferences mInstance;
	/**
	 * clearCerts and the queue-name methods depend on this being set, and this class never assigns
	 * it.
	 */
	static Context mContext;

	/**
	 * The base class receives the eula_version integer resource together with the context.
	 */
	protected PreferencesJ(Context context) {
		super(context, context.getResources().getInteger(R.integer.eula_version));
	}

	/**
	 * Get the preference value for the number of hours to look back when
	 * fetching new tickets.
	 * 
	 * @return The default ticket age for first and on-demand ticket fetches.
	 */
	public int getRecentTicketHorizonHours() {
		// Falls back to DEFAULT_TICKET_AGE when "recent_ticket_age" has never been stored.
		int defAge = DEFAULT_TICKET_AGE;
		return getPreferences().getInt("recent_ticket_age", defAge);
	}

	/**
	 * Get the preference value for the maximum number of failed PIN attempts
	 * the user is permitted.
	 * 
	 * @return the current max preference value
	 */
	public int getMaxPinAttempts() {
		// Uses 3 when no maximum has been stored.
		return getPreferences().getInt(MAX_PIN_ATTEMPTS_PREF_NAME, 3);
	}

	/**
	 * The wrong PINs entered since the last right one, kept so that restarting the app does not
	 * reset the count towards the wipe.
	 */
	public int getWrongPinCount() {
		return getPreferences().getInt(WRONG_PIN_COUNT_PREF_NAME, 0);
	}

	/**
	 * apply() updates the in-memory value at once and writes to disk in the background, so the
	 * count survives an app restart.
	 */
	public void setWrongPinCount(int count) {
		getPreferences().edit().putInt(WRONG_PIN_COUNT_PREF_NAME, count).apply();
	}

	/**
	 * Checks only that a non-empty hash is stored; the hash itself is not compared here.
	 */
	public boolean isPinSet() {
		String verifyKey = getPreferences().getString(PIN_KEY_PREF_NAME, "");
		return (verifyKey.length() > 0);
	}

	/**
	 * A null argument removes the PIN. Otherwise the value from
	 * Security.generateAndCacheHash(pinOrPwd, 2) is stored, and nothing is written if that value
	 * is null. The method returns true in every case.
	 */
	public boolean setPin(String pinOrPwd) {
		Editor edit = getPreferences().edit();
		if (pinOrPwd == null) {
			edit.remove(PIN_KEY_PREF_NAME);
			edit.apply();
		} else {
			String generatedVal = Security.generateAndCacheHash(pinOrPwd, 2);
			if (generatedVal != null) {
				edit.putString(PIN_KEY_PREF_NAME, generatedVal);
				edit.apply();
			}
		}
		return true;
	}

	/**
	 * Hashes the input in both variant 0 and variant 2 so that a PIN stored in either form
	 * matches. The matching hash goes to Security.setCachedHash, which lets the credential methods
	 * run afterwards. A mismatch or a null hash calls Security.clearHash, so a wrong PIN also
	 * drops any hash cached earlier.
	 */
	public boolean verifyPin(String pinOrPwdBlock) {
		boolean pwdMatch = false;
		/*
		 * generate the two hash codes from pinOrPwdBlock.
		 */
		String genValue0 = Security.generateHash(pinOrPwdBlock, 0);
		String genValue2 = Security.generateHash(pinOrPwdBlock, 2);
		if ((genValue0 != null) && (genValue2 != null)) {
			String pwdTest = getPreferences().getString(PIN_KEY_PREF_NAME, "");
            // Spaces are stripped from the stored value only; the freshly generated hashes are
            // compared exactly as returned.
            pwdTest = pwdTest.replace(" ","");
			boolean pwd0Match = genValue0.equals(pwdTest);
			boolean pwd2Match = genValue2.equals(pwdTest);

			if (pwd0Match) {
				Security.setCachedHash(genValue0);
			} else if (pwd2Match) {
				Security.setCachedHash(genValue2);
			} else {
				Security.clearHash();
			}

			if (pwd0Match || pwd2Match) {
				pwdMatch = true;
			}
		} else {
			Security.clearHash();
		}

		return pwdMatch;
	}

	public int getLoginCredentialCount() {
		return getPreferences().getInt(ACCOUNT_COUNT_PREF_NAME, 0);
	}

	/**
	 * Index 0 holds the most recently added credential because addLoginCredentials always inserts
	 * at the front.
	 */
	public LoginCredentials getLastUsedLoginCredential() {
		return getLoginCredentials(0);
	}

	/**
	 * Does nothing while no hash is set. An equal entry already present is removed first, so each
	 * credential appears only once, and the whole list is then rewritten from index 0, which
	 * renumbers every entry. Example: adding B to [A, B, C] gives [B, A, C].
	 */
	public void addLoginCredentials(LoginCredentials credentials) {

		if (Security.hashIsSet()) {
			List<LoginCredentials> list = getLoginCredentials();
			/*
			 * It needs to move this item to the top of the list, so there
			 * may already be an entry in the list for it.
			 */
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).equals(credentials)) {
					list.remove(i);
					break;
				}
			}
			list.add(0, credentials);
			setLoginCredentials(list);
		}
	}

	/**
	 * Returns null when no hash is set or when the index is not below the stored count. The
	 * server, user, password and organization are decrypted; the serial number is stored without
	 * encryption. A missing ssl flag reads as false and a missing organization id as 1.
	 */
	public LoginCredentials getLoginCredentials(int index) {

		LoginCredentials item = null;

		if (Security.hashIsSet() && getLoginCredentialCount() > index) {
			item = new LoginCredentials();
			item.server = Security.decryptFromHex(getPreferences().getString(ACCOUNT_PREF_NAME_PREFIX + index
					+ SERVER_PREF_NAME_SUFFIX, ""));
			item.user = Security.decryptFromHex(getPreferences().getString(ACCOUNT_PREF_NAME_PREFIX + index
					+ USER_PREF_NAME_SUFFIX, ""));
			item.pass = Security.decryptFromHex(getPreferences().getString(ACCOUNT_PREF_NAME_PREFIX + index
					+ PASSWORD_PREF_NAME_SUFFIX, ""));
			item.organization = Security.decryptFromHex(getPreferences().getString(ACCOUNT_PREF_NAME_PREFIX + index
					+ ORG_PREF_NAME_SUFFIX, ""));
			item.ssl = getPreferences().getBoolean(ACCOUNT_PREF_NAME_PREFIX + index + SSL_PREF_NAME_SUFFIX, false);
			item.organizationId = getPreferences().getLong(ACCOUNT_PREF_NAME_PREFIX + index + ORG_ID_PREF_NAME_SUFFIX, 1);
			item.serialNumber = getPreferences().getString(ACCOUNT_PREF_NAME_PREFIX + index + SERIAL_PREF_NAME_SUFFIX, "");
		}
		return item;
	}
	
	/**
	 * Reads indexes 0 up to the stored count in order, so the list runs from most to least
	 * recently used.
	 */
	public List<LoginCredentials> getLoginCredentials() {
		List<LoginCredentials> list = new ArrayList<LoginCredentials>();
		if (Security.hashIsSet()) {
			int count = getLoginCredentialCount();
			for (int i = 0; i < count; i++) {
				LoginCredentials item = getLoginCredentials(i);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	/**
	 * Matches the serial number ignoring case together with the organization id, and returns the
	 * first hit in list order, which is the most recently used one; serialNumber must not be null.
	 */
	public LoginCredentials getCredentialKeyFirstServer(String serialNumber, Long organizationId) {
		List<LoginCredentials> array = getLoginCredentials();
		for (LoginCredentials credential : array) {
			if (serialNumber.compareToIgnoreCase(credential.serialNumber) == 0
					&& credential.organizationId == organizationId) {
				return credential;
			}
		}
		return null;
	}

	/**
	 * Compares each credential's getCredentialKey() with the key ignoring case and returns the
	 * first match; returns null when no hash is set or nothing matches.
	 */
	public LoginCredentials getLoginCredentials(String key) {

		LoginCredentials credential;

		if (Security.hashIsSet()) {
			int count = getLoginCredentialCount();
			for (int index = 0; index < count; index++) {
				credential = getLoginCredentials(index);
				if (credential != null && credential.getCredentialKey().compareToIgnoreCase(key) == 0) {
					return credential;
				}
			}
		}
		return null;
	}

	/**
	 * The order matters: setLoginCredentials needs the hash still set to write a count of 0, so
	 * Security.clearHash runs last. If no hash was set to begin with, the stored credential count
	 * is left as it was.
	 */
	public void clearSavedLoginCredentialsAndPin() {
		setPin(null);
		setLoginCredentials(new ArrayList<LoginCredentials>());
		clearServerVersions();
		Security.clearHash();
    }

	/**
	 * Deletes the stored certificate files.
	 * 
	 */
	public void clearCerts() {
		// Deletes every file in the app's files directory whose name contains ".cer" anywhere, not
		// just as an ending; the results of the deletes are not checked.
		File folder = mContext.getFilesDir();
		for (File fileEntry : folder.listFiles()) {
            if (fileEntry.getName().contains(".cer")){
                fileEntry.delete();
            }
		}
	}
	
	/**
	 * Drops every entry equal to the argument and rewrites storage only when at least one entry
	 * was actually removed.
	 */
	public void removeLoginCredentials(LoginCredentials credentials) {
		List<LoginCredentials> list = getLoginCredentials();
		List<LoginCredentials> newList = new ArrayList<LoginCredentials>();
		for (LoginCredentials item : list) {
			if (!item.equals(credentials)) {
				newList.add(item);
			}
		}
		if (list.size() > newList.size()) {
			setLoginCredentials(newList);
		}
	}

	/**
	 * Writes each entry at its index and then the new count with a synchronous commit. Entries
	 * stored beyond the new size stay in storage, but reads stop at the count. Returns false
	 * without writing anything when no hash is set.
	 */
	public boolean setLoginCredentials(List<LoginCredentials> list) {
		boolean success;

		if (Security.hashIsSet()) {
			for (int i = 0; i < list.size(); i++) {
				setLoginCredential(list.get(i), i);
			}
			Editor edit = getPreferences().edit();
			edit.putInt(ACCOUNT_COUNT_PREF_NAME, list.size());
			success = edit.commit();
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * Each call commits one entry on its own. If any of the four encrypted values comes back null,
	 * the stored count is set to 0, which hides every saved credential, and false is returned.
	 */
	public boolean setLoginCredential(LoginCredentials credential, int index) {
		Editor edit = getPreferences().edit();

		String serverEnc = Security.encryptToHex(credential.server);
		String userEnc = Security.encryptToHex(credential.user);
		String passEnc = Security.encryptToHex(credential.pass);
		String organizationEnc = Security.encryptToHex(credential.organization);

		if (serverEnc == null || userEnc == null || passEnc == null || organizationEnc == null) {
			edit.putInt(ACCOUNT_COUNT_PREF_NAME, 0);
			edit.commit();
			return false;
		}
		
		edit.putString(ACCOUNT_PREF_NAME_PREFIX + index + SERVER_PREF_NAME_SUFFIX, serverEnc);
		edit.putString(ACCOUNT_PREF_NAME_PREFIX + index + USER_PREF_NAME_SUFFIX, userEnc);
		edit.putString(ACCOUNT_PREF_NAME_PREFIX + index + PASSWORD_PREF_NAME_SUFFIX, passEnc);
		edit.putString(ACCOUNT_PREF_NAME_PREFIX + index + ORG_PREF_NAME_SUFFIX, organizationEnc);
		edit.putBoolean(ACCOUNT_PREF_NAME_PREFIX + index + SSL_PREF_NAME_SUFFIX, credential.ssl);
		edit.putLong(ACCOUNT_PREF_NAME_PREFIX + index + ORG_ID_PREF_NAME_SUFFIX, credential.organizationId);
		edit.putString(ACCOUNT_PREF_NAME_PREFIX + index + SERIAL_PREF_NAME_SUFFIX, credential.serialNumber);
		return edit.commit();
	}

	/**
	 * Moves an id already present to the front instead of adding it twice. Example: [5, 9, 3] plus
	 * 9 becomes [9, 5, 3]; with 8 stored ids and a new one, the list briefly holds 9 and the
	 * oldest is dropped.
	 */
	public void addRecentMachine(Long id) {
		List<Long> list = getRecentMachines();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(id)) {
				list.remove(i);
				break;
			}
		}
		list.add(0, id);
		if (list.size() > MAX_RECENT_LIST_SIZE) {
			list = list.subList(0, MAX_RECENT_LIST_SIZE);
		}
		setRecentMachines(list);
	}

	/**
	 * A missing entry reads as 0, and ids of 0 or less are skipped, so gaps in storage never reach
	 * callers.
	 */
	public List<Long> getRecentMachines() {

		List<Long> list = new ArrayList<Long>();
		
		String key = uniqueKey();
		int count = getPreferences().getInt(key + RECENT_MACHINE_COUNT_PREF_NAME, 0);
		
		if (count > 0) {
			for (int i=0;i<count;i++) {
				Long id = getPreferences().getLong(key + RECENT_MACHINE_PREF_NAME_PREFIX + i, 0);
				if (id > 0) {
					list.add(id);
				}
			}
		}
		return list;
	}

	/**
	 * Writes indexes 0 to size-1 and then the count; older entries past the new count stay in
	 * storage but are no longer read.
	 */
	public void setRecentMachines(List<Long> list) {
		String key = uniqueKey();
		Editor edit = getPreferences().edit();
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			Long value = list.get(i);
			edit.putLong(key + RECENT_MACHINE_PREF_NAME_PREFIX + count++, value);
		}
		edit.putInt(key + RECENT_MACHINE_COUNT_PREF_NAME, count);
		edit.apply();
	}

	/**
	 * Removes the first matching id; the list is rewritten even when the id was not present.
	 */
	public void removeRecentTicket(Long id) {
		List<Long> list = getRecentTickets();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(id)) {
				list.remove(i);
				break;
			}
		}
		setRecentTickets(list);
	}

	/**
	 * Same move-to-front and trim-to-eight rule as addRecentMachine, applied to tickets.
	 */
	public void addRecentTicket(Long id) {
		List<Long> list = getRecentTickets();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(id)) {
				list.remove(i);
				break;
			}
		}
		list.add(0, id);
		if (list.size() > MAX_RECENT_LIST_SIZE) {
			list = list.subList(0, MAX_RECENT_LIST_SIZE);
		}
		setRecentTickets(list);
	}
	
	public List<Long> getRecentTickets() {

		List<Long> list = new ArrayList<Long>();
		String key = uniqueKey();
		int count = getPreferences().getInt(key + RECENT_TICKET_COUNT_PREF_NAME, 0);
		if (count > 0) {
			for (int i=0;i<count;i++) {
				Long id = getPreferences().getLong(key + RECENT_TICKET_PREF_NAME_PREFIX + i, 0);
				if (id > 0) {
					list.add(id);
				}
			}
		}
		return list;
	}

	public void setRecentTickets(List<Long> list) {
		String key = uniqueKey();
		Editor edit = getPreferences().edit();
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			Long value = list.get(i);
			edit.putLong(key + RECENT_TICKET_PREF_NAME_PREFIX + count++, value);
		}
		edit.putInt(key + RECENT_TICKET_COUNT_PREF_NAME, count);
		edit.apply();
	}

	public Long getSelectedTicketQueueID() {
		String key = uniqueKey();
		// Returns 0 when no queue has been chosen; clearSelectedTicketQueue also stores 0 for its
		// "all queues" choice.
		return getPreferences().getLong(SELECTED_TICKET_QUEUE_ID + key, 0);
	}

	/**
	 * The id and name are stored under the same session suffix, so they always change together.
	 */
	public void setSelectedTicketQueue(Long id, String queueName) {
		Editor edit = getPreferences().edit();
		String key = uniqueKey();
		edit.putLong(SELECTED_TICKET_QUEUE_ID + key, id);
		edit.putString(SELECTED_TICKET_QUEUE_NAME + key, queueName);
		edit.apply();
	}

	/**
	 * Must be called when the session changes, so the next uniqueKey() call rebuilds the prefix
	 * from the new session.
	 */
	public void clearUniqueKey() {
		sUniqueKeyMix = null;
	}

	/**
	 * Creates a hashable string to manage keys that are associated with login credentials, such as recent tickets,
	 * lists of users, queue names, etc.
	 * The unique key changes whenever the user logs in to a different
	 * organzation.
	 * 
	 * @return The unique key
	 */
	public String uniqueKey() {
		// Built once and reused until cleared. While K1000.getSession() is null the field stays
		// null and every call tries again. The hash input has the form organization, one
		// backslash, user name, "@", server (the Java literal "\\" is a single backslash), and "_"
		// is appended to separate the prefix from the key name that follows. info.user must be a
		// User or the cast throws.
		if (sUniqueKeyMix == null) {
			// Include unique User,
			// Org and Server
			// Must be careful not to change this or cached recent keys will be lost!
			if (K1000.getSession() != null) {
				SessionInformation info = K1000.getSession().getSessionInfo();
				sUniqueKeyMix = Security.generateHash(info.currentOrganization + "\\"
						+ ((User) info.user).name + "@" + info.server) + "_";
			}
		}

		return sUniqueKeyMix;
	}

	public void clearSelectedTicketQueue() {
		// Uses the all_queues_default label, or formats the all_queues label with the plural queue
		// label when queue settings exist, then stores it with id 0.
		String all = mContext.getString(R.string.all_queues_default);
		if (K1MobileApplication.getQueuesSettings() != null) {
			all = String.format(mContext.getString(R.string.all_queues), K1MobileApplication.getQueuesSettings().getQueuePluralLabel());
		}
		setSelectedTicketQueue(0L, all);
	}

	public String getSelectedTicketQueueName() {
		// The same "all queues" label is built as the fallback, so an unset queue shows it.
		String all = mContext.getString(R.string.all_queues_default);
		if (K1MobileApplication.getQueuesSettings() != null) {
			all = String.format(mContext.getString(R.string.all_queues), K1MobileApplication.getQueuesSettings().getQueuePluralLabel());
		}
		String key = uniqueKey();
		return getPreferences().getString(SELECTED_TICKET_QUEUE_NAME + key, all);
	}

	/*
	 * Convenience functions
	 */
	public void setIntValue(String key, int value) {
		Editor edit = getPreferences().edit();
		edit.putInt(key, value);
		edit.apply();
	}

	public int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	/**
	 * Any exception from getInt, such as the ClassCastException SharedPreferences throws when the
	 * key holds another type, is swallowed and the default is returned.
	 */
	public int getIntValue(String key, int defaultValue) {
		int result = defaultValue;
		try {
			result = getPreferences().getInt(key, defaultValue);
		} catch (Exception e) { }
		return result;
	}

	public void setLongValue(String key, long value) {
		Editor edit = getPreferences().edit();
		edit.putLong(key, value);
		edit.apply();
	}

	public long getLongValue(String key) {
		return getLongValue(key, 0);
	}

	public long getLongValue(String key, long defaultValue) {
		long result = defaultValue;
		try {
			// Same rule as getIntValue: a type mismatch or other exception yields the default.
			result = getPreferences().getLong(key, defaultValue);
		} catch (Exception e) { }
		return result;
	}

	public void setStringValue(String key, String value) {
		Editor edit = getPreferences().edit();
		edit.putString(key, value);
		edit.apply();
	}

	public String getStringValue(String key) {
		return getStringValue(key, "");
	}

	public String getStringValue(String key, String defValue) {
		String result = defValue;
		try {
			// Same rule as getIntValue: a type mismatch or other exception yields the default.
			result = getPreferences().getString(key, defValue);
		} catch (Exception e) { }
		return result;
	}

	public void removeKey(String key) {
		Editor edit = getPreferences().edit();
		edit.remove(key);
		edit.apply();
	}

	
	/**
	 * Sort setters and getters share the generic int helpers, so each list's choice persists
	 * across restarts.
	 */
	public void setMachineListSortBy(int sortBy) {
		setIntValue(MACHINE_SORT_BY, sortBy);
	}
	public int getMachineListSortBy() {
		return getIntValue(MACHINE_SORT_BY, 0);
	}

	public void setMachineListSortDirection(int sortDirection) {
		setIntValue(MACHINE_SORT_DIRECTION, sortDirection);
	}
	public int getMachineListSortDirection() {
		return getIntValue(MACHINE_SORT_DIRECTION, 0);
	}

	public void setAssetListSortBy(int sortBy) {
		setIntValue(ASSET_SORT_BY, sortBy);
	}
	public int getAssetListSortBy() {
		return getIntValue(ASSET_SORT_BY, 0);
	}

	public void setAssetListSortDirection(int sortDirection) {
		setIntValue(ASSET_SORT_DIRECTION, sortDirection);
	}
	public int getAssetListSortDirection() {
		return getIntValue(ASSET_SORT_DIRECTION, 0);
	}

	public void setTicketListSortBy(int sortBy) {
		setIntValue(TICKET_SORT_BY, sortBy);
	}
	public int getTicketListSortBy() {
		return getIntValue(TICKET_SORT_BY, 0);
	}

	public void setTicketListSortDirection(int sortDirection) {
		setIntValue(TICKET_SORT_DIRECTION, sortDirection);
	}
	public int getTicketListSortDirection() {
		// Ticket, alert and notification directions default to 1, while machine and asset
		// directions default to 0.
		return getIntValue(TICKET_SORT_DIRECTION, 1);
	}

	public void setArticleListSortBy(int sortBy) {
		setIntValue(ARTICLE_SORT_BY, sortBy);
	}
	public int getArticleListSortBy() {
		// Article and script sort values use the one-argument getter, which defaults to 0.
		return getIntValue(ARTICLE_SORT_BY);
	}

	public void setArticleListSortDirection(int sortDirection) {
		setIntValue(ARTICLE_SORT_DIRECTION, sortDirection);
	}
	public int getArticleListSortDirection() {
		return getIntValue(ARTICLE_SORT_DIRECTION);
	}
	
	public void setScriptListSortBy(int sortBy) {
		setIntValue(SCRIPT_SORT_BY, sortBy);
	}
	public int getScriptListSortBy() {
		return getIntValue(SCRIPT_SORT_BY);
	}

	public void setScriptListSortDirection(int sortDirection) {
		setIntValue(SCRIPT_SORT_DIRECTION, sortDirection);
	}
	public int getScriptListSortDirection() {
		return getIntValue(SCRIPT_SORT_DIRECTION);
	}

	public void setAlertListSortBy(int sortBy) {
		setIntValue(ALERT_SORT_BY, sortBy);
	}
	public int getAlertListSortBy() {
		return getIntValue(ALERT_SORT_BY, 0);
	}

	public void setAlertListSortDirection(int sortDirection) {
		setIntValue(ALERT_SORT_DIRECTION, sortDirection);
	}
	public int getAlertListSortDirection() {
		return getIntValue(ALERT_SORT_DIRECTION, 1);
	}

	public void clearMonitoringAlertsCount(String suffix) {
		setIntValue(MONITORING_ALERTS_COUNT + suffix, 0);
	}
	/**
	 * Adds alertCount to the stored total, stores the sum and returns it; the long is cast to int,
	 * so sums beyond the int range wrap. Example: stored 4 plus 3 stores and returns 7.
	 */
	public int sumMonitoringAlertsCount(long alertCount, String suffix) {
		int alerts = (int) (getMonitoringAlertsCount(suffix) + alertCount);
		setIntValue(MONITORING_ALERTS_COUNT + suffix, (int)alerts);
		return alerts;
	}
	public int getMonitoringAlertsCount(String suffix) {
		return getIntValue(MONITORING_ALERTS_COUNT + suffix, 0);
	}

    public void setNotificationListSortBy(int sortBy) {
        setIntValue(NOTIFICATION_SORT_BY, sortBy);
    }
    public int getNotificationListSortBy() {
        return getIntValue(NOTIFICATION_SORT_BY, 0);
    }

    public void setNotificationListSortDirection(int sortDirection) {
        setIntValue(NOTIFICATION_SORT_DIRECTION, sortDirection);
    }
    public int getNotificationListSortDirection() {
        return getIntValue(NOTIFICATION_SORT_DIRECTION, 1);
    }

    /**
     * Saved only when the event is non-null and notifications are enabled; otherwise all six keys
     * are removed, so a call made while notifications are off erases the last event.
     */
    public void setLastNotificationEvent(NotificationEvent event) {
        Editor edit = getPreferences().edit();
        if (event != null && isNotificationsEnabled()) {
            edit.putLong(NOTIFICATION_ID, event.mQueryId);
            edit.putString(NOTIFICATION_TITLE, event.mTitle);
            edit.putLong(NOTIFICATION_COUNT, event.mCount);
            edit.putLong(NOTIFICATION_ORG_ID, event.mOrgId);
            edit.putString(NOTIFICATION_USER_NAME, event.mUserName);
            edit.putString(NOTIFICATION_SERIAL, event.mSerial);
        } else {
            edit.remove(NOTIFICATION_ID);
            edit.remove(NOTIFICATION_TITLE);
            edit.remove(NOTIFICATION_COUNT);
            edit.remove(NOTIFICATION_ORG_ID);
            edit.remove(NOTIFICATION_USER_NAME);
            edit.remove(NOTIFICATION_SERIAL);
        }
        edit.apply();
    }

    /**
     * Rebuilds an event only when notifications are enabled and all six keys are present; a
     * partial set returns null.
     */
    public NotificationEvent getLastNotificationEvent() {
        SharedPreferences prefs = getPreferences();
        NotificationEvent event = null;
        if (isNotificationsEnabled() && prefs.contains(NOTIFICATION_ID)
                                     && prefs.contains(NOTIFICATION_TITLE)
                                     && prefs.contains(NOTIFICATION_COUNT)
                                     && prefs.contains(NOTIFICATION_ORG_ID)
                                     && prefs.contains(NOTIFICATION_USER_NAME)
                                     && prefs.contains(NOTIFICATION_SERIAL)) {
            event = new NotificationEvent(
                            getPreferences().getLong(NOTIFICATION_ID, 0),
                            prefs.getString(NOTIFICATION_TITLE, ""),
                            prefs.getLong(NOTIFICATION_COUNT, 0),
                            prefs.getLong(NOTIFICATION_ORG_ID, 0),
                            prefs.getString(NOTIFICATION_USER_NAME, ""),
                            prefs.getString(NOTIFICATION_SERIAL, "")
            );
        }
        return event;
    }

	/**
	 * Only fetches the server versions from preferences once; after that it uses a cached copy.
	 */
	private void cacheServerVersions() {

		// mServers is null only before the first load; clearServerVersions leaves it as an empty
		// list, so after a clear nothing is reread from storage.
		if (mServers == null) {
			// we haven't initialized the cached version, read values from preferences
			readServerVersions();
		}
	}

	/**
     * Reads the list of servers and their versions from the preferences
     *
     * @return boolean indicating if any server names & versions were read
     */
    private boolean readServerVersions() {

		// Replaces the cache on every call. When nothing was ever written the count reads as -1
		// and the loop does not run; a missing version reads as 1. Returns true only when the
		// count is above 0.
		mServers = new ArrayList<ServerVersion>();
		int count = getPreferences().getInt(SERVER_VERSION_COUNT, -1);
		boolean found = false;
		for (int index = 0; index < count; index++) {
            String name = getPreferences().getString(PREFIX_SERVER + index + SUFFIX_SERVER_NAME, "");
			int version = getPreferences().getInt(PREFIX_SERVER + index + SUFFIX_SERVER_VERSION, 1);
			ServerVersion server = new ServerVersion(name, version);
			mServers.add(server);
			found = true;
		}
		return found;
	}

	/**
     * Overwrites any existing data in preferences.
     *
     * @return boolean indicating if the server names & versions were saved
	 */
	private boolean writeServerVersions() {

		// mServers must already be loaded. Writes the count and every entry in one apply();
		// entries stored beyond the new count remain but are not read.
		int count = mServers.size();

		boolean success = false;

		// An empty list stores a count of 0, so entries already in storage are no longer read.
		if (count >= 0) {
			Editor edit = getPreferences().edit();
			edit.putInt(SERVER_VERSION_COUNT, count);
			for (int i = 0; i < count; i++) {
				edit.putString(PREFIX_SERVER + i + SUFFIX_SERVER_NAME, mServers.get(i).getHostName());
				edit.putInt(PREFIX_SERVER + i + SUFFIX_SERVER_VERSION, mServers.get(i).getRestApiVersion());
			}
			edit.apply();
			success = true;
		}
		return success;
	}

	/**
	 * Clears any server versions that were previously saved.
	 *
     * @return boolean indicating if values existed
     */
	private boolean clearServerVersions() {
		// check if servers exist
		int count = getPreferences().getInt(SERVER_VERSION_COUNT, -1);
		// A count of -1 means nothing was stored, so only the cache is reset. Otherwise the count
		// key and each indexed entry are removed. The cache becomes an empty non-null list so
		// cacheServerVersions does not reload it.
		boolean success = false;
		if (count >= 0) {
			Editor edit = getPreferences().edit();
			edit.remove(SERVER_VERSION_COUNT);
			for (int i = 0; i < count; i++) {
				edit.remove(PREFIX_SERVER + i + SUFFIX_SERVER_NAME);
				edit.remove(PREFIX_SERVER + i + SUFFIX_SERVER_VERSION);
			}
			edit.apply();
			success = true;
		}
		mServers = new ArrayList<ServerVersion>();
		return success;
	}

    /**
     * Finds the server in the locally cached list of servers.
     * If the cache is empty, it attempts to refresh it from saved preferences.
     * @param hostName
     *      The name of the server
     * @return
     *      the index of the server, or -1 if not found
     */
    private int findServerVersionIndex(String hostName) {

        // Loads the cache from preferences if this is the first use.
        cacheServerVersions();

        if (hostName != null) {
            for (int i = 0; i < mServers.size(); i++) {
                // Both names are lower-cased with Locale.US so the match does not depend on the
                // device locale; the first match wins, and a null hostName returns -1.
                if (mServers.get(i).getHostName().toLowerCase(Locale.US).equals(hostName.toLowerCase(Locale.US))) {
                    return i;
                }
            }
        }

        return -1;
	}

    /**
     * Searches for the specified server in the list of servers
     * @param hostName
     *        The name of the server
     * @return
     *       If found in the list: a ServerVersion object with the name and version
     *       Otherwise: null
     */
    public ServerVersion findServerVersion(String hostName) {

        ServerVersion version = null;

        int index = findServerVersionIndex(hostName);
        if (index != -1) {
            // Returns the cached object itself, so changing it alters the cache without saving it
            // to preferences.
            version = mServers.get(index);
        }
        return version;
    }

    public void addServerVersion(ServerVersion serverVersion) {
        addServerVersion(serverVersion.getHostName(), serverVersion.getRestApiVersion());
    }

    public void addServerVersion(String hostName, int version) {

        cacheServerVersions();

		// A host already present, matched ignoring case, gets its version updated; otherwise a new
		// entry is appended. Either way the full list is rewritten to preferences.
		int index = findServerVersionIndex(hostName);
		if (index != -1) {
			mServers.get(index).setRestApiVersion(version);
		}
		else {
			mServers.add(new ServerVersion(hostName, version));
		}

		writeServerVersions();
    }

    public void removeServerVersion(ServerVersion serverVersion) {
        removeServerVersion(serverVersion.getHostName());
    }

	public void removeServerVersion(String hostName) {

		cacheServerVersions();

		// Storage is rewritten only when the host was found.
		int index = findServerVersionIndex(hostName);
		if (index != -1) {
			mServers.remove(index);
			writeServerVersions();
		}
    }

    public void setTimeZone(TimeZone timeZone) {
       // Stored as the stamp string from DateUtilities rather than as a time zone id.
       getPreferences().edit().putString(DO_NOT_DISTURB_TIME_ZONE_STAMP,
               DateUtilities.getTimeZoneStamp(timeZone)).apply();
    }

    public String getTimeZone() {
        return getPreferences().getString(DO_NOT_DISTURB_TIME_ZONE_STAMP, DEFAULT_TIME_ZONE);
    }

    public boolean isNotificationsEnabled() {
        // Notifications count as allowed until the setting is explicitly stored as false.
        return getPreferences().getBoolean(ALLOW_NOTIFICATIONS, true);
    }

    public boolean isNotificationAlwaysOn() {return getPreferences().getBoolean(ALWAYS_NOTIFY, true);}

    public boolean isNotificationSeverityEnabled(int s) {
        // Each severity has its own key and counts as enabled unless it is stored as false.
        return getPreferences().getBoolean(NOTIFY_SEVERITY + String.valueOf(s), true);
    }

    public void setNotificationSeverityEnabled(int s, boolean enable) {
        Editor edit = getPreferences().edit();
        edit.putBoolean(NOTIFY_SEVERITY + String.valueOf(s), enable);
        edit.apply();
    }

    public void setPlayServicesUpdateRequired(int requiredVersion) {
        Editor edit = getPreferences().edit();
        edit.putInt(PROPERTY_PLAY_SVC_UPDATE, requiredVersion);
        edit.apply();
    }

    public int getPlayServicesUpdateRequired() {
        // Returns 6 when nothing has been stored.
        return getPreferences().getInt(PROPERTY_PLAY_SVC_UPDATE, 6);
    }

	//region Debug settings
	private static final String DEBUG_NOTIFICATION_SERVER = "debug_notification_server";
	private static final String DEBUG_TOKEN = "debug_token";
	private static final String DEBUG_DELAY = "debug_delay";

	public boolean getDebugNotificationServer() {
		// Debug values apply only while a debugger is attached; otherwise fixed values (false,
		// null, 0) are returned whatever is stored.
		boolean connected = Debug.isDebuggerConnected();
		if(!connected) return false;
		SharedPreferences p = getPreferences();
		return p.getBoolean(DEBUG_NOTIFICATION_SERVER, DEFAULT_DEBUG_NOTIFICATION_SERVER);
	}

	public String getDebugToken() {
		boolean connected = Debug.isDebuggerConnected();
		if(!connected) return null;
		// A blank token is returned as null, so callers check only for null.
		String result = getPreferences().getString(DEBUG_TOKEN, DEFAULT_DEBUG_TOKEN).trim();
		return result.isEmpty() ? null : result;
	}

	public int getDebugDelay() {
		boolean connected = Debug.isDebuggerConnected();
		if(!connected) return 0;
		int result = getPreferences().getInt(DEBUG_DELAY, DEFAULT_DEBUG_DELAY);
		// Negative stored delays are clamped to 0.
		return result >= 0 ? result : 0;
	}
	//endregion
	public boolean doOldDndSettingsExist()
	{
		// True when either older block-notification key exists; BLOCK_NOTIFICATION_ALWAYS is not
		// part of this check.
		return getPreferences().contains(PreferencesJ.BLOCK_NOTIFICATIONS)
				|| getPreferences().contains(PreferencesJ.BLOCK_NOTIFICATION_SCHEDULE);
	}
}
