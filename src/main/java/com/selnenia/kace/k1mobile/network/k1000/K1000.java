package com.selnenia.kace.k1mobile.network.k1000;

import android.support.annotation.Nullable;

import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.event.listeners.INetListener;
import com.selnenia.kace.common.network.rest.RestClient;
import com.selnenia.kace.common.task.SpiceTask;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.AssetSummary_Paged;
import com.selnenia.kace.k1mobile.domain.AssetTypeCollection;
import com.selnenia.kace.k1mobile.domain.AssetType_Paged;
import com.selnenia.kace.k1mobile.domain.AssociatedFile_Paged;
import com.selnenia.kace.k1mobile.domain.BarcodeScan_Paged;
import com.selnenia.kace.k1mobile.domain.DashboardInformation;
import com.selnenia.kace.k1mobile.domain.DoNotDisturbSchedule;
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
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary_Paged;
import com.selnenia.kace.k1mobile.domain.Notification;
import com.selnenia.kace.k1mobile.domain.Notification_Paged;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.RunningProcess;
import com.selnenia.kace.k1mobile.domain.ScriptDetail;
import com.selnenia.kace.k1mobile.domain.ScriptMachine_Paged;
import com.selnenia.kace.k1mobile.domain.ScriptStatus;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.domain.Service;
import com.selnenia.kace.k1mobile.domain.SessionInformation;
import com.selnenia.kace.k1mobile.domain.Software;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary_Paged;
import com.selnenia.kace.k1mobile.domain.StartupProgram;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.domain.TicketAttachmentSummary;
import com.selnenia.kace.k1mobile.domain.TicketComment_Paged;
import com.selnenia.kace.k1mobile.domain.TicketQueue_Paged;
import com.selnenia.kace.k1mobile.domain.TicketStatistics;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.domain.TicketWork;
import com.selnenia.kace.k1mobile.domain.TicketWork_Paged;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.domain.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The K1000 class is used for all interaction with a K1000 system over Rest
 * calls.
 */
public class K1000 {

	/**
	 * Ticket statuses to specify for calls to the K1000.
	 */
	public static final int TICKET_STATUS_ALL = 7, TICKET_STATUS_OPENED = 1, TICKET_STATUS_CLOSED = 2, TICKET_STATUS_STALLED = 4;

	/**
	 * Sentinel for the count argument of the paged calls that stands for no limit. Being negative,
	 * it can never be mistaken for a real page size, so code that does arithmetic on counts must
	 * test for it first.
	 */
	public static final int COUNT_ALL = -1;
	/**
	 * Half a second, in milliseconds.
	 */
	public static final long HALF_SEC_DURATION = 500L;
	/**
	 * Three seconds, in milliseconds.
	 */
	public static final long THREE_SECONDS_DURATION = 3000L;

	/**
	 * Default filter entity name used when a search has no narrower field to filter on.
	 */
	public static final String DEFAULT_SEARCH_DOMAIN = "searchString";

	/**
	 * Nullable: there may be no session, for example before login or after logout, so every caller
	 * must check for null before making a call.
	 */
	@Nullable
	public static Session getSession() {
		return K1MobileApplication.getSession();
	}

	/**
	 * Nullable for the same reason as the session. Callers must not assume a login has completed.
	 */
	@Nullable
	public static SessionInformation getSessionInfo() {
		return K1MobileApplication.getSessionInfo();
	}

	/**
	 * Not marked Nullable, but it only passes on what the application object holds. Do not assume
	 * it is non-null without checking that source.
	 */
	public static NotificationSession getNotificationSession() {
		return K1MobileApplication.getNotificationSession();
	}

	/**
	 * This interface is used to make Rest calls to the K1000. The calls are
	 * run as Spice tasks.
	 */
	public static interface Session {

		/** Get the API version of the K1000. */
		public SpiceTask<Version> getApiVersion(String userAgent, Boolean forceNonSilex, INetListener<Version> listener);

		/** Login to the K1000 */
		public SpiceTask<SessionInformation> login(String username, String token, String k1000, String userAgent, int version, INetListener<SessionInformation> listener);

		/**
		 * Login path that uses a username, password and organization instead of the token based
		 * login above. There is no version argument, so the caller chooses which path fits the
		 * server.
		 */
		public SpiceTask<SessionInformation> loginLegacy(String username, String password, String organization, String userAgent, INetListener<SessionInformation> listener);

		/**
		 * Provides the username, hostname, and security information for the
		 * current session.
		 */
		public SpiceTask<SessionInformation> validateSession(INetListener<SessionInformation> listener);

		/**
		 * Second step of a login that needs a code, such as the two factor step tracked by
		 * getIsTwoFASatisfied and getTwoFARetries. The trusted flag is passed through as given.
		 */
		public SpiceTask<SessionInformation> finishLogin(String code, Boolean trusted, INetListener<SessionInformation> listener);

		/** Logout of the K1000. */
		public SpiceTask<Boolean> logout(INetListener<Boolean> listener);

		/** Information about the current session */
		public SessionInformation getSessionInfo();

		/** Searches for Assets with a certain barcode */
		public SpiceTask<Asset> findAssetByBarcode(String barcode, boolean exact, INetListener<Asset> listener);

		/** Searches all data for a string */
		public SpiceTask<GlobalSearchInformation> globalSearch(String searchString, INetListener<GlobalSearchInformation> listener);

		/** Get information for the start page */
		public SpiceTask<DashboardInformation> getDashboardInformation(int statusType, List<Long> ticketQueueIds, List<Long> assetQueueIds,  INetListener<DashboardInformation> listener);

		/** Get a list of machines */
		public SpiceTask<MachineSummary_Paged> getMachineSummaries(int pageIndex, int pageSize, Map<String, String> searchFilters, String sortFields, String sortOrder, INetListener<MachineSummary_Paged> listener);

		/** Get a list of machines that are not mapped */
		public SpiceTask<MachineSummary_Paged> getUnmappedMachineSummaries(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<MachineSummary_Paged> listener);

		/** Force a machine in the given id to check in */
		public SpiceTask<Boolean> forceMachineCheckin(Long id, INetListener<Boolean> listener);

		/** Puts notes for a specific device id */
		public SpiceTask<Boolean> putMachineNotes(Long machineId, String notes, INetListener<Boolean> listener);

		/** Gets the details for the specific machine */
		public SpiceTask<Machine> getMachine(Long id, INetListener<Machine> listener);

		//Archive integration
		public SpiceTask<Machine> fetchArchivedDevice(Long machineId, INetListener<Machine> listener);

		/** Gets the list of processes running on the specific device. Returns NamedEntity objects */
		public SpiceTask<NamedEntity_Paged> getMachineRunningProcesses(Long machineId, INetListener<NamedEntity_Paged> listener);

		/** Gets the details for the specific running process in a machine */
		public SpiceTask<RunningProcess> getMachineRunningProcessDetail(Long processId, INetListener<RunningProcess> listener);

		/** Gets the list of services running on the specific device. Returns NamedEntity objects */
		public SpiceTask<NamedEntity_Paged> getMachineServices(Long machineId, INetListener<NamedEntity_Paged> listener);

		/** Gets the details for the specific service in a machine */
		public SpiceTask<Service> getMachineServiceDetail(Long serviceId, INetListener<Service> listener);

		/** Gets the list of startup programs on the specific device. Returns NamedEntity objects */
		public SpiceTask<NamedEntity_Paged> getMachineStartupPrograms(Long machineId, INetListener<NamedEntity_Paged> listener);

		/** Gets the details of a specified startup program in a machine */
		public SpiceTask<StartupProgram> getMachineStartupProgramDetail(Long startupProgramId, INetListener<StartupProgram> listener);

		/** Gets the list of uploaded files on the specific device. Returns NamedEntity objects */
		public SpiceTask<NamedEntity_Paged> getMachineUploadedFiles(Long machineId, INetListener<NamedEntity_Paged> listener);

		/** Gets the list of installed patches on the specific device. Returns NamedEntity objects */
		public SpiceTask<NamedEntity_Paged> getMachineInstalledPatches(Long machineId, INetListener<NamedEntity_Paged> listener);

		/** Gets the list of custom fields on the specific device. Returns NamedEntity objects */
		public SpiceTask<NamedEntity_Paged> getMachineCustomFields(Long machineId, INetListener<NamedEntity_Paged> listener);

		/** Gets a list of assets */
		public SpiceTask<AssetSummary_Paged> getAssetSummaries(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, long[] assets, boolean includeArchived, INetListener<AssetSummary_Paged> listener);

		/** Gets a list of assets with types that support barcodes */
		public SpiceTask<AssetSummary_Paged> getAssetSummariesWithBarcodeSupport(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<AssetSummary_Paged> listener);

		/**
		 * Like getAssetSummaries, but limited to a single asset type given by its numeric type id.
		 * It takes no archive flag and no explicit asset list.
		 */
		public SpiceTask<AssetSummary_Paged> getAssetSummariesOfType(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, int assetType, INetListener<AssetSummary_Paged> listener);

		/** Gets the details for the specific asset */
		public SpiceTask<Asset> getAsset(Long id, INetListener<Asset> listener);

		/** Update an existing asset */
		public SpiceTask<Boolean> updateAsset(Asset asset, INetListener<Boolean> listener);

		/** Create a new asset. */
		public SpiceTask<Long> createAsset(Asset asset, INetListener<Long> listener);

		/** Delete an asset */
		public SpiceTask<Boolean> deleteAsset(Long assetId, INetListener<Boolean> listener);

		/**
		 * Returns the asset types as one collection, separate from the paged getAssetTypes below.
		 * Callers choose whichever result shape they need.
		 */
		public SpiceTask<AssetTypeCollection> getAssetTypeCollection(INetListener<AssetTypeCollection> listener);

		/** Gets a list of asset types */
		public SpiceTask<AssetType_Paged> getAssetTypes(INetListener<AssetType_Paged> listener);

		/** Gets a list of asset types where the asset type barcode's are enabled */
		public SpiceTask<AssetType_Paged> getAssetTypesWithBarcodeSupport(INetListener<AssetType_Paged> listener);

		/**
		 * Assets assigned to the given user id. The id is a primitive long, so it cannot be null,
		 * unlike most ids in this interface.
		 */
		public SpiceTask<AssetSummary_Paged> getAssetSummariesAssignedTo(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, long userId, INetListener<AssetSummary_Paged> listener);

		/** Get List of Asset Summaries for Location summary screen */
		public SpiceTask<AssetSummary_Paged> getLocationAssetSummaries(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<AssetSummary_Paged> listener);

		/** Get a list of archived assets */
		SpiceTask<AssetSummary_Paged> getArchivedAssetSummaries(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<AssetSummary_Paged> listener);

		/**
		 * popularSelected is a boxed Boolean, so implementations must handle a null value as well
		 * as true and false.
		 */
		public SpiceTask<KnowledgeBaseArticleSummary_Paged> getKnowledgeBaseArticleSummaries(int pageStart, int pageSize, String orderBy, String sortDirection, String filterEntity, String filterString, Boolean popularSelected, INetListener<KnowledgeBaseArticleSummary_Paged> listener);

		/**
		 * Loads one knowledge base article by id.
		 */
		public SpiceTask<KnowledgeBaseArticle> getKnowledgeBaseArticle(Long id, INetListener<KnowledgeBaseArticle> listener);

		/**
		 * Knowledge base statistics for the current session. The call takes no filter arguments.
		 */
		public SpiceTask<KnowledgeBaseStatistics> getKnowledgeBaseStatistics(INetListener<KnowledgeBaseStatistics> listener);

		/** Download an attachment of a knowledge base article */
		public SpiceTask<Document> getArticleAttachmentDocument(Long articleId, KnowledgeBaseAttachment attachment, INetListener<Document> listener);

		/** Get the URL of an attachment of a knowledge base article */
		public String getArticleAttachmentUrl(Long articleId, KnowledgeBaseAttachment attachment);

		/** Get the list of available ticket queues */
		public SpiceTask<TicketQueue_Paged> getTicketQueues(INetListener<TicketQueue_Paged> listener, Boolean includeInactive);

		/**
		 * Overload without the includeInactive flag. Which queues it returns depends on the
		 * implementation, so pass the flag explicitly when inactive queues matter.
		 */
		public SpiceTask<TicketQueue_Paged> getTicketQueues(INetListener<TicketQueue_Paged> listener);

		/** Get a list of ticket summaries for a specified status type
		 * and selected queue (or all queues). The list will be sorted by the sort option and order passed in.
		 * Furthermore, only a range of tickets will be returned as specified by the start and count arguments */
		public SpiceTask<TicketSummary_Paged> getTicketSummaries(Long queueId, int start, int count, int statusType, String sortOption, String order, String filterEntity, String filterString, INetListener<TicketSummary_Paged> listener);

		/** Get a list of ticket summaries for a specified status type
		 * and the current user as the owner or submitter. The list will be sorted by the sort option and order passed in.
		 * Furthermore, only a range of tickets will be returned as specified by the start and count arguments. */
		public SpiceTask<TicketSummary_Paged> getMyTicketSummaries(Long queueId, int start, int count, int statusType, String sortOption, String order, String filterEntity, String filterString, INetListener<TicketSummary_Paged> listener);

		/** Get a list of ticket summaries for a specified queue which are not assigned to an owner. */
		public SpiceTask<TicketSummary_Paged> getUnassignedTicketSummaries(Long queueId, int start, int count, String sortOption, String order, String filterEntity, String filterString, INetListener<TicketSummary_Paged> listener);

		/** Get a list of new ticket summaries for the specified queue. */
		public SpiceTask<TicketSummary_Paged> getNewTicketSummaries(Long queueId, int start, int count, int statusType, String sortOption, String order, String filterEntity, String filterString, INetListener<TicketSummary_Paged> listener);

		/** Get a template for a new ticket in the given queue */
		public SpiceTask<Ticket> getTicketTemplate(Long queueId, INetListener<Ticket> listener);

		/** Get a list of IDs of ticket summaries for the specified queue. */
		public SpiceTask<ListOfIDs> getTicketSummaryIDs(Long queueId, int start, int count, int statusType, String sortOption, String order, String filterEntity, String filterString, INetListener<ListOfIDs> listener);

		/** Get list of ticket summaries linked to the specified user (submitter or end user) */
		SpiceTask<TicketSummary_Paged> getEndUserStatusTicketSummaries(Long userId, Long statusId, int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<TicketSummary_Paged> listener);

		/**
		 * The owner, submitter and status are passed as strings here, not as ids or status bit
		 * values like the other ticket queries.
		 */
		public SpiceTask<TicketSummary_Paged> getOwnerOrSubmitterTicketSummaries(String ownerName, String submitterName, String status, int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<TicketSummary_Paged> listener);

		/**
		 * Tickets related to a device. The section string narrows which part of the device the
		 * tickets relate to, and is passed through unchanged.
		 */
		public SpiceTask<TicketSummary_Paged> getMachineRelatedTicketSummaries(Long deviceId, String section, int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<TicketSummary_Paged> listener);

		/** Clone a Ticket **/
		public SpiceTask<Ticket> cloneTicket(Long ticketId, INetListener<Ticket> listener);

		/** Get a specific ticket. */
		public SpiceTask<Ticket> getTicket(Long ticketId, INetListener<Ticket> listener);

		/** Get the list of comments associated with a Ticket */
		public SpiceTask<TicketComment_Paged> getTicketComments(Long ticketId, INetListener<TicketComment_Paged> listener);

		/** Download an attachment of a ticket */
		public SpiceTask<Document> getAttachmentDocument(TicketAttachmentSummary attachment, INetListener<Document> listener);

		/** Get the URL of an attachment of a ticket */
		public String getAttachmentUrl(TicketAttachmentSummary attachment);

		/** Get tickets related to the specified ticket ids. */
		public SpiceTask<TicketSummary_Paged> getTicketRelatedTicketSummaries(long[] ticketIDs, INetListener<TicketSummary_Paged> listener);

		/** Get list of tickets linked to a specific asset */
		public SpiceTask<TicketSummary_Paged> getAssetRelatedTicketSummaries(Long assetId, String status, int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<TicketSummary_Paged> listener);

		/**
		 * Moves a ticket to another queue. The Long result is delivered through the listener;
		 * callers should take it as the id reported after the move rather than assume it equals
		 * the old one.
		 */
		public SpiceTask<Long> changeTicketQueue(Long ticketId, Long newQueueId, INetListener<Long> listener);

		//Edit an existing ticket
		public SpiceTask<Boolean> editTicket(Ticket ticket, Enumerations enumerations, Boolean keepCurrentOwner, INetListener<Boolean> listener);

		//Create a new ticket
		public SpiceTask<Long> createTicket(Ticket ticket, Enumerations enumerations, Boolean keepCurrentOwner, INetListener<Long> listener);

		/**
		 * Deletes a ticket. The Boolean reports the outcome, so a false result has to be handled
		 * as well as an error.
		 */
		public SpiceTask<Boolean> deleteTicket(Long ticketId, INetListener<Boolean> listener);

		/** Get a list of users. */
		public SpiceTask<User_Paged> getUsers(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<User_Paged> listener);

		/** Gets the details for the specific user */
		public SpiceTask<User> getUser(Long id, INetListener<User> listener);
		
		/** Fetch the submitters for the given queue */
		public SpiceTask<User_Paged> getTicketSubmitters(int start, int count, Long ticketQueueId, INetListener<User_Paged> listener);

		/** Fetch the owners who can own tickets in the given queue */
		public SpiceTask<User_Paged> getTicketOwners(int start, int count, Long ticketQueueId, INetListener<User_Paged> listener);

		/** Fetch the users who can approve tickets in the given queue */
		public SpiceTask<User_Paged> getTicketApprovers(int start, int count, Long ticketQueueId, INetListener<User_Paged> listener);
		

		/** Fetch queue settings for the Queue Management */
		public SpiceTask<QueuesSettings> getQueuesSettings(INetListener<QueuesSettings> listener);
		
		/**
		 * Get a set of static fields.
		 */
		public SpiceTask<Enumerations> getEnumerations(Long ticketId, INetListener<Enumerations> listener);

		/**
		 * Delete the alert
		 */
		public SpiceTask<Boolean> deleteAlert(Long alertId, INetListener<Boolean> listener);

		/**
		 * Dismisses an alert. This is separate from deleteAlert, so the two must not be used
		 * interchangeably.
		 */
		public SpiceTask<Boolean> dismissAlert(Long alertId, INetListener<Boolean> listener);

		/**
		 * Get a list of alert summaries for alerts that are linked to a notification.
		 */
		public SpiceTask<AlertSummary_Paged> getAlertSummariesForNotification(Long notificationId, int start, int count, String sortColumn, String sort, String filterType, String filter, INetListener<AlertSummary_Paged> listener);

		/**
		 * Retrieves a specific alert
		 */
		public SpiceTask<AlertDetail> getAlertDetail(Long alertId, INetListener<AlertDetail> listener);

		/**
		 * Get a list of alerts
		 */
		public SpiceTask<AlertSummary_Paged> getAlertSummaries(int start, int count, String sortColumn, String sort, String filterType, String filter, INetListener<AlertSummary_Paged> listener);

		/**
		 * Alert list limited to one device. The paging, sort and filter arguments follow the same
		 * order as getAlertSummaries.
		 */
		public SpiceTask<AlertSummary_Paged> getAlertSummariesForDevice(Long machineId, int start, int count, String sortColumn, String sort, String filterType, String filter, INetListener<AlertSummary_Paged> listener);

		/**
		 * Get a list of notifications linked to an alert.
		 */
		public SpiceTask<Notification_Paged> getNotificationsForAlert(Long alertId, Long userId, int start, int count, String sortColumn, String sort, String filterType, String filter, INetListener<Notification_Paged> listener);

		/**
		 * Notifications for one user. Unlike getNotificationForUser, the user id is a boxed Long
		 * here.
		 */
		public SpiceTask<Notification_Paged> getNotificationsForUser(Long userId, int start, int count, String sortColumn, String sort, String filterType, String filter, INetListener<Notification_Paged> listener);

		/** Get the details for a notification of a user */
		public SpiceTask<Notification> getNotificationForUser(long id, long userId, INetListener<Notification> listener);

		/** Enable a user's notification (Start receiving updates for that notification) */
		public SpiceTask<Boolean> enableNotificationForUser(long userId, long notificationId, INetListener<Boolean> listener);

		/** Disable a user's notification (Stop receiving updates for that notification) */
		public SpiceTask<Boolean> disableNotificationForUser(long userId, long notificationId, INetListener<Boolean> listener);

		/**
		 * All notifications, with no user or alert scope. It uses the same paging and filter
		 * arguments as the scoped variants.
		 */
		public SpiceTask<Notification_Paged> getNotifications(int start, int count, String sortColumn, String sort, String filterType, String filter, INetListener<Notification_Paged> listener);

		/**
		 * Machines attached to a managed install, optionally narrowed by a status id.
		 */
		public SpiceTask<MachineSummary_Paged> getManagedInstallMachineSummaries(Long managedInstallId, Long statusId, int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<MachineSummary_Paged> listener);

		/**
		 * Machines that could be added to the given managed install. Pair this with
		 * addMachinesToManagedInstall.
		 */
		public SpiceTask<MachineSummary_Paged> getManagedInstallCompatibleMachineSummaries(Long id, int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<MachineSummary_Paged> listener);

		/** Get a list of Scripts that this device is linked to */
		public SpiceTask<ScriptSummary_Paged> getScriptSummariesForDevice(Long machineId, int start, int count, String sortColumn, String sort, String filterType, String filter, INetListener<ScriptSummary_Paged> listener);

		/** Get a list of information on all machines running a particular test script */
		public SpiceTask<ScriptMachine_Paged> getScriptMachinesForScript(Long scriptId, int start, int count, INetListener<ScriptMachine_Paged> listener);

		/** Runs a specific test script on a list of given devices. */
		public SpiceTask<Integer> runScriptNow(Long scriptId, List<Long> machineIds, INetListener<Integer> listener);

		/** Get a list of scripts. */
		public SpiceTask<ScriptSummary_Paged> getScriptSummaries(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<ScriptSummary_Paged> listener);

		/** Gets the details for the specific script */
		public SpiceTask<ScriptDetail> getScriptDetail(Long id, INetListener<ScriptDetail> listener);

		/** Gets the status of the specific script */
		public SpiceTask<ScriptStatus> getScriptStatus(Long id, INetListener<ScriptStatus> listener);

		/** Get a list of software. */
		public SpiceTask<SoftwareSummary_Paged> getSoftwareSummaries(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<SoftwareSummary_Paged> listener);

		/** Get a list of software for a specific machine. */
		public SpiceTask<SoftwareSummary_Paged> getSoftwareSummariesForMachine(Long machineId, int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<SoftwareSummary_Paged> listener);

		/** Gets the details for the specific software */
		public SpiceTask<Software> getSoftware(Long id, INetListener<Software> listener);
		
		/** Update the specific software */
		public SpiceTask<Boolean> putSoftware(Software software, INetListener<Boolean> listener);

		/** Gets the list of licenses associated with the specific software. */
		public SpiceTask<License_Paged> getSoftwareLicenses(Long softwareId, INetListener<License_Paged> listener);

		/** Gets the list of associated files for the specific software. */
		public SpiceTask<AssociatedFile_Paged> getSoftwareAssociatedFiles(Long softwareId, INetListener<AssociatedFile_Paged> listener);

		/** Gets the list of operating systems associated with the specific software. Returns NamedEntity objects */
		public SpiceTask<NamedEntity_Paged> getSoftwareOperatingSystems(Long softwareId, INetListener<NamedEntity_Paged> listener);

		/**
		 * Paged list of managed installs. The paging, sort and filter arguments are in the same
		 * order as the other summary calls.
		 */
		public SpiceTask<ManagedInstallSummary_Paged> getManagedInstallSummaries(int start, int count, String orderBy, String sortDirection, String filterEntity, String filterString, INetListener<ManagedInstallSummary_Paged> listener);

		/**
		 * Loads one managed install by id.
		 */
		public SpiceTask<ManagedInstall> getManagedInstall(Long id, INetListener<ManagedInstall> listener);

		//Get list of compatible Managed Installs
		public SpiceTask<ManagedInstallSummary_Paged> getCompatibleManagedInstallSummaries(int i, int j, String orderby, String dir, String filterEntity, String filterString, INetListener<ManagedInstallSummary_Paged> listener);

		/**
		 * statusTypes is a bit set of the TICKET_STATUS values: opened is 1, closed is 2 and
		 * stalled is 4. ALL is 7, which is 1 | 2 | 4, and opened plus stalled is 5. Any new status
		 * must take an unused bit, or combined masks will overlap.
		 */
		public SpiceTask<TicketStatistics> getTicketStatisticsForQueue(int statusTypes, Long queueId, INetListener<TicketStatistics> listener);

		/**
		 * Queue statistics as seen by an end user. The queue id is a primitive long, so it cannot
		 * be null.
		 */
		public SpiceTask<EndUserQueueStatistics> getEndUserTicketStatisticsForQueue(long queueId, INetListener<EndUserQueueStatistics> listener);

		/** Add multiple machines to a managed install */
		public SpiceTask<Boolean> addMachinesToManagedInstall(Long packageId, Long[] machineIds, INetListener<Boolean> listener);

		/** Remove multiple machines from a managed install */
		public SpiceTask<Boolean> removeMachinesFromManagedInstall(Long packageId, Long[] machineIds, INetListener<Boolean> listener);

		//Archive a device from the K1000
		public SpiceTask<Boolean> archiveAsset(Long machineId, String comment, INetListener<Boolean> listener);

		//Cancel an archiving process
		SpiceTask<Boolean> cancelAssetArchive(Long machineId, INetListener<Boolean> listener);

		/**
		 * The work entries recorded on a ticket. Compare the server API version with
		 * VERSION_SUPPORT_TICKET_WORK before relying on this.
		 */
		public SpiceTask<TicketWork_Paged> getTicketWorkList(Long ticketId, INetListener<TicketWork_Paged> listener);

		/**
		 * Adds a work entry to a ticket. The result type is Void, so success is known only through
		 * the listener's callbacks, never from a value.
		 */
		public SpiceTask<Void> createTicketWork(long ticketId, TicketWork newTicketWork, INetListener<Void> listener);

		/**
		 * Removes one work entry from a ticket. Both the ticket id and the work id are required.
		 */
		public SpiceTask<Long> deleteTicketWork(Long ticketId, Long ticketWorkId, INetListener<Long> listener);

		/**
		 * The barcode scans recorded for one asset.
		 */
		public SpiceTask<BarcodeScan_Paged> getBarcodes(Long assetId, INetListener<BarcodeScan_Paged> listener);

		//Get if the user already finished 2FA
		public boolean getIsTwoFASatisfied();

		//Give the client's retry number for 2 FA
		public int getTwoFARetries();

		//REST client used for login
		public RestClient getLoginClient();
	}

	/**
	 * The following are for interactions with the notification service. This is
	 * not used for one time notifications, but instead for setting up do not
	 * disturb commands.
	 */
	public static interface NotificationSession {

		/**
		 * Set the do not disturb schedule.
		 */
		public SpiceTask<Boolean> setDoNotDisturbSchedule(DoNotDisturbSchedule doNotDisturb, INetListener<Boolean> listener);

		/** Get the DND information. */
		public SpiceTask<DoNotDisturbSchedule> getDoNotDisturbSchedule(String username, INetListener<DoNotDisturbSchedule> listener);

		/** deletes the DND information */
		public SpiceTask<Boolean> clearDoNotDisturbSchedule(String username, INetListener<Boolean> listener);

		/** Registers a gcm ios Key */
		public SpiceTask<Boolean> registerNotify(String username, Long userId, String gcmKey, String sipUniqueIdentifier, String platform, boolean isTest, Long deviceId, INetListener<Boolean> listener);

		/** Unregisters a gcm/ios Key */
		public SpiceTask<Boolean> unregisterNotify(String username, INetListener<Boolean> listener);

	}

	/**
	 * API version this client is built for. The VERSION_SUPPORT values below are on the same scale
	 * and never exceed it. Adding a feature with a higher value means raising this value too.
	 */
	public static final int CLIENT_REST_API_VERSION = 8;

	/**
	 * Feature gates expressed as API version numbers. Several features share a number, so they
	 * switch on together for any given server version.
	 */
	public static final int VERSION_SWITCH_TO_6_0_INVENTORY_ICONS = 2;
	public static final int VERSION_SWITCH_TO_6_0_TERMINOLOGY = 2;

	/**
	 * Version 3 group: sorting, searching and ticket fields added together.
	 */
	public static final int VERSION_SUPPORT_MACHINE_SORT_BY_LAST_SYNC = 3;
	public static final int VERSION_SUPPORT_TICKET_SEARCH_BY_SUBMITTER = 3;
	public static final int VERSION_SUPPORT_TICKET_OWNERS_ONLY = 3;
	public static final int VERSION_SUPPORT_TICKET_WORK = 3;
	public static final int VERSION_SUPPORT_TICKET_DUE_DATE = 3;
	public static final int VERSION_SUPPORT_USER_KB_SEARCH = 3;
	public static final int VERSION_SUPPORT_FULL_TICKET_STATUS = 3;

	/**
	 * Version 2 group: ticket editing and attachment features.
	 */
	public static final int VERSION_SUPPORT_EDIT_TICKETS = 2;
	public static final int VERSION_SUPPORT_EDIT_CC_LIST = 2;
	public static final int VERSION_SUPPORT_EDIT_SUBMITTER = 2;
	public static final int VERSION_SUPPORT_ATTACHMENTS = 2;
	public static final int VERSION_SUPPORT_FETCH_USERS = 2;
	/**
	 * The lowest gate, at version 1.
	 */
	public static final int VERSION_SUPPORT_CREATE_TICKET_PUT_ONLY = 1;

	/**
	 * Alerts appear at version 3, while scripts and searching alerts globally wait for version 4.
	 */
	public static final int VERSION_SUPPORT_ALERTS = 3;
	public static final int VERSION_SUPPORT_TICKET_SEARCH_BY_ASSET_ID = 4;
	public static final int VERSION_SUPPORT_SCRIPTS = 4;
	public static final int VERSION_SUPPORT_ALERT_GLOBAL_SEARCH = 4;

	/**
	 * Version 5 group: assets, and fetching owners, approvers, submitters and users by id. The
	 * getTicketOwners, getTicketApprovers, getTicketSubmitters and getUser calls depend on these.
	 */
	public static final int VERSION_SUPPORT_ASSETS = 5;
	public static final int VERSION_SUPPORT_FETCH_TICKET_OWNERS = 5;
	public static final int VERSION_SUPPORT_FETCH_TICKET_APPROVERS = 5;
	public static final int VERSION_SUPPORT_FETCH_TICKET_SUBMITTERS = 5;
	public static final int VERSION_SUPPORT_FETCH_USER_BY_ID = 5;

	/**
	 * Version 6 group: popular articles, related assets, multiple attachments and asset archive
	 * filtering and sorting.
	 */
	public static final int VERSION_SUPPORT_POPULAR_KB_ARTICLES = 6;
	public static final int VERSION_SUPPORT_ASSET_RELATED_ASSETS = 6;
	public static final int VERSION_SUPPORT_MULTIPLE_ATTACHMENTS = 6;
	public static final int VERSION_SUPPORT_ASSET_ARCHIVE_FILTERING = 6;
	public static final int VERSION_SUPPORT_ASSET_SORT_BY_LOCATION = 6;

	/**
	 * Version 7 adds role based access on its own.
	 */
	public static final int VERSION_SUPPORT_RBAC = 7;

	//2FA support
	public static final int VERSION_SUPPORT_2FA_SUPPORT = 8;
	/**
	 * Version 8 group, which equals CLIENT_REST_API_VERSION. Two factor login, asset archiving and
	 * the other entries here need the newest server API.
	 */
	public static final int VERSION_SUPPORT_ASSET_ARCHIVE = 8;
	public static final int VERSION_SUPPORT_SILEX_SERVICE_DESK = 8;
	public static final int VERSION_SUPPORT_INVENTORY_ASSET_LOCATION_FIX = 8;
	public static final int VERSION_SUPPORT_LIVE_HELP = 8;

	/**
	 * Named list type for ticket ids, so these results can be told apart from other Long lists. It
	 * is final so the type cannot be widened by subclassing.
	 */
	public static final class ListOfIDs extends ArrayList<Long> {
		/**
		 * Package-private, so only this package can build one. The ArrayList constructor copies
		 * the given elements, so later changes to range do not show up in this list. A null range
		 * throws a NullPointerException.
		 */
		ListOfIDs(List<Long> range) {
			super(range);
		}
	}

}
