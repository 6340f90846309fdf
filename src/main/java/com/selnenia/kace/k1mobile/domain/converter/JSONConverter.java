/*
 * Converts JSON from the server's REST responses into the app's domain objects, and turns tickets,
 * ticket work and do-not-disturb schedules back into JSON for sending. All methods are static and
 * keep no state of their own. Most jsonToDomain overloads fill a caller-supplied object and return
 * it; Java picks the overload from the type of that second argument. The paged converters wrap the
 * single-item converters, read start and totalCount, and fall back to the number of parsed items
 * when no total is given. Several converters read the global K1000 session's REST API version or
 * the application's Resources, so the session and app context must be set up before those calls.
 */
package com.selnenia.kace.k1mobile.domain.converter;

import android.content.res.Resources;
import android.text.TextUtils;

import com.selnenia.kace.common.domain.MatchedEntity;
import com.selnenia.kace.common.domain.MatchedEntity_Paged;
import com.selnenia.kace.common.domain.NamedEntity;
import com.selnenia.kace.common.domain.NamedEntity_Paged;
import com.selnenia.kace.common.log.DebugLog;
import com.selnenia.kace.common.utilities.DateUtilities;
import com.selnenia.kace.common.utilities.Utilities;
import com.selnenia.kace.k1mobile.K1MobileApplication;
import com.selnenia.kace.k1mobile.R;
import com.selnenia.kace.k1mobile.domain.Agent;
import com.selnenia.kace.k1mobile.domain.AlertDetail;
import com.selnenia.kace.k1mobile.domain.AlertSummary;
import com.selnenia.kace.k1mobile.domain.AlertSummary_Paged;
import com.selnenia.kace.k1mobile.domain.Asset;
import com.selnenia.kace.k1mobile.domain.AssetSummary;
import com.selnenia.kace.k1mobile.domain.AssetSummary_Paged;
import com.selnenia.kace.k1mobile.domain.AssetTypeCollection;
import com.selnenia.kace.k1mobile.domain.AssociatedFile;
import com.selnenia.kace.k1mobile.domain.AssociatedFile_Paged;
import com.selnenia.kace.k1mobile.domain.BarcodeScan;
import com.selnenia.kace.k1mobile.domain.DashboardInformation;
import com.selnenia.kace.k1mobile.domain.DellServiceInfo;
import com.selnenia.kace.k1mobile.domain.DoNotDisturbSchedule;
import com.selnenia.kace.k1mobile.domain.EndUserQueueStatistics;
import com.selnenia.kace.k1mobile.domain.Enumerations;
import com.selnenia.kace.k1mobile.domain.GlobalSearchInformation;
import com.selnenia.kace.k1mobile.domain.Hardware;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticle;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseArticleSummary_Paged;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseAttachment;
import com.selnenia.kace.k1mobile.domain.KnowledgeBaseStatistics;
import com.selnenia.kace.k1mobile.domain.License;
import com.selnenia.kace.k1mobile.domain.License_Paged;
import com.selnenia.kace.k1mobile.domain.Machine;
import com.selnenia.kace.k1mobile.domain.MachineSummary;
import com.selnenia.kace.k1mobile.domain.MachineSummary_Paged;
import com.selnenia.kace.k1mobile.domain.MachineUser;
import com.selnenia.kace.k1mobile.domain.ManagedInstall;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary;
import com.selnenia.kace.k1mobile.domain.ManagedInstallSummary_Paged;
import com.selnenia.kace.k1mobile.domain.NetworkInterface;
import com.selnenia.kace.k1mobile.domain.Notification;
import com.selnenia.kace.k1mobile.domain.Notification_Paged;
import com.selnenia.kace.k1mobile.domain.OperatingSystem;
import com.selnenia.kace.k1mobile.domain.QueuesSettings;
import com.selnenia.kace.k1mobile.domain.RunningProcess;
import com.selnenia.kace.k1mobile.domain.ScriptDependency;
import com.selnenia.kace.k1mobile.domain.ScriptDetail;
import com.selnenia.kace.k1mobile.domain.ScriptMachine;
import com.selnenia.kace.k1mobile.domain.ScriptMachine_Paged;
import com.selnenia.kace.k1mobile.domain.ScriptStatus;
import com.selnenia.kace.k1mobile.domain.ScriptSummary;
import com.selnenia.kace.k1mobile.domain.ScriptSummary_Paged;
import com.selnenia.kace.k1mobile.domain.ScriptTask;
import com.selnenia.kace.k1mobile.domain.ScriptTaskStep;
import com.selnenia.kace.k1mobile.domain.ServerInformation;
import com.selnenia.kace.k1mobile.domain.Service;
import com.selnenia.kace.k1mobile.domain.Software;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary;
import com.selnenia.kace.k1mobile.domain.SoftwareSummary_Paged;
import com.selnenia.kace.k1mobile.domain.StartupProgram;
import com.selnenia.kace.k1mobile.domain.Ticket;
import com.selnenia.kace.k1mobile.domain.TicketAttachmentSummary;
import com.selnenia.kace.k1mobile.domain.TicketComment;
import com.selnenia.kace.k1mobile.domain.TicketQueue;
import com.selnenia.kace.k1mobile.domain.TicketSla;
import com.selnenia.kace.k1mobile.domain.TicketStatistics;
import com.selnenia.kace.k1mobile.domain.TicketSummary;
import com.selnenia.kace.k1mobile.domain.TicketSummary_Paged;
import com.selnenia.kace.k1mobile.domain.TicketWork;
import com.selnenia.kace.k1mobile.domain.Time;
import com.selnenia.kace.k1mobile.domain.User;
import com.selnenia.kace.k1mobile.domain.User_Paged;
import com.selnenia.kace.k1mobile.domain.Warranty;
import com.selnenia.kace.k1mobile.domain.types.MachineManualEntryType;
import com.selnenia.kace.k1mobile.network.k1000.K1000;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONConverter {

    /**
     * orgNeeded is required, and getBoolean throws JSONException when it is missing. A missing
     * "version" gives restApiVersion 1. Ticket conversions below compare that version against 3 to
     * choose date formats and which ticket fields to send.
     */
    public static ServerInformation jsonToDomain(JSONObject jsonObject, ServerInformation dst) throws JSONException {
        dst.orgNeeded = jsonObject.getBoolean("orgNeeded");
        dst.restApiVersion = getOptionalInt(jsonObject, "version", 1);
        return dst;
    }

    /**
     * Accepts either of two key spellings for the login name. USER_NAME wins; when it is missing
     * or JSON null, NAME is used. FULL_NAME falls back to that name when it is missing, null or
     * empty, so {ID:5, NAME:"jdoe"} sets both name and fullName to "jdoe". Only ID is required;
     * the email and phone fields become null when absent.
     */
    public static User jsonToDomain(JSONObject jsonObject, User dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");

        dst.name = getOptionalString(jsonObject,"USER_NAME");
        if (dst.name == null) {
            dst.name = getOptionalString(jsonObject,"NAME");

        }

        dst.fullName = getOptionalString(jsonObject,"FULL_NAME");
        if (dst.fullName == null || dst.fullName.length() == 0) {
           dst.fullName = dst.name;
        }
        dst.email = getOptionalString(jsonObject,"EMAIL");
        dst.homePhone = getOptionalString(jsonObject,"HOME_PHONE");
        dst.workPhone = getOptionalString(jsonObject,"WORK_PHONE");
        dst.mobilePhone = getOptionalString(jsonObject,"MOBILE_PHONE");
        dst.pager = getOptionalString(jsonObject,"PAGER_PHONE");
        return dst;
    }

    /**
     * Rebuilds the ticket lookup tables in place. Each map is cleared and refilled keyed by ID, so
     * a later entry with a repeated ID replaces an earlier one. The status, impact, priority,
     * category and fields arrays are all required. If one is missing, the JSONException comes
     * after the earlier maps have already been replaced, which leaves dst partly updated.
     */
    public static Enumerations jsonToDomain(JSONObject jsonObject, Enumerations dst) throws JSONException {
        dst.status.clear();
        JSONArray statuses = jsonObject.getJSONArray("status");
        for (int i = 0; i < statuses.length(); i++) {
            JSONObject status = statuses.getJSONObject(i);
            Enumerations.Status statusEnum = new Enumerations.Status();
            statusEnum.id = status.getLong("ID");
            statusEnum.name = status.getString("NAME");
            statusEnum.state = status.getString("STATE");
            statusEnum.ordinal = status.getLong("ORDINAL");
            dst.status.put(statusEnum.id, statusEnum);
        }
        dst.impact.clear();
        JSONArray impacts = jsonObject.getJSONArray("impact");
        for (int i = 0; i < impacts.length(); i++) {
            JSONObject impact = impacts.getJSONObject(i);
            Enumerations.Impact impactEnum = new Enumerations.Impact();
            impactEnum.id = impact.getLong("ID");
            impactEnum.name = impact.getString("NAME");
            impactEnum.ordinal = impact.getLong("ORDINAL");
            dst.impact.put(impactEnum.id, impactEnum);

        }
        dst.priority.clear();
        JSONArray priorities = jsonObject.getJSONArray("priority");
        for (int i = 0; i < priorities.length(); i++) {
            JSONObject priority = priorities.getJSONObject(i);
            Enumerations.Priority priorityEnum = new Enumerations.Priority();
            priorityEnum.id = priority.getLong("ID");
            priorityEnum.name = priority.getString("NAME");
            priorityEnum.ordinal = priority.getLong("ORDINAL");
            priorityEnum.color = priority.getString("COLOR");
            // SLA data is optional for each priority. The flag is true only when IS_SLA_ENABLED
            // equals 1, and a missing minute count becomes 0.
            priorityEnum.slaEnabled = priority.has("IS_SLA_ENABLED") && priority.getInt("IS_SLA_ENABLED") == 1;
            priorityEnum.slaMinutes = priority.has("RESOLUTION_DUE_DATE_MINUTES") ? priority.getLong("RESOLUTION_DUE_DATE_MINUTES") : 0;
            dst.priority.put(priorityEnum.id, priorityEnum);
        }
        dst.setCategories(jsonObject.getJSONArray("category"));
        dst.fieldsMap.clear();
        JSONArray fields = jsonObject.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            Enumerations.Field fieldsEnum = new Enumerations.Field();
            fieldsEnum.id = field.getLong("ID");
            // The field name is converted with Ticket.SlimToSilexFieldName before it becomes the
            // map key. Lookups in fieldsMap, such as the custom-field loop in domainToJson for
            // tickets, must use that converted form, which is also the form jsonToCustomFieldList
            // produces.
            fieldsEnum.name = Ticket.SlimToSilexFieldName(field.getString("NAME"));
            fieldsEnum.requiredState = Enumerations.FieldRequiredStateType.identifyEnum(field.getString("REQUIRED_STATE"));
            fieldsEnum.fieldLabel = field.getString("FIELD_LABEL");
            fieldsEnum.visible = Enumerations.FieldVisibilityStateType.identifyEnum(field.getString("VISIBLE"));
            fieldsEnum.type = Enumerations.FieldType.identifyEnum(field.getString("TYPE"));
            fieldsEnum.allowedValues = field.getString("VALUES");
            fieldsEnum.defaultValues = field.getString("DEFAULT");
            // Allowed and default values are stored without surrounding whitespace.
            if (fieldsEnum.allowedValues!=null) {fieldsEnum.allowedValues = fieldsEnum.allowedValues.trim();}
            if (fieldsEnum.defaultValues!=null) {fieldsEnum.defaultValues = fieldsEnum.defaultValues.trim();}
            dst.fieldsMap.put(fieldsEnum.name,fieldsEnum);
        }

        // Missing flags take these defaults: canDeleteTickets counts as on (1), and the three
        // allow* flags count as off (0). Only the exact value 1 turns a flag on, so a value of 2
        // reads as false.
        int canDeleteTickets = 1;
        canDeleteTickets = getOptionalInt(jsonObject,"canDeleteTickets", canDeleteTickets);
        dst.canDeleteTickets = 1 == canDeleteTickets;

        int allowAllUsersAsSubmitters = 0;
        allowAllUsersAsSubmitters = getOptionalInt(jsonObject,"allowAllUsersAsSubmitters", allowAllUsersAsSubmitters);
        dst.allowAllUsersAsSubmitters = 1 == allowAllUsersAsSubmitters;

        int allowAllUsersAsApprovers = 0;
        allowAllUsersAsApprovers = getOptionalInt(jsonObject,"allowAllUsersAsApprovers", allowAllUsersAsApprovers);
        dst.allowAllUsersAsApprovers = 1 == allowAllUsersAsApprovers;

        int allowOwnersViaAdminUI = 0;
        allowOwnersViaAdminUI = getOptionalInt(jsonObject,"allowOwnersViaAdminUI", allowOwnersViaAdminUI);
        dst.allowOwnersViaAdminUI = 1 == allowOwnersViaAdminUI;

        return dst;
    }

    /**
     * Converts one lowercase-keyed search hit. id, name and matched are all required.
     */
    public static MatchedEntity jsonToDomain(JSONObject jsonObject, MatchedEntity dst) throws JSONException {
        dst.id = jsonObject.getLong("id");
        dst.name = jsonObject.getString("name");
        dst.matched = jsonObject.getString("matched");
        return dst;
    }

    /**
     * Replaces both hit lists with newly built lists. machineCount and ticketCount are stored as
     * sent and do not depend on the list sizes. A missing count or array throws JSONException.
     */
    public static GlobalSearchInformation jsonToDomain(JSONObject jsonObject, GlobalSearchInformation dst) throws JSONException {
        dst.matchedMachineCount = jsonObject.getLong("machineCount");
        JSONArray machines = jsonObject.getJSONArray("machines");
        List<MatchedEntity> matchedMachines = new ArrayList<MatchedEntity>();
        for (int i = 0; i < machines.length(); i++) {
            JSONObject machine = machines.getJSONObject(i);
            matchedMachines.add(jsonToDomain(machine, new MatchedEntity()));
        }
        dst.matchedMachines = matchedMachines;
        dst.matchedTicketCount = jsonObject.getLong("ticketCount");
        JSONArray tickets = jsonObject.getJSONArray("tickets");
        List<MatchedEntity> matchedTickets = new ArrayList<MatchedEntity>();
        for (int i = 0; i < tickets.length(); i++) {
            JSONObject ticket = tickets.getJSONObject(i);
            matchedTickets.add(jsonToDomain(ticket, new MatchedEntity()));
        }
        dst.matchedTickets = matchedTickets;
        return dst;
    }

    /**
     * The hardware block uses display labels as keys, with spaces and mixed case ("RAM Total" but
     * "Ram Used"), so the spelling must match exactly. Keys read with getString are required and
     * throw when absent. Keys read through getOptionalString become null when they are missing or
     * JSON null.
     */
    public static Hardware jsonToDomain(JSONObject jsonObject, Hardware dst) throws JSONException {
        
        dst.setRamTotal(jsonObject.getString("RAM Total"));
        dst.setRamUsed(jsonObject.getString("Ram Used"));
        dst.setRamMax(getOptionalString(jsonObject,"Ram Max"));
        dst.setManufacturer(jsonObject.getString("Manufacturer"));
        dst.setModel(jsonObject.getString("Model").trim());
        dst.setCspId(getOptionalString(jsonObject,"CSP ID Number"));
        dst.setAssetTag(getOptionalString(jsonObject,"Asset Tag"));
        dst.setMotherboardPrimaryBus(jsonObject.getString("Motherboard Primary Bus"));
        dst.setMotherSecondaryBus(jsonObject.getString("Motherboard Secondary Bus"));
        // Multi-line text fields become lists through Utilities.createArrayListSeparatedByNewline.
        // The processors text is trimmed first, which drops leading and trailing whitespace and
        // line breaks before the split.
        dst.setProcessors(Utilities.createArrayListSeparatedByNewline(jsonObject.getString("Processors").trim()));
        dst.setArchitecture(getOptionalString(jsonObject,"Architecture"));
        dst.setVirtualDevice(getOptionalString(jsonObject,"Virtual Device"));
        dst.setIntelAmtDevice(getOptionalString(jsonObject,"Intel AMT Device"));
        dst.setCdDvdDrives(Utilities.createArrayListSeparatedByNewline(jsonObject.getString("CD/DVD Drives")));
        dst.setSoundDevices(Utilities.createArrayListSeparatedByNewline(jsonObject.getString("Sound Devices")));
        dst.setVideoControllers(Utilities.createArrayListSeparatedByNewline(jsonObject.getString("Video Controllers")));
        // Monitor and the nested service-info block are skipped when missing or JSON null, and dst
        // keeps whatever it held for them before.
        if (!jsonObject.isNull("Monitor")) {
            dst.setMonitors(Utilities.createArrayListSeparatedByNewline(jsonObject.getString("Monitor")));
        }
        if (!jsonObject.isNull("Dell Service Info")) {
            dst.setDellServiceInfo(jsonToDomain(jsonObject.getJSONObject("Dell Service Info"), new DellServiceInfo()));
        }
        dst.setBiosName(getOptionalString(jsonObject,"BIOS Name"));
        dst.setBiosVersion(getOptionalString(jsonObject,"BIOS Version"));
        dst.setBiosReleaseDate(getOptionalString(jsonObject,"BIOS Release Date"));
        dst.setBiosManufacturer(getOptionalString(jsonObject,"BIOS Manufacturer"));
        dst.setBiosDescription(getOptionalString(jsonObject,"BIOS Description"));
        dst.setBiosIdentificationCode(getOptionalString(jsonObject,"BIOS Identification Code"));
        dst.setBiosSerialNumber(getOptionalString(jsonObject,"BIOS Serial Number"));
        return dst;
    }

    /**
     * Reads the nested service-info object. Every scalar key and the warranty array are required.
     */
    public static DellServiceInfo jsonToDomain(JSONObject jsonObject, DellServiceInfo dst) throws JSONException {

        dst.serviceTag = jsonObject.getString("Service Tag");
        dst.systemType = jsonObject.getString("System Type");
        dst.shipDate = jsonObject.getString("Ship Date");
        dst.country = jsonObject.getString("Country");
        dst.lastUpdated = jsonObject.getString("Last Updated");
        dst.warrantys = jsonToListOfWarrantys(jsonObject.getJSONArray("Warrantys"));

        return dst;
    }

    /**
     * Converts the warranty array in order and numbers entries from 1, so the third warranty gets
     * id 3 and number "3".
     */
    public static List<Warranty> jsonToListOfWarrantys(JSONArray warrantys) throws JSONException {
        List<Warranty> warrantyObjects = new ArrayList<Warranty>();
        for (int i = 0; i < warrantys.length(); i++) {
            JSONObject warranty = warrantys.getJSONObject(i);
            warrantyObjects.add(jsonToDomain(warranty, new Warranty(), i+1));
        }
        return warrantyObjects;
    }

    /**
     * id and number both come from the 1-based position the caller passes in, not from the JSON.
     * All eight text keys are required.
     */
    public static Warranty jsonToDomain(JSONObject jsonObject, Warranty dst, int number) throws JSONException {

        dst.id = (long) number;
        dst.number = String.valueOf(number);
        dst.startDate = jsonObject.getString("Start Date");
        dst.endDate = jsonObject.getString("End Date");
        dst.itemNumber = jsonObject.getString("Item Number");
        dst.serviceLevelCode = jsonObject.getString("Service Level Code");
        dst.serviceLevelGroup = jsonObject.getString("Service Level Group");
        dst.serviceProvider = jsonObject.getString("Service Provider");
        dst.serviceLevelDescription = jsonObject.getString("Service Level Description");
        dst.daysLeft = jsonObject.getString("Days Left");

        return dst;
    }

    /**
     * Builds a full machine detail from the "machine" object inside jsonObjectWithAllData, plus
     * optional location and scope data from jsonObjectMachineScope. Nearly every key is required,
     * so a missing one aborts with JSONException part way through and leaves dst partly filled.
     * The nested hardware, interface, user, operating-system and agent blocks are handed to their
     * own overloads in this class.
     */
    public static Machine jsonToDomain(JSONObject jsonObjectWithAllData, JSONObject jsonObjectMachineScope, Machine dst) throws JSONException {

        JSONObject jsonObject = jsonObjectWithAllData.getJSONObject("machine");
        dst.id = jsonObject.getLong("id");
        dst.name = jsonObject.getString("name");
        dst.osName = jsonObject.getString("os_name");
        dst.userName = jsonObject.getString("user_name");
        dst.setChassisType(jsonObject.getString("chassis_type"));
        dst.setClientVersion(jsonObject.getString("client_version"));
        dst.setCreated(jsonObject.getString("created"));
        dst.setCsModel(jsonObject.getString("cs_model").trim());
        dst.setIp(jsonObject.getString("IP"));
        dst.setMac(jsonObject.getString("MAC"));
        dst.setProcessCount(jsonObject.getLong("process_count"));
        dst.setRam(jsonObject.getString("RAM_total"));
        dst.setServicePack(jsonObject.getString("service_pack"));
        dst.setSoftwareCount(jsonObject.getLong("software_count"));
        dst.setStartupProgramCount(jsonObject.getLong("startup_program_count"));
        dst.setTzAgent(jsonObject.getString("tz_agent"));
        dst.setUserLogged(jsonObject.getString("user_logged"));
        dst.setServiceCount(jsonObject.getLong("services_count"));
        dst.setInstalledPatchCount(jsonObject.getLong("installed_patches_count"));
        dst.setCustomFieldCount(jsonObject.getLong("custom_inventory_count"));
        dst.setUploadedFileCount(jsonObject.getLong("uploaded_files_count"));
        dst.setInstalledProgramCount(jsonObject.getLong("software_count"));
        // manual_entry must be an integer and is mapped through
        // MachineManualEntryType.identifyEnum.
        dst.manualEntry = MachineManualEntryType.identifyEnum(jsonObject.getInt("manual_entry"));
        dst.setSystemDescription(jsonObject.getString("system_description"));
        dst.setProcessors(jsonObject.getString("processors").trim());
        dst.setUptime(jsonObject.getString("uptime"));
        dst.setLastInventory(jsonObject.getString("last_inventory"));
        dst.setDisk1(jsonObject.getString("disk_1"));
        dst.setConnectionStatus(jsonObject.getLong("connection_status"));
        dst.setRelatedTicketCount(jsonObject.getLong("related_ticket_count"));
        JSONArray arrDisks = jsonObject.getJSONArray("disks");
        // The disk list is always replaced with a new list, so disks from an earlier fill of the
        // same dst do not carry over.
        dst.setDisks(new ArrayList<Machine.Disk>());
        if (arrDisks.length()>0) {
            for (int i = 0; i < arrDisks.length(); i++) {
                Machine.Disk ditem = new Machine.Disk();
                JSONObject jdisk = arrDisks.getJSONObject(i);
                ditem.name = jdisk.getString("name");
                // Sizes are rounded to one decimal. For example, 12.345 times 10 is 123.45, which
                // rounds to 123 and divides back to 12.3. A missing free, used or size key counts
                // as 0.0 through optDouble; the disk name is required.
                ditem.setFree(Math.round(jdisk.optDouble("free", 0.0) *10) /  10d);
                ditem.setUsed(Math.round(jdisk.optDouble("used", 0.0) *10) / 10d);
                ditem.setSize(Math.round(jdisk.optDouble("size", 0.0) *10) / 10d);
                dst.getDisks().add(ditem);
            }
        }
        else {
            // An empty disks array still produces one disk with zero free, used and size and no
            // name, so the disk list always has at least one entry when this method returns.
            Machine.Disk ditem = new Machine.Disk();
            ditem.setFree(0.0);
            ditem.setUsed(0.0);
            ditem.setSize(0.0);
            dst.getDisks().add(ditem);
        }

        // Each printer row holds a newline-separated PRINTERS value, converted to text with
        // toString. "A\nB" adds two printers, and an empty string adds none.
        JSONArray printersJson = jsonObject.getJSONArray("printers");
        List<String> printers = new ArrayList<String>();

        for (int i = 0; i < printersJson.length(); i++) {
            String pr = printersJson.getJSONObject(i).get("PRINTERS").toString();
            if (pr.length()>0) {
                printers.addAll(Arrays.asList(pr.split("\\n")));
            }

        }
        dst.setPrinters(printers);

        dst.setHardware(jsonToDomain(jsonObject.getJSONObject("hardware"), new Hardware()));

        dst.setInterfaces(jsonToListOfNetworkInterfaces(jsonObject.getJSONArray("interfaces")));

        dst.setUser(jsonToDomain(jsonObject.getJSONObject("user"), new MachineUser()));


        dst.setOs(jsonToDomain(jsonObject.getJSONObject("operating_system"), new OperatingSystem()));

        dst.setAgent(jsonToDomain(jsonObject.getJSONObject("agent_info"), new Agent()));

        // Notes come from the first row of the notes array. An empty array makes getJSONObject(0)
        // throw JSONException.
        dst.setNotes(jsonObject.getJSONArray("notes").getJSONObject(0).getString("NOTES"));

        // The scope object is optional. When it is null, location and the in-scope flag keep their
        // earlier values. Inside it every level is read with opt calls, so a missing Machines
        // array, an empty array or a missing Asset_location leaves location unchanged instead of
        // throwing.
        if(jsonObjectMachineScope != null) {
            JSONArray machines = jsonObjectMachineScope.optJSONArray("Machines");
            JSONObject machineAtZero = machines != null ? machines.optJSONObject(0) : null;

            JSONArray assetLocation = machineAtZero != null ? machineAtZero.optJSONArray("Asset_location") : null;
            JSONObject assetAtZero = assetLocation != null ? assetLocation.optJSONObject(0) : null;
            if (assetAtZero != null) {
                dst.location = assetAtZero.optString("NAME");
            }

            // optString returns "" for a missing key, so only the exact text "1" marks the device
            // as within the user's scope, and any other value clears the flag.
            String scopeResult = jsonObjectMachineScope.optString("DeviceInScope");
            dst.setDeviceInUserScope(Objects.equals(scopeResult, "1"));
        }

        return dst;
    }

    /**
     * Converts each interface object in array order. An element that is not a JSON object throws
     * JSONException.
     */
    public static List<NetworkInterface> jsonToListOfNetworkInterfaces(JSONArray networkInterfaces) throws JSONException {
        List<NetworkInterface> nics = new ArrayList<NetworkInterface>();
        for (int i = 0; i < networkInterfaces.length(); i++) {
            JSONObject nic = networkInterfaces.getJSONObject(i);
            nics.add(jsonToDomain(nic, new NetworkInterface()));
        }
        return nics;
    }

    /**
     * IP is optional and becomes "" when absent. ID, NIC, MAC and DHCP_ENABLED are required.
     */
    public static NetworkInterface jsonToDomain(JSONObject jsonObject, NetworkInterface dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.nic = jsonObject.getString("NIC");
        dst.mac = jsonObject.getString("MAC");
        dst.ip = jsonObject.optString("IP");
        dst.dhcp_enabled = jsonObject.getString("DHCP_ENABLED");
        return dst;
    }

    /**
     * All four user keys are required and use the spaced display labels.
     */
    public static MachineUser jsonToDomain(JSONObject jsonObject, MachineUser dst) throws JSONException {

        dst.setLoggedUser(jsonObject.getString("User Logged"));
        dst.setUserFullname(jsonObject.getString("User Fullname"));
        dst.setUsername(jsonObject.getString("User Name"));
        dst.setUserDomain(jsonObject.getString("User Domain"));
        return dst;
    }

    /**
     * Reads the operating-system block. Every key is required, including the mixed-case "Last
     * System ShutDown".
     */
    public static OperatingSystem jsonToDomain(JSONObject jsonObject, OperatingSystem dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.setName(jsonObject.getString("Name"));
        dst.setServicePack(jsonObject.getString("Service Pack"));
        dst.setVersion(jsonObject.getString("Version"));
        dst.setBuild(jsonObject.getString("Build"));
        dst.setNumber(jsonObject.getString("Number"));
        dst.setArchitecture(jsonObject.getString("Architecture"));
        dst.setDomain(jsonObject.getString("Domain"));
        dst.setInstalledDate(jsonObject.getString("Installed Date"));
        dst.setLastSystemReboot(jsonObject.getString("Last System Reboot"));
        dst.setLastSystemShutdown(jsonObject.getString("Last System ShutDown"));
        dst.setUptimeSinceLastReboot(jsonObject.getString("Uptime Since Last Reboot"));
        dst.setSystemDirectory(jsonObject.getString("System Directory"));
        dst.setRegistrySize(jsonObject.getString("Registry Size"));
        dst.setRegistryMaxSize(jsonObject.getString("Registry Max Size"));
        dst.setPagefileSize(jsonObject.getString("Pagefile Size"));
        dst.setPagefileMaxSize(jsonObject.getString("Pagefile Max Size"));

        return dst;
    }

    /**
     * Reads the agent block. All eight keys are required and kept as strings.
     */
    public static Agent jsonToDomain(JSONObject jsonObject, Agent dst) throws JSONException {
        dst.agentVersion = jsonObject.getString("Agent Version");
        dst.ampVersion = jsonObject.getString("AMP Version");
        dst.ampConnected = jsonObject.getString("AMP Connected");
        dst.ampDisconnected = jsonObject.getString("AMP Disconnected");
        dst.kaceId = jsonObject.getString("KACE ID");
        dst.databaseId = jsonObject.getString("Database ID");
        dst.lastInventory = jsonObject.getString("Last Inventory");
        dst.lastSync = jsonObject.getString("Last Sync");
        return dst;
    }

    /**
     * Reads a bare count response. A missing "count" throws JSONException.
     */
    public static int jsonCountToDomain(JSONObject jsonObject) throws JSONException {
        return jsonObject.getInt("count");
    }

    /**
     * The paged pattern shared by most list responses. start and totalCount default to 0, and each
     * element of "values" is converted in order. Any exception, from a missing array or from a bad
     * item, is swallowed, so the result holds the items converted before the failure. When
     * totalCount is missing or 0, it becomes the number of items actually read; three parsed items
     * give totalCount 3.
     */
    public static MatchedEntity_Paged jsonPaginatedMatchedEntitiesToDomain(JSONObject jsonObject) throws JSONException {
        MatchedEntity_Paged dst = new MatchedEntity_Paged();
        dst.start = getOptionalInt(jsonObject,"start", 0);
        dst.totalCount = getOptionalInt(jsonObject,"totalCount", 0);
        try {
            JSONArray values = jsonObject.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject item = values.getJSONObject(i);
                MatchedEntity domainItem = jsonToDomain(item, new MatchedEntity());
                dst.result.add(domainItem);
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
        return dst;
    }

    /**
     * The asset variant of the paged pattern. start comes from the caller, the total from "Count"
     * and the items from "Assets". Each item is resolved against assetTypeCollection to get its
     * type name and type object.
     */
    public static AssetSummary_Paged jsonPaginatedAssetSummariesToDomain(JSONObject jsonObject, int start, AssetTypeCollection assetTypeCollection) throws JSONException {
        AssetSummary_Paged dst = new AssetSummary_Paged();
        dst.start = start;
        dst.totalCount = getOptionalInt(jsonObject,"Count", 0);
        try {
            JSONArray values = jsonObject.getJSONArray("Assets");
            for (int i = 0; i < values.length(); i++) {
                JSONObject item = values.getJSONObject(i);
                dst.result.add(jsonToDomain(item, assetTypeCollection));
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
        return dst;
    }

    /**
     * Handles two response shapes. With useNewFormat the total is under "Count" and the items
     * under the caller's deviceKey; otherwise they are under "totalCount" and "values". The same
     * flag goes to the item converter so it reads the matching key spelling. useNewFormat is
     * unboxed, so it must not be null.
     */
    public static MachineSummary_Paged jsonPaginatedMachineSummariesToDomain(JSONObject jsonObject, Boolean useNewFormat, String deviceKey) throws JSONException {
        MachineSummary_Paged dst = new MachineSummary_Paged();
        dst.start = getOptionalInt(jsonObject,"start", 0);
        dst.totalCount = getOptionalInt(jsonObject,useNewFormat ? "Count" : "totalCount", 0);
        try {
            JSONArray values = jsonObject.getJSONArray(useNewFormat ? deviceKey : "values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject item = values.getJSONObject(i);
                MachineSummary domainItem = jsonToDomain(item, new MachineSummary(), useNewFormat);
                dst.result.add(domainItem);
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
        return dst;
    }

    /**
     * Builds a new AssetSummary. id, name, asset_type_id, owner_id and asset_class_id are
     * required, and the rest are optional. A missing mapped_id becomes 0, and a missing modified,
     * created or archive value becomes "".
     */
    public static AssetSummary jsonToDomain(JSONObject jsonObject, AssetTypeCollection assetTypeCollection) throws JSONException {
        AssetSummary dst = new AssetSummary();

        dst.id = jsonObject.getLong("id");
        dst.name = jsonObject.getString("name");
        dst.asset_type_id=jsonObject.getLong("asset_type_id");
        dst.asset_type_name = assetTypeCollection.resolveAssetTypeName(dst.asset_type_id);
        dst.owner_id=jsonObject.getString("owner_id");
        dst.modified = jsonObject.optString("modified");
        dst.created=jsonObject.optString("created");
        dst.mapped_id=jsonObject.optLong("mapped_id");
        dst.asset_class_id =jsonObject.getString("asset_class_id");
        dst.asset_type = assetTypeCollection.assetTypesById.get(dst.asset_type_id);
        dst.archiveStatus=jsonObject.optString("archive", "");

        // The location name comes from the nested location object's required name. Without a
        // location key, locationName is left unset.
        if (jsonObject.has("location")) {
            dst.locationName = jsonObject.getJSONObject("location").getString("name");
        }

        // A barcode parse error is logged and ignored so the rest of the asset still loads. A
        // missing Barcode key sets barcodes to null explicitly.
        if (jsonObject.has("Barcode")){
            try {
                dst.barcodes=BarcodeScan.arrayFromJSON(jsonObject.getJSONArray("Barcode"));
            }catch (Exception e) {
                DebugLog.e("Error parsing barcodes: "+e.toString());
            }
        }else{
            dst.barcodes=null;
        }

        // The owner display name is chosen in this order: the nested owner's user_name; then a
        // label built from owner_id when owner_id is set and not "0", so owner_id 42 gives "{user
        // id 42}"; otherwise "unassigned".
        if (jsonObject.has("owner")) {
            dst.owner_name = jsonObject.getJSONObject("owner").getString("user_name");
        }else if(dst.owner_id!=null && !dst.owner_id.equals("0")) {
            dst.owner_name="{user id "+dst.owner_id+"}";
        }else{
            dst.owner_name="unassigned";
        }

        return dst;
    }

    /**
     * Reads one machine row in either key spelling, chosen by useNewFormat ("Id" or "ID",
     * "Os_name" or "OS_NAME"). Only the id and name are required. Connection state starts from a
     * top-level CLIENT_CONNECTED, read under the same key in both formats, where any non-zero
     * value means connected.
     */
    public static MachineSummary jsonToDomain(JSONObject jsonObject, MachineSummary dst, Boolean useNewFormat) throws JSONException {
        dst.id = jsonObject.getLong(useNewFormat ? "Id" : "ID");
        dst.name = jsonObject.getString(useNewFormat ? "Name" : "NAME");
        dst.osName = getOptionalString(jsonObject,useNewFormat ? "Os_name" : "OS_NAME");
        dst.userName = getOptionalString(jsonObject,useNewFormat ? "User" : "USER_NAME");
        dst.isConnected = getOptionalInt(jsonObject,"CLIENT_CONNECTED",0) != 0;
        dst.manualEntry = MachineManualEntryType.identifyEnum(getOptionalInt(jsonObject,useNewFormat ? "Manual_entry" : "MANUAL_ENTRY", 0));
        // location is reset first so a reused dst cannot keep an old value. It is then set only
        // from the NAME of the first Asset_location entry.
        dst.location = null;
        JSONArray arrAssetLocation = jsonObject.optJSONArray("Asset_location");
        JSONObject arrAssetLocationItem = arrAssetLocation != null ? arrAssetLocation.optJSONObject(0) : null;
        if (arrAssetLocationItem != null) {
            dst.location = arrAssetLocationItem.optString("NAME");
        }

        JSONArray arrSmmpConnection = jsonObject.optJSONArray("Smmp_connection");
        JSONObject arrSmmpConnectionItem = arrSmmpConnection != null ? arrSmmpConnection.optJSONObject(0) : null;
        // When the first Smmp_connection entry exists, its CLIENT_CONNECTED overrides the
        // top-level value, and only the text "1" counts as connected.
        if (arrSmmpConnectionItem != null) {
            String isClientConnected = arrSmmpConnectionItem.optString("CLIENT_CONNECTED");
            dst.isConnected = isClientConnected != null && isClientConnected.equals("1");
        }

        // lastSync becomes "" when the key is missing.
        dst.lastSync = jsonObject.optString(useNewFormat ? "Last_sync" : "LAST_SYNC");
        return dst;
    }

    /**
     * All five keys are required. The name and version come from the DISPLAY_ fields.
     */
    public static ManagedInstallSummary jsonToDomain(JSONObject jsonObject, ManagedInstallSummary dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.software_id = jsonObject.getLong("SOFTWARE_ID");
        dst.name = jsonObject.getString("DISPLAY_NAME");
        dst.version = jsonObject.getString("DISPLAY_VERSION");
        dst.publisher = jsonObject.getString("PUBLISHER");
        return dst;
    }

    /**
     * First fills the summary fields by calling the ManagedInstallSummary overload through a cast,
     * then reads the install settings. Flags such as UNINSTALL and SNOOZE are true for any
     * non-zero integer, while ENABLED is kept as the raw integer in managedAction. Every key is
     * required.
     */
    public static ManagedInstall jsonToDomain(JSONObject jsonObject, ManagedInstall dst) throws JSONException {
        jsonToDomain(jsonObject, (ManagedInstallSummary)dst);
        dst.installUsing = jsonObject.getString("FILE_NAME");
        dst.installParams = jsonObject.getString("INSTALL_PARMS");
        dst.installFullCommandLine = jsonObject.getString("INSTALL_FULL_COMMANDLINE");
        dst.uninstall = 0 != jsonObject.getInt("UNINSTALL");
        dst.runOnly = 0 != jsonObject.getInt("RUN_ONLY");
        dst.dontPrependMSI = 0 != jsonObject.getInt("DONT_PREPEND_MSIEXEC");
        dst.removeFiles = 0 != jsonObject.getInt("REMOVE_FILES");
        dst.alternateLocation = jsonObject.getString("ALT_LOCATION");
        dst.alternateLocationChecksum = jsonObject.getString("ALT_CHECKSUM");
        dst.alternateLocationUser = jsonObject.getString("ALT_LOCATION_USER");
        dst.notes = jsonObject.getString("NOTES");
        dst.managedAction = jsonObject.getInt("ENABLED");
        dst.targetAllMachines = 0 != jsonObject.getInt("TARGET_ALL_MACHINES");
        dst.deployOrder = jsonObject.getInt("DEPLOY_ORDER");
        dst.maxAttempts = jsonObject.getInt("MAX_ATTEMPT_COUNT");
        // The install window's begin and end hours are kept as the raw integers sent.
        dst.openWindow = jsonObject.getInt("HOUR_BEGIN");
        dst.closeWindow = jsonObject.getInt("HOUR_END");
        dst.allowSnooze = 0 != jsonObject.getInt("SNOOZE");
        dst.snoozeMessage = jsonObject.getString("SNOOZE_MESSAGE");
        dst.snoozeTimeout = jsonObject.getInt("SNOOZE_TIMEOUT");
        dst.snoozeTimeoutAction = jsonObject.getString("SNOOZE_TIMEOUT_ACTION");
        dst.preInstallMessage = jsonObject.getString("PREINSTALL_MESSAGE");
        dst.preInstallMessageTimeout = jsonObject.getInt("PREINSTALL_MESSAGE_TIMEOUT");
        dst.preInstallMessageTimeoutAction = jsonObject.getString("PREINSTALL_TIMEOUT_ACTION");
        dst.postInstallMessage = jsonObject.getString("POSTINSTALL_MESSAGE");
        dst.postInstallMessageTimeout = jsonObject.getInt("POSTINSTALL_MESSAGE_TIMEOUT");
        dst.deployShouldCount = jsonObject.getInt("DEPLOY_SHOULD_COUNT");
        dst.deployRemainCount = jsonObject.getInt("DEPLOY_REMAIN_COUNT");
        dst.deployFailedCount = jsonObject.getInt("DEPLOY_FAILED_COUNT");
        dst.deployMachinesCount = jsonObject.getInt("DEPLOY_SELECTED_COUNT");


        return dst;
    }

    /**
     * Reads the server's display labels for the service desk, queues and tickets from the nested
     * "labels" object. All five labels are required.
     */
    public static QueuesSettings jsonToDomain(JSONObject jsonObject, QueuesSettings dst) throws JSONException {
        JSONObject labelObject = jsonObject.getJSONObject("labels");
        dst.setServiceDeskTitleLabel(labelObject.getString("Title"));
        dst.setQueueLabel(labelObject.getString("Queue"));
        dst.setQueuePluralLabel(labelObject.getString("QueuePlural"));
        dst.setTicketLabel(labelObject.getString("Ticket"));
        dst.setTicketPluralLabel(labelObject.getString("TicketPlural"));
        return dst;
    }

    /**
     * Reuses the SoftwareSummary overload through a cast for id, name, version and publisher, then
     * reads the detail fields. These are all required; IS_PRIVATE must be present but may be JSON
     * null.
     */
    public static Software jsonToDomain(JSONObject jsonObject, Software dst) throws JSONException {
        jsonToDomain(jsonObject, (SoftwareSummary)dst);
        dst.publisher = jsonObject.getString("PUBLISHER");
        dst.isManual = 0 != jsonObject.getInt("IS_MANUAL");
        dst.displayVersion = jsonObject.getString("DISPLAY_VERSION");
        dst.vendorContact = jsonObject.getString("CONTACT");
        dst.vendorComments = jsonObject.getString("COMMENTS");
        dst.vendorInfoLink = jsonObject.getString("URLINFO_ABOUT");
        dst.vendorSupportPhone = jsonObject.getString("HELP_TELEPHONE");
        dst.infoURL = jsonObject.getString("HELP_LINK");
        dst.readme = jsonObject.getString("README");
        dst.uninstallCommand = jsonObject.getString("UNINSTALL_STRING");
        dst.quietUninstallCommand = jsonObject.getString("QUIET_UNINSTALL_STRING");
        dst.recordCreatedDate = jsonObject.getString("cDate");
        dst.recordModifiedDate = jsonObject.getString("mDate");
        dst.assignToLabel = jsonObject.getString("LABEL_NAME");
        dst.notes = jsonObject.getString("NOTES");
        dst.operatingSytemsCount = jsonObject.getInt("OPS_SYS_COUNT");
        dst.associatedFilesCount = jsonObject.getInt("ASSOC_FILE_COUNT");
        dst.licensesCount = jsonObject.getInt("LICENSE_COUNT");
        dst.category = jsonObject.getString("CATEGORY");
        dst.threatLevel = jsonObject.getInt("THREAT");
        // An IS_PRIVATE that is JSON null shows the localized "unknown" string, which needs the
        // application context. A value of 0 gives "NO", and any other integer gives "YES".
        if (jsonObject.isNull("IS_PRIVATE")) {
            dst.hideFromAppDeployLive = K1MobileApplication.getAppContext().getResources().getString(R.string.unknown);
        }else{
            dst.hideFromAppDeployLive = 0 == jsonObject.getInt("IS_PRIVATE") ? "NO" : "YES";
        }


       return dst;
    }

    /**
     * Follows the paged pattern of jsonPaginatedMatchedEntitiesToDomain, with
     * ManagedInstallSummary items taken from "values".
     */
    public static ManagedInstallSummary_Paged jsonPaginatedManagedInstallationsToDomain(JSONObject jsonObject) throws JSONException {
        ManagedInstallSummary_Paged dst = new ManagedInstallSummary_Paged();
        dst.start = getOptionalInt(jsonObject,"start", 0);
        dst.totalCount = getOptionalInt(jsonObject,"totalCount", 0);
        try {
            JSONArray values = jsonObject.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject item = values.getJSONObject(i);
                ManagedInstallSummary domainItem = jsonToDomain(item, new ManagedInstallSummary());
                dst.result.add(domainItem);
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
        return dst;
    }

    /**
     * Follows the paged pattern of jsonPaginatedMatchedEntitiesToDomain, with SoftwareSummary
     * items taken from "values".
     */
    public static SoftwareSummary_Paged jsonPaginatedSoftwareSummariesToDomain(JSONObject jsonObject) throws JSONException {
        SoftwareSummary_Paged dst = new SoftwareSummary_Paged();
        dst.start = getOptionalInt(jsonObject,"start", 0);
        dst.totalCount = getOptionalInt(jsonObject,"totalCount", 0);
        try {
            JSONArray values = jsonObject.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject item = values.getJSONObject(i);
                SoftwareSummary domainItem = jsonToDomain(item, new SoftwareSummary());
                dst.result.add(domainItem);
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
        return dst;
    }

    /**
     * ID, DISPLAY_NAME, DISPLAY_VERSION and PUBLISHER are all required.
     */
    public static SoftwareSummary jsonToDomain(JSONObject jsonObject, SoftwareSummary dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.name = jsonObject.getString("DISPLAY_NAME");
        dst.version = jsonObject.getString("DISPLAY_VERSION");
        dst.publisher = jsonObject.getString("PUBLISHER");
        return dst;
    }

    /**
     * Splits on commas along with any whitespace around them, and skips empty pieces. "1, 2,,3"
     * splits into "1","2","","3" and yields [1, 2, 3]. A piece that is not a whole number makes
     * Long.valueOf throw NumberFormatException.
     */
    private static List<Long> commaSeparatedToListOfLongs(String commaListId) {
        List<Long> ticketIds = new ArrayList<Long>();
        //ultra generic comma separated list to  string list, with or
        //without whitespace before or after comma.
        String[] ids = commaListId.split("\\s*,\\s*");
        for(String id : ids) {
            if (id.isEmpty()) {
                continue;
            }
            ticketIds.add(Long.valueOf(id));
        }
        return ticketIds;
    }

    private static List<String> jsonArrayToListOfStrings(JSONArray jsonArray) throws JSONException {
        List<String> listOfStrings = new ArrayList<String>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Every backslash is removed from each string, so the text C:\dir becomes C:dir.
            listOfStrings.add(jsonArray.getString(i).replace("\\", ""));
        }
        return listOfStrings;
    }

    /**
     * A null titleIdentifier means "TITLE". ID and the title key are both required.
     */
    private static NamedEntity jsonToTitledEntity(JSONObject jsonObject, String titleIdentifier) throws JSONException {
        if (titleIdentifier == null) {
            titleIdentifier = "TITLE";
        }
        NamedEntity dst = new NamedEntity();
        dst.id = jsonObject.getLong("ID");
        dst.name = jsonObject.getString(titleIdentifier);
        return dst;
    }

    /**
     * A null titleIdentifier is resolved to "TITLE" once here, and the items are converted in
     * array order. Any bad element throws and no list is returned.
     */
    public static List<NamedEntity> jsonToListOfTitledEntities(JSONArray titledEntities, String titleIdentifier) throws JSONException {
        List<NamedEntity> list = new ArrayList<NamedEntity>();
        if (titleIdentifier == null) {
            titleIdentifier = "TITLE";
        }
        for (int i = 0; i < titledEntities.length(); i++) {
            list.add(jsonToTitledEntity(titledEntities.getJSONObject(i), titleIdentifier));
        }

        return list;
    }

    /**
     * Wraps titled entities in a paged container that starts at 0. totalCount is set to 0 just
     * before the check, so it always ends up as the number of converted items.
     */
    public static NamedEntity_Paged jsonPaginatedToListOfTitledEntities(JSONArray titledEntities, String titleIdentifier) throws JSONException {
        NamedEntity_Paged list = new NamedEntity_Paged();
        list.start = 0;
        list.totalCount = 0;
        if (titleIdentifier == null) {
            titleIdentifier = "TITLE";
        }
        for (int i = 0; i < titledEntities.length(); i++) {
            JSONObject jsonAssociatedFile = titledEntities.getJSONObject(i);
            NamedEntity associatedFile = jsonToTitledEntity(jsonAssociatedFile, titleIdentifier);
            list.result.add(associatedFile);
        }
        if (list.totalCount == 0) {
            list.totalCount = list.result.size();
        }
        return list;
    }

    /**
     * Each file's ID is optional and becomes -1 when absent. NAME and FILE_SIZE are required.
     * totalCount ends up as the number of files.
     */
    public static AssociatedFile_Paged jsonPaginatedToListOfAssociatedFiles(JSONArray jsonAssociatedFiles) throws JSONException {
        AssociatedFile_Paged list = new AssociatedFile_Paged();
        list.start = 0;
        list.totalCount = 0;
        for (int i = 0; i < jsonAssociatedFiles.length(); i++) {
            JSONObject jsonAssociatedFile = jsonAssociatedFiles.getJSONObject(i);
            AssociatedFile associatedFile = new AssociatedFile();
            associatedFile.id = jsonAssociatedFile.optLong("ID", -1);
            associatedFile.name = jsonAssociatedFile.getString("NAME");
            associatedFile.fileSize = jsonAssociatedFile.getLong("FILE_SIZE");
            list.result.add(associatedFile);
        }
        if (list.totalCount == 0) {
            list.totalCount = list.result.size();
        }
        return list;
    }

    /**
     * ID, NAME and NUMBER_COPIES are required for each license. totalCount ends up as the number
     * of licenses.
     */
    public static License_Paged jsonPaginatedToListOfLicenses(JSONArray jsonLicenses) throws JSONException {
        License_Paged list = new License_Paged();
        list.start = 0;
        list.totalCount = 0;
        for (int i = 0; i < jsonLicenses.length(); i++) {
            JSONObject jsonLicense = jsonLicenses.getJSONObject(i);
            License license = new License();
            license.id = jsonLicense.getLong("ID");
            license.name = jsonLicense.getString("NAME");
            license.numberCopies = jsonLicense.getLong("NUMBER_COPIES");
            list.result.add(license);
        }
        if (list.totalCount == 0) {
            list.totalCount = list.result.size();
        }
        return list;
    }

    /**
     * Entities without a server id get id 0 and take only their name from the title key, which is
     * "TITLE" by default.
     */
    private static NamedEntity jsonToEntitiesWithNoID(JSONObject jsonObject, String titleIdentifier)
            throws JSONException {
        NamedEntity obj = new NamedEntity();

        if (titleIdentifier == null) {
            titleIdentifier = "TITLE";
        }

        obj.name = jsonObject.getString(titleIdentifier);
        obj.id = (long) 0;
        return obj;
    }

    /**
     * Joins two keys into one display name. With the defaults, {"TITLE":"Color","VALUE":"Red"}
     * becomes "Color : Red". Both keys are required.
     */
    private static NamedEntity jsonToEntitiesWithNoID(JSONObject jsonObject, String titleIdentifier, String valueIdentifier)
            throws JSONException {
        NamedEntity obj = new NamedEntity();
        String combinedName;

        if (titleIdentifier == null) {
            titleIdentifier = "TITLE";
        }
        if (valueIdentifier == null) {
            valueIdentifier = "VALUE";
        }
        combinedName =  jsonObject.getString(titleIdentifier) + " : " + jsonObject.getString(valueIdentifier);

        obj.name = combinedName;
        obj.id = (long) 0;
        return obj;
    }

    /**
     * Paged wrapper for id-less entities. Every item gets id 0, and totalCount ends up as the item
     * count.
     */
    public static NamedEntity_Paged jsonPaginatedToListOfEntitiesWithNoID(JSONArray jsonObject, String titleIdentifier)
            throws JSONException {
        NamedEntity_Paged list = new NamedEntity_Paged();
        list.start = 0;
        list.totalCount = 0;
        if (titleIdentifier == null) {
            titleIdentifier = "TITLE";
        }
        for (int i = 0; i < jsonObject.length(); i++) {
            JSONObject NamedEntity = jsonObject.getJSONObject(i);
            NamedEntity fileData = jsonToEntitiesWithNoID(NamedEntity, titleIdentifier);
            list.result.add(fileData);
        }
        if (list.totalCount == 0) {
            list.totalCount = list.result.size();
        }
        return list;
    }

    /**
     * Two-key version of the wrapper above. The title defaults to "TITLE" and the value to
     * "VALUE", and totalCount ends up as the item count.
     */
    public static NamedEntity_Paged jsonPaginatedToListOfEntitiesWithNoID(JSONArray jsonObject, String titleIdentifier, String valueIdentifier)
            throws JSONException {
        NamedEntity_Paged list = new NamedEntity_Paged();
        list.start = 0;
        list.totalCount = 0;
        if (titleIdentifier == null) {
            titleIdentifier = "TITLE";
        }
        if (valueIdentifier == null) {
            valueIdentifier = "VALUE";
        }
        for (int i = 0; i < jsonObject.length(); i++) {
            JSONObject NamedEntity = jsonObject.getJSONObject(i);
            NamedEntity fileData = jsonToEntitiesWithNoID(NamedEntity, titleIdentifier, valueIdentifier);
            list.result.add(fileData);
        }
        if (list.totalCount == 0) {
            list.totalCount = list.result.size();
        }
        return list;
    }

    /**
     * Collects every key that starts with "CUSTOM_" into an insertion-ordered map keyed by the
     * converted field name, reading each value as a string. The length check guarantees at least
     * seven characters, so substring(0,7) cannot throw. "CUSTOM_" has no regex metacharacters, so
     * matches works as an exact comparison. Entries follow the order in which names() lists the
     * keys.
     */
    private static Map<String,Object> jsonToCustomFieldList(JSONObject jsonObject) throws JSONException {

        Map<String,Object> customFields = new LinkedHashMap<String,Object>();
        JSONArray keys = jsonObject.names();
        for (int i = 0; i < keys.length(); i++) {
            String key = keys.getString(i);
            if (key.length() > 6 && key.substring(0,7).matches("CUSTOM_")) {
                customFields.put(Ticket.SlimToSilexFieldName(key), jsonObject.getString(key));
            }
        }
        return customFields;
    }

    /**
     * Fills a ticket from one ticket-detail object and stores the relatedTickets list as given.
     * Category, impact, priority and status carry only their numeric id: the category's two names
     * are the literal "???", and the other lookups get null names. Most keys are required, and a
     * missing one throws after dst is partly filled.
     */
    public static Ticket jsonToDomain(JSONObject jsonObject, ArrayList<TicketSummary> relatedTickets, Ticket dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.name = jsonObject.getString("TITLE");
        // SUMMARY has three cases. When absent, the summary is left unchanged; when JSON null, it
        // becomes ""; otherwise it is the string sent.
        if(jsonObject.has("SUMMARY")) {
            if (jsonObject.isNull("SUMMARY")){
                dst.summary="";
            }else {
                dst.summary = jsonObject.getString("SUMMARY");
            }
        }
        if(jsonObject.has("TICKET_NUMBER")) {
            dst.ticketNumber = jsonObject.getString("TICKET_NUMBER");
        }

        // optLong returns 0 for a missing ASSET_ID, so 0 means the ticket has no asset. A non-zero
        // id makes ASSET_NAME required.
        Long asset_id = jsonObject.optLong("ASSET_ID");
        if (asset_id!=null && asset_id!=0) {
            dst.asset = new AssetSummary();
            dst.asset.id = jsonObject.getLong("ASSET_ID");
            ((AssetSummary) dst.asset).name = jsonObject.getString("ASSET_NAME");
        }

        dst.category = new Enumerations.Category(jsonObject.getLong("CATEGORY_NUMBER"),"???","???");

        // The owner follows the same rule. A non-zero OWNER_ID makes OWNER_NAME and OWNER_EMAIL
        // required, while 0 or a missing id sets owner to null.
        Long owner_id = jsonObject.optLong("OWNER_ID");
        if (owner_id!=null && owner_id!=0) {
            dst.owner = new User();
            dst.owner.id = jsonObject.getLong("OWNER_ID");
            ((User) dst.owner).name = jsonObject.getString("OWNER_NAME");
            dst.owner.email = jsonObject.getString("OWNER_EMAIL");
        }else {
            dst.owner = null;
        }
        // CC_LIST is required. Splitting "" gives one empty piece, which becomes an empty list,
        // while "a, b" gives two entries. In the non-empty case ccList is the fixed-size list from
        // Arrays.asList, so it cannot be added to or shrunk.
        List<String> ciEmails= Arrays.asList(jsonObject.getString("CC_LIST").split("\\s*,\\s*"));
        dst.ccList =  (ciEmails.size() == 1 && ciEmails.get(0).isEmpty()) ?
                new ArrayList<String>() : // no initial CC list
                ciEmails;
        // The all-zero date text means no due date and leaves both due-date fields unset. The raw
        // value is kept in dueDate so it can be sent back unchanged. dueDateDisplay is formatted
        // for the device, and the formatter gets true only when the session reports REST API
        // version 3 or later.
        if (jsonObject.has("DUE_DATE") && !jsonObject.getString("DUE_DATE").equals("0000-00-00 00:00:00")) {
            dst.dueDate = jsonObject.getString("DUE_DATE");
            if (K1000.getSession() != null &&
                K1000.getSession().getSessionInfo() != null &&
                K1000.getSession().getSessionInfo().restApiVersion >= 3) {
                dst.dueDateDisplay = DateUtilities.getDeviceFormattedDate(jsonObject.getString("DUE_DATE"), true);
            } else {
                dst.dueDateDisplay = DateUtilities.getDeviceFormattedDate(jsonObject.getString("DUE_DATE"), false);
            }
        }
        // A boxed Boolean that is null when the key is absent, so domainToJson can tell "not
        // known" apart from false.
        dst.isManualDueDate = jsonObject.has("IS_MANUAL_DUE_DATE") ? jsonObject.getInt("IS_MANUAL_DUE_DATE") == 1 : null;

        // Only SLA entries whose sla_enabled equals 1 are kept. If none are enabled, slaList keeps
        // its previous value instead of becoming an empty list.
        if ((jsonObject.has("SLA_DUE_DATE"))){
            List<TicketSla> slaList = new ArrayList<TicketSla>();
            JSONArray tSlaList = jsonObject.getJSONArray("SLA_DUE_DATE");
            for(int i = 0; i < tSlaList.length(); i++){
                TicketSla sla = jsonToDomain(tSlaList.getJSONObject(i), new TicketSla());
                if (sla.slaEnabled){
                    slaList.add(sla);
                }
            }

            if (!slaList.isEmpty()) {
                dst.slaList = slaList;
            }

        }

        dst.impact = new Enumerations.Impact(jsonObject.getLong("IMPACT_NUMBER"),null,null);
        dst.isParent = (jsonObject.getInt("IS_PARENT") != 0);
        // A machine is created only when MACHINE_ID is present, and MACHINE_NAME is applied only
        // in that case. Without MACHINE_ID, dst.machine keeps its earlier value.
        if (jsonObject.has("MACHINE_ID")) {
            dst.machine = new MachineSummary();
            dst.machine.id = jsonObject.getLong("MACHINE_ID");
        }
        if (dst.machine != null && jsonObject.has("MACHINE_NAME")) {
            ((MachineSummary) dst.machine).name = jsonObject.getString("MACHINE_NAME");
        }

        // PARENT_ID, PRIORITY_NUMBER, QUEUE_ID, REFERRERS, RESOLUTION, SERVICE_TICKET_ID and
        // STATUS_NUMBER are all required. Referrers are read with the default "TITLE" key.
        dst.parentId = jsonObject.getLong("PARENT_ID");
        dst.priority = new Enumerations.Priority(jsonObject.getLong("PRIORITY_NUMBER"),null,null,null,null,null);
        dst.queueId = jsonObject.getLong("QUEUE_ID");
        dst.referrers = jsonToListOfTitledEntities(jsonObject.getJSONArray("REFERRERS"), null);
        dst.relatedTickets = relatedTickets;
        dst.resolution = jsonObject.getString("RESOLUTION");
        dst.serviceTicketId = jsonObject.getLong("SERVICE_TICKET_ID");
        dst.status = new Enumerations.Status(jsonObject.getLong("STATUS_NUMBER"),null,null,null);
        // A submitter is always created. Its id is required, its email and name default to ""
        // through optString, and its phone numbers are null when missing or JSON null.
        dst.submitter = new User();
        dst.submitter.email = jsonObject.optString("SUBMITTER_EMAIL");
        dst.submitter.id = jsonObject.getLong("SUBMITTER_ID");
        ((User) dst.submitter).name = jsonObject.optString("SUBMITTER_NAME");
        dst.submitter.homePhone = getOptionalString(jsonObject, "SUBMITTER_HOME_PHONE");
        dst.submitter.workPhone = getOptionalString(jsonObject, "SUBMITTER_WORK_PHONE");
        dst.submitter.mobilePhone = getOptionalString(jsonObject, "SUBMITTER_MOBILE_PHONE");
        dst.submitter.pager = getOptionalString(jsonObject, "SUBMITTER_PAGER_PHONE");
        // The creation and modification times are stored already formatted for the device, not as
        // the raw server text.
        if(jsonObject.has("TIME_CREATED")) {
            dst.timeCreated=DateUtilities.getDeviceFormattedDate(jsonObject.getString("TIME_CREATED"), true);
        }
        if(jsonObject.has("TIME_MODIFIED")) {
            dst.timeModified=DateUtilities.getDeviceFormattedDate(jsonObject.getString("TIME_MODIFIED"), true);
        }
        if (jsonObject.has("CAN_ADMIN_EDIT")) {
            dst.canAdminEdit = 0 != jsonObject.getInt("CAN_ADMIN_EDIT");
        }

        // Custom fields are gathered from every CUSTOM_ key of the same object. initialComment and
        // age are reset to "" and 0 rather than read from the JSON.
        dst.customFields = jsonToCustomFieldList(jsonObject);
        dst.initialComment = "";
        dst.age = 0L;
        return dst;
    }

    /**
     * Builds the update payload for a ticket and adds only the fields that are set; null
     * references and zero ids are left out. Some fields depend on the current session. Owners-only
     * settings need REST API version 3 or later and a session that is not an end user, and
     * due-date fields need a session that is not an end user. enumerations supplies the field
     * definitions used for custom fields.
     */
    public static JSONObject domainToJson(Ticket ticket, Enumerations enumerations) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (ticket.summary != null) {
            jsonObject.put("SUMMARY", ticket.summary);
        }
        if (ticket.asset != null) {
            jsonObject.put("ASSET_ID", ticket.asset.id);
        }
        if (ticket.newComment != null && !ticket.newComment.isEmpty()) {
            jsonObject.put("COMMENT", ticket.newComment);
        }
        if (K1000.getSessionInfo() != null && K1000.getSessionInfo().restApiVersion >= 3 && !K1000.getSessionInfo().isEndUser) {
            if (ticket.ownersOnly != null) {
                jsonObject.put("OWNERS_ONLY", ticket.ownersOnly);
            }
            if (ticket.updateOwnersOnlyChangeSettings != null && ticket.updateOwnersOnlyChangeSettings.size() > 0) {
                JSONObject updateOwnersOnlyChangeSettings = new JSONObject();
                // JSON object keys must be strings, so each ticket id is written as decimal text:
                // {12: true} becomes {"12": true}.
                for (Map.Entry<Long, Boolean> change : ticket.updateOwnersOnlyChangeSettings.entrySet()) {
                    updateOwnersOnlyChangeSettings.put(Long.toString(change.getKey()), change.getValue());
                }
                jsonObject.put("updateOwnersOnlyChangeSettings", updateOwnersOnlyChangeSettings);
            }
        }

        if (ticket.category != null) {
            jsonObject.put("CATEGORY_NUMBER", ticket.category.id);
        }
        // Due-date fields are sent only for sessions that are not end users. With API version 3 or
        // later and a known isManualDueDate, the flag goes out as "1" or "0", and DUE_DATE is sent
        // only when the flag is true. For example, isManualDueDate false sends IS_MANUAL_DUE_DATE
        // "0" and no DUE_DATE. On older versions, or when the flag is null, any due date other
        // than the all-zero value is sent.
        if (K1000.getSessionInfo() != null && !K1000.getSessionInfo().isEndUser) {
            boolean sentDueDate = true;
            if (K1000.getSessionInfo().restApiVersion >= 3 && ticket.isManualDueDate != null) {
                jsonObject.put("IS_MANUAL_DUE_DATE", ticket.isManualDueDate ? "1" : "0");
                sentDueDate = ticket.isManualDueDate;
            }
            if (ticket.dueDate != null && !ticket.dueDate.equals("0000-00-00 00:00:00") && sentDueDate) {
                jsonObject.put("DUE_DATE", ticket.dueDate);
            }
        }
        if (ticket.impact != null) {
            jsonObject.put("IMPACT_NUMBER", ticket.impact.id);
        }
        if (ticket.isParent != null) {
            jsonObject.put("IS_PARENT", ticket.isParent);
        }
        if (ticket.machine != null) {
            jsonObject.put("MACHINE_ID", ticket.machine.id);
        }
        if (ticket.owner != null) {
            if (ticket.owner.id != 0) {
                jsonObject.put("OWNER_ID", ticket.owner.id);
            }
        }
        if (ticket.ccList != null) {
            // The CC list is sent as one comma-delimited string built by Utilities. A null list
            // omits CC_LIST entirely.
            jsonObject.put("CC_LIST", Utilities.createCharacterDelimitedStringFromList(ticket.ccList, ","));
        }
        if (ticket.submitter != null) {
            if (ticket.submitter.id != 0) {
                jsonObject.put("SUBMITTER_ID", ticket.submitter.id);
            }
        }

        if (ticket.parentId != 0) {
            jsonObject.put("PARENT_ID", ticket.parentId);
        }
        if (ticket.priority != null) {
            jsonObject.put("PRIORITY_NUMBER", ticket.priority.id);
        }
        if (ticket.queueId != 0) {
            jsonObject.put("QUEUE_ID", ticket.queueId);
        }
        // Related tickets are sent as comma-joined ids, so tickets 4 and 9 give "4,9". An empty
        // list sends "", while a null list leaves RELATED_IDS out.
        if (ticket.relatedTickets != null) {
            StringBuilder relatedTicketIdsStringBuilder = new StringBuilder();
            String prepend = "";
            for (TicketSummary ticket_id : ticket.relatedTickets) {
                relatedTicketIdsStringBuilder.append(prepend).append(ticket_id.id);
                prepend = ",";
            }
            jsonObject.put("RELATED_IDS", relatedTicketIdsStringBuilder.toString());
        }
        if (ticket.resolution != null) {
            jsonObject.put("RESOLUTION", ticket.resolution);
        }
        if (ticket.serviceTicketId != 0) {
            jsonObject.put("SERVICE_TICKET_ID", ticket.serviceTicketId);
        }
        if (ticket.status != null) {
            jsonObject.put("STATUS_NUMBER", ticket.status.id);
        }
        if (ticket.submitter.id != 0) {
            jsonObject.put("SUBMITTER_ID", ticket.submitter.id);
        }
        if (ticket.name != null) {
            jsonObject.put("TITLE", ticket.name);
        }

        if (ticket.customFields != null) {
            for (Map.Entry<String, Object> field : ticket.customFields.entrySet()) {
                String key = field.getKey();
                Object value = field.getValue();

                // fieldDef is looked up by the converted field name that jsonToCustomFieldList
                // produced, and it is only read on the checkbox branch.
                Enumerations.Field fieldDef = enumerations.fieldsMap.get(key);

                // Converts the map key to the server's zero-based column name. The second
                // underscore-separated token must be an integer, and it is reduced by one, so a
                // key whose second token is 5 is sent as CUSTOM_4. A token that is not a number
                // throws NumberFormatException.
                String fieldName = "CUSTOM_" + String.valueOf(Integer.valueOf(TextUtils.split(key, "_")[1]) - 1);

                // Special fields are handled first. An ARRAY field's value must be a JSON array in
                // string form and is sent parsed. A special field of any other type is not sent at
                // all.
                if (ticket.customFieldSpecial.containsKey(key)) {
                    if (ticket.customFieldSpecial.get(key) ==  Ticket.CustomFieldType.ARRAY) {
                        jsonObject.put(fieldName, new JSONArray((String) value));
                    }
                }
                else if (value == Ticket.getDeletePlaceholder()) {
                    // The delete placeholder is compared by identity, not equals, and a field
                    // holding it is sent as "" to clear it.
                    jsonObject.put(fieldName, "");
                }
                else if (fieldDef.type == Enumerations.FieldType.CHECKBOX &&
                         value instanceof Long) {
                    // Checkbox values held as Long are sent as their decimal text instead of as a
                    // number.
                    jsonObject.put(fieldName, value.toString());
                }
                else if (value instanceof User) {
                    // A User value is sent as that user's id only.
                    jsonObject.put(fieldName, ((User)value).id);
                }
                else {
                    jsonObject.put(fieldName, value);
                }
            }
        }
        return jsonObject;
    }

    /**
     * Writes only the work fields that are non-null. Start and stop are written through
     * TicketWork's own date-string getters, and the adjustment hours as the stored number.
     */
    public static JSONObject domainToJson(TicketWork dst) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (dst.note != null) {
            jsonObject.put("NOTE", dst.note);
        }
        if (dst.start != null) {
            jsonObject.put("START", dst.getStartDateString());
        }
        if (dst.stop != null) {
            jsonObject.put("STOP", dst.getStopDateString());
        }
        if (dst.adjustmentHours != null) {
            jsonObject.put("ADJUSTMENT_HOURS", dst.adjustmentHours);
        }
        return jsonObject;
    }

    /**
     * ID, NAME, CHECKSUM, FILE_NAME and FILE_SIZE are all required.
     */
    public static TicketAttachmentSummary jsonToDomain(JSONObject jsonObject, TicketAttachmentSummary dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.name = jsonObject.getString("NAME");
        dst.checksum = jsonObject.getString("CHECKSUM");
        dst.fileName = jsonObject.getString("FILE_NAME");
        dst.fileSize =jsonObject.getLong("FILE_SIZE");
        return dst;
    }

    /**
     * Builds the comment author from USER_ID and USER_NAME and formats the timestamp for the
     * device. Localized change lines lose their backslashes through jsonArrayToListOfStrings.
     * ATTACHMENTS is optional; when it is absent, attachments keeps its earlier value.
     */
    public static TicketComment jsonToDomain(JSONObject jsonObject, TicketComment dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.user = new User();
        dst.user.id = jsonObject.getLong("USER_ID");
        ((User) dst.user).name = jsonObject.getString("USER_NAME");
        dst.comment = jsonObject.getString("COMMENT");
        dst.timestamp = DateUtilities.getDeviceFormattedTimestamp(jsonObject.getString("TIMESTAMP"));
        dst.localizedChanges = jsonArrayToListOfStrings(jsonObject.getJSONArray("CHANGES_LOCALIZED"));
        // resolutionChanged is true when RESOLUTION_CHANGED is non-zero, the same test as
        // OWNERS_ONLY on the next line.
        dst.resolutionChanged = (jsonObject.getInt("RESOLUTION_CHANGED") != 0);
        dst.ownersOnly = (jsonObject.getInt("OWNERS_ONLY") != 0);
        if(jsonObject.has("ATTACHMENTS")) {
            List<TicketAttachmentSummary> list = new ArrayList<TicketAttachmentSummary>();
            JSONArray ticketCommentSummaries = jsonObject.getJSONArray("ATTACHMENTS");
            for (int i = 0; i < ticketCommentSummaries.length(); i++) {
                JSONObject summary = ticketCommentSummaries.getJSONObject(i);
                list.add(jsonToDomain(summary, new TicketAttachmentSummary()));
            }
            dst.attachments = list;
        }
        return dst;
    }

    public static TicketSla jsonToDomain(JSONObject jsonObject, TicketSla dst) throws JSONException{
        // The due_date object and its sla_enabled and sla_value keys are required, and only
        // sla_enabled equal to 1 enables the SLA.
        dst.id = jsonObject.getLong("id");
        JSONObject tmp = jsonObject.getJSONObject("due_date");
        if(tmp != null){
            dst.slaEnabled = (tmp.getInt("sla_enabled") == 1);
            dst.slaValue = tmp.getString("sla_value");
        }
        return dst;
    }

    /**
     * MODIFIED is parsed in the server's time zone. Text that cannot be parsed is replaced by the
     * current time, so the entry still loads. A USER_ID of 0 leaves user unset and skips
     * USER_NAME. NOTE, START, STOP and ADJUSTMENT_HOURS are required.
     */
    public static TicketWork jsonToDomain(JSONObject jsonObject, TicketWork dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        try {
            dst.modified = DateUtilities.parseDateTimeStringInServerTimeZone(jsonObject.getString("MODIFIED"));
        } catch (ParseException e) {
            dst.modified = new Date();
        }
        long userId = jsonObject.getLong("USER_ID");
        if (userId != 0) {
            dst.user = new User();
            dst.user.id = userId;
            ((User) dst.user).name = jsonObject.getString("USER_NAME");
        }
        dst.note = jsonObject.getString("NOTE");
        dst.start = new Time(jsonObject.getString("START"));
        dst.stop = new Time(jsonObject.getString("STOP"));
        dst.adjustmentHours= jsonObject.getDouble("ADJUSTMENT_HOURS");
        return dst;
    }

    /**
     * Fills one row of a ticket list. ID, TITLE, INITIAL_COMMENT, TICKET_NUMBER, AGE, HD_QUEUE_ID
     * and the priority and status numbers are required.
     */
    public static TicketSummary jsonToDomain(JSONObject jsonObject, TicketSummary dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.name = jsonObject.getString("TITLE");
        dst.initialComment = jsonObject.getString("INITIAL_COMMENT");
        dst.ticketNumber = jsonObject.getString("TICKET_NUMBER");
        dst.age = jsonObject.getLong("AGE");
        dst.queueId =jsonObject.getLong("HD_QUEUE_ID");

        // owner becomes null only when the id is 0 or missing and the name is missing or the text
        // "null". The "null" default makes those two cases compare alike. A name with id 0 still
        // produces an owner whose id is 0.
        long ownerId = jsonObject.optLong("OWNER_ID", 0);
        String ownerName = jsonObject.optString("OWNER_NAME", "null");
        if (ownerId == 0 && ownerName.equals("null")) {
            dst.owner = null;
        } else {
            dst.owner = new User();
            dst.owner.id = ownerId;
            ((User) dst.owner).name = ownerName;
        }

        dst.submitter = new User();

        // Sets the submitter's fullName, not name, from SUBMITTER_NAME. Missing keys give id 0 and
        // a null fullName.
        dst.submitter.id = jsonObject.has("SUBMITTER_ID") ? jsonObject.getLong("SUBMITTER_ID") : 0;
        dst.submitter.fullName = jsonObject.has("SUBMITTER_NAME") ? jsonObject.getString("SUBMITTER_NAME") : null;
        dst.timeModified = jsonObject.has("TIME_MODIFIED") ? jsonObject.getString("TIME_MODIFIED") : null;

        dst.priority = new Enumerations.Priority(jsonObject.getLong("PRIORITY_NUMBER"),null,null,null,null,null);
        dst.status = new Enumerations.Status(jsonObject.getLong("STATUS_NUMBER"),null,null,null);
        // Unlike the Ticket overload, dueDate here holds the device-formatted text rather than the
        // raw server value. The all-zero value leaves it unset.
        if (jsonObject.has("DUE_DATE") && !jsonObject.getString("DUE_DATE").equals("0000-00-00 00:00:00")) {
            if (K1000.getSession() != null &&
                K1000.getSession().getSessionInfo() != null &&
                K1000.getSessionInfo().restApiVersion >= 3) {
                dst.dueDate = DateUtilities.getDeviceFormattedDate(jsonObject.getString("DUE_DATE"), true);
            } else {
                dst.dueDate = DateUtilities.getDeviceFormattedDate(jsonObject.getString("DUE_DATE"), false);
            }
        }
        return dst;
    }

    /**
     * Follows the paged pattern of jsonPaginatedMatchedEntitiesToDomain, with TicketSummary items
     * taken from "values".
     */
    public static TicketSummary_Paged jsonPaginatedTicketSummariesToDomain(JSONObject jsonObject) throws JSONException {
        TicketSummary_Paged dst = new TicketSummary_Paged();
        dst.start = getOptionalInt(jsonObject,"start", 0);
        dst.totalCount = getOptionalInt(jsonObject,"totalCount", 0);
        try {
            JSONArray values = jsonObject.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject item = values.getJSONObject(i);
                TicketSummary domainItem = jsonToDomain(item, new TicketSummary());
                dst.result.add(domainItem);
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
        return dst;
    }

    /**
     * Converts a bare array of ticket rows. Unlike the paged versions, any bad element throws and
     * no list is returned.
     */
    public static List<TicketSummary> jsonTicketSummariesToDomain(JSONArray tickets) throws JSONException {
        List<TicketSummary> list = new ArrayList<TicketSummary>();
        for(int i = 0; i < tickets.length(); i++){
            JSONObject item = tickets.getJSONObject(i);
            TicketSummary domainItem = jsonToDomain(item, new TicketSummary());
            list.add(domainItem);
        }
        return list;
    }

    /**
     * Queue ids arrive as key text and are parsed with Long.decode. Long.decode also accepts a 0x
     * prefix and reads a leading 0 as octal, so "12" gives 12 but "010" gives 8. Entries are added
     * to the existing stats map without clearing it first.
     */
    public static EndUserQueueStatistics jsonToDomain(JSONObject response, EndUserQueueStatistics dst) throws JSONException {
        // returns a json object with the queue ids as keys and a count as values
        Iterator<?> keyIterator = response.keys();
        while (keyIterator.hasNext()) {
            String id = (String) keyIterator.next();
            int count = response.getInt(id);
            dst.stats.put(Long.decode(id), count);
        }
        return dst;
    }

    /**
     * The four main counts are required, while the closed and stalled counts default to 0.
     * allTickets is open plus closed, so 7 open and 3 closed give 10.
     */
    public static TicketStatistics jsonToDomain(JSONObject jsonObject, TicketStatistics dst) throws JSONException {
        dst.myTickets = jsonObject.getInt("my_ticket_count");
        dst.myNewTickets = jsonObject.getInt("new_ticket_count");
        dst.unassignedTickets = jsonObject.getInt("unassigned_ticket_count");
        dst.openTickets = jsonObject.getInt("all_ticket_count");
        dst.closedTickets = getOptionalInt(jsonObject,"closed_ticket_count",0);
        dst.stalledTickets = getOptionalInt(jsonObject,"stalled_ticket_count",0);
        dst.allTickets = dst.openTickets + dst.closedTickets;
        // Each single-ticket id is read only when its count is exactly 1 and the id key is
        // present. With any other count, the field keeps its earlier value.
        if (dst.myTickets == 1 && jsonObject.has("my_ticket_id")) {
            dst.myTicketID = jsonObject.getLong("my_ticket_id");
        }
        if (dst.myNewTickets  == 1 && jsonObject.has("new_ticket_id")) {
            dst.recentTicketID = jsonObject.getLong("new_ticket_id");
        }
        if (dst.unassignedTickets == 1 && jsonObject.has("unassigned_ticket_id")) {
            dst.unassignedTicketID = jsonObject.getLong("unassigned_ticket_id");
        }
        if (dst.closedTickets == 1 && jsonObject.has("closed_ticket_id")) {
            dst.closedTicketID = jsonObject.getLong("closed_ticket_id");
        }
        if (dst.stalledTickets == 1 && jsonObject.has("stalled_ticket_id")) {
            dst.stalledTicketID = jsonObject.getLong("stalled_ticket_id");
        }
        // The recent list is cleared and refilled, and recent_tickets is required.
        dst.recentTickets.clear();
        JSONArray recentTickets = jsonObject.getJSONArray("recent_tickets");
        for (int i = 0; i < recentTickets.length(); i++) {
            JSONObject ticket = recentTickets.getJSONObject(i);
            dst.recentTickets.add(jsonToDomain(ticket, new TicketSummary()));
        }

        return dst;
    }

    /**
     * Uses the same count and single-id logic as the TicketStatistics overload. It differs by
     * skipping JSON null entries in the recent arrays and by also loading recent machines.
     */
    public static DashboardInformation jsonToDomain(JSONObject jsonObject, DashboardInformation dst) throws JSONException {
        dst.myTickets = jsonObject.getInt("my_ticket_count");
        dst.myNewTickets = jsonObject.getInt("new_ticket_count");
        dst.unassignedTickets = jsonObject.getInt("unassigned_ticket_count");
        dst.openTickets = jsonObject.getInt("all_ticket_count");
        dst.closedTickets = getOptionalInt(jsonObject,"closed_ticket_count",0);
        dst.stalledTickets = getOptionalInt(jsonObject,"stalled_ticket_count",0);
        dst.allTickets = dst.openTickets + dst.closedTickets;
        if (dst.myTickets == 1 && jsonObject.has("my_ticket_id")) {
            dst.myTicketID = jsonObject.getLong("my_ticket_id");
        }
        if (dst.myNewTickets  == 1 && jsonObject.has("new_ticket_id")) {
            dst.recentTicketID = jsonObject.getLong("new_ticket_id");
        }
        if (dst.unassignedTickets == 1 && jsonObject.has("unassigned_ticket_id")) {
            dst.unassignedTicketID = jsonObject.getLong("unassigned_ticket_id");
        }
        if (dst.closedTickets == 1 && jsonObject.has("closed_ticket_id")) {
            dst.closedTicketID = jsonObject.getLong("closed_ticket_id");
        }
        if (dst.stalledTickets == 1 && jsonObject.has("stalled_ticket_id")) {
            dst.stalledTicketID = jsonObject.getLong("stalled_ticket_id");
        }
        dst.recentTickets.clear();
        JSONArray recentTickets = jsonObject.getJSONArray("recent_tickets");
        for (int i = 0; i < recentTickets.length(); i++) {
            if(!recentTickets.isNull(i)){
                JSONObject ticket = recentTickets.getJSONObject(i);
                dst.recentTickets.add(jsonToDomain(ticket, new TicketSummary()));
            }
        }

        dst.recentMachines.clear();
        JSONArray recentComputers = jsonObject.getJSONArray("recent_machines");
        for (int i = 0; i < recentComputers.length(); i++) {
            if(!recentComputers.isNull(i)){
                JSONObject machine = recentComputers.getJSONObject(i);
                // Recent machines are always read with the old upper-case key spelling.
                dst.recentMachines.add(jsonToDomain(machine, new MachineSummary(), false));
            }
        }
        return dst;
    }

    /**
     * Converts each queue object in array order. A bad element throws.
     */
    public static List<TicketQueue> jsonToDomain(JSONArray jsonArray) throws JSONException {
        List<TicketQueue> list = new ArrayList<TicketQueue>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject ticketQueueJson = jsonArray.getJSONObject(i);
            TicketQueue ticketQueue = jsonToDomain(ticketQueueJson, new TicketQueue());
            list.add(ticketQueue);
        }

        return list;
    }

    /**
     * ID and NAME are both required.
     */
    public static TicketQueue jsonToDomain(JSONObject jsontObject, TicketQueue dst) throws JSONException {
        dst.id = jsontObject.getLong("ID");
        dst.name = jsontObject.getString("NAME");
        return dst;
    }

    /**
     * kb_count is required.
     */
    public static KnowledgeBaseStatistics jsonToDomain(JSONObject jsonObject, KnowledgeBaseStatistics kbStats) throws JSONException {
        kbStats.mArticleCount = jsonObject.getLong("kb_count");
        return kbStats;
    }

    /**
     * useNewFormat picks lowercase keys over upper-case ones, and all four keys are required in
     * either format.
     */
    public static KnowledgeBaseArticleSummary jsonToDomain(JSONObject articleJson, KnowledgeBaseArticleSummary dst, Boolean useNewFormat) throws JSONException {
        if(useNewFormat){
            dst.id = articleJson.getLong("id");
            dst.title = articleJson.getString("title");
            dst.category = articleJson.getString("category");
            dst.platform =  articleJson.getString("platform");
        } else {
            dst.id = articleJson.getLong("ID");
            dst.title = articleJson.getString("TITLE");
            dst.category = articleJson.getString("CATEGORY");
            dst.platform = articleJson.getString("PLATFORM");
        }
        return dst;
    }

    /**
     * In the new format the list comes from "Popular Articles" when that key is present, otherwise
     * from "Articles"; the old format uses "values". The total comes from "Count" or "totalCount"
     * and falls back to the number of items parsed before any failure.
     */
    public static KnowledgeBaseArticleSummary_Paged jsonPaginatedKnowledgeBaseArticleSummariesToDomain(JSONObject jsonObject, Boolean useNewFormat) throws JSONException {
        KnowledgeBaseArticleSummary_Paged dst = new KnowledgeBaseArticleSummary_Paged();
        dst.start = getOptionalInt(jsonObject,"start", 0);
        dst.totalCount = getOptionalInt(jsonObject,useNewFormat ? "Count" : "totalCount", 0);
        try {
            JSONArray item;

            if(useNewFormat) {
                if (jsonObject.has("Popular Articles")) {
                    item = jsonObject.getJSONArray("Popular Articles");
                } else {
                    item = jsonObject.getJSONArray("Articles");
                }
            } else {
                item = jsonObject.getJSONArray("values");
            }

            for (int i = 0; i < item.length(); i++) {

                KnowledgeBaseArticleSummary domainItem = jsonToDomain(item.getJSONObject(i), new KnowledgeBaseArticleSummary(),useNewFormat);
                dst.result.add(domainItem);
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
        return dst;
    }

    public static boolean isEmptyDate(String date) {
        // Treats null, "" and any text made only of zeros, dots, dashes, colons and spaces as no
        // date. So "0000-00-00 00:00:00" counts as empty, while any text containing another
        // character does not.
        return date == null || date.isEmpty() || date.matches("[0\\.\\-: ]*");
    }

    /**
     * Builds and returns a new AlertDetail from the JSON. KMON_ALERT_ID and DEVICE_ID are
     * required. If either is missing, the exception is caught and the alert is returned with
     * whatever was filled so far, so no JSONException leaves this method. Missing text fields
     * default to "".
     */
    public static AlertDetail jsonToDomain(JSONObject jsonObject, AlertDetail alert) throws JSONException {
        AlertDetail dst = new AlertDetail();

        try {
            dst.id = jsonObject.getLong("KMON_ALERT_ID");
            dst.name = jsonObject.optString("MESSAGE" , "");
            dst.deviceName = jsonObject.optString("DEVICE_NAME", "");
            dst.deviceId = jsonObject.getLong("DEVICE_ID");
            dst.raw_severity = jsonObject.optString("SEVERITY", "");
            dst.severity = AlertSummary.Severity.getEnum(dst.raw_severity);
            dst.criteria = jsonObject.optString("CRITERIA", "");
            //n.b. repeatCount will be 0 if not set
            dst.repeatCount = jsonObject.optLong("REPEAT_COUNT",0);
            dst.message = jsonObject.optString("MESSAGE", "");
            dst.serverCreateTime = jsonObject.optString("SERVER_CREATE_TIME", "");
            dst.serverRepeatTime = jsonObject.optString("SERVER_REPEAT_TIME", "");
            dst.clientCreateTime = jsonObject.optString("CLIENT_CREATE_TIME", "");
            dst.clientRepeatTime = jsonObject.optString("CLIENT_REPEAT_TIME", "");
            // Missing times are filled in a fixed order so that each fallback has a value to copy.
            // serverRepeatTime and clientCreateTime copy serverCreateTime, and then
            // clientRepeatTime copies clientCreateTime, which may just have come from
            // serverCreateTime. Swapping the last two steps would leave clientRepeatTime empty
            // whenever both client times are missing.
            if (isEmptyDate(dst.serverRepeatTime)) {
                dst.serverRepeatTime = dst.serverCreateTime;
            }
            if (isEmptyDate(dst.clientCreateTime)) {
                dst.clientCreateTime = dst.serverCreateTime;
            }
            if (isEmptyDate(dst.clientRepeatTime)) {
                dst.clientRepeatTime = dst.clientCreateTime;
            }
            //n.b. acknowledged will be 0 if not set
            dst.acknowledged = jsonObject.optInt("ACKNOWLEDGED", 0);
            dst.pendingDismiss = false;
            // A blank message gets a localized name built from the severity's friendly name, with
            // the device name added when one is known. The message then copies that name, so
            // neither ends up blank. This needs the application context.
            if (dst.name.trim().isEmpty()) {
                Resources resources = K1MobileApplication.getAppContext().getResources();
                if (!dst.deviceName.trim().isEmpty()) {
                    dst.name = String.format(resources.getString(R.string.alert_of_severity_for_device), resources.getString(dst.severity.friendlyNameId()), dst.deviceName);
                }else {
                    dst.name = String.format(resources.getString(R.string.alert_of_severity), resources.getString(dst.severity.friendlyNameId()));
                }
            }
            if (dst.message.trim().isEmpty()) {
                dst.message = dst.name;
            }
        } catch (Exception e) {
            // a partially parsed alert is returned as is
        }

        return dst;
    }

    /**
     * Summary variant in which every read is optional, so it cannot fail on missing keys. The id
     * falls back from KMON_ALERT_ID to ID and then to -1. The name falls back from MESSAGE to
     * SHORT_MESSAGE. Defaults apply only when a key is absent, so a MESSAGE that is present but
     * empty stays "" and is then replaced by the generated name.
     */
    public static AlertSummary jsonToDomain(JSONObject jsonObject, AlertSummary alert) throws JSONException{
        AlertSummary dst = new AlertSummary();

        try {
            // we are using the KACE server ID column or ID
            dst.id = jsonObject.optLong("KMON_ALERT_ID", jsonObject.optLong("ID", -1));
            dst.name = jsonObject.optString("MESSAGE", jsonObject.optString("SHORT_MESSAGE", ""));
            dst.deviceName = jsonObject.optString("DEVICE_NAME", "");
            dst.deviceId = jsonObject.optLong("DEVICE_ID", -1);
            dst.raw_severity = jsonObject.optString("SEVERITY", "");
            dst.severity = AlertSummary.Severity.getEnum(dst.raw_severity);
            dst.criteria = jsonObject.optString("CRITERIA", "");
            //n.b. repeatCount will be 0 if not set
            dst.repeatCount = jsonObject.optLong("REPEAT_COUNT",0);
            dst.message = jsonObject.optString("MESSAGE", "");
            // falls back to CLIENT_CREATE_TIME.
            // If either are not set then we'll get an empty string.
            dst.serverCreateTime = jsonObject.optString("SERVER_CREATE_TIME", jsonObject.optString("CLIENT_CREATE_TIME", ""));
            dst.pendingDismiss = false;
            if (dst.name.trim().isEmpty()) {
                Resources resources = K1MobileApplication.getAppContext().getResources();
                if (!dst.deviceName.trim().isEmpty()) {
                    dst.name = String.format(resources.getString(R.string.alert_of_severity_for_device), resources.getString(dst.severity.friendlyNameId()), dst.deviceName);
                }else {
                    dst.name = String.format(resources.getString(R.string.alert_of_severity), resources.getString(dst.severity.friendlyNameId()));
                }
            }
            if (dst.message.trim().isEmpty()) {
                dst.message = dst.name;
            }
        } catch (Exception e) {
            // a partially parsed alert is returned as is
        }

        return dst;
    }

    /**
     * Follows the paged pattern of jsonPaginatedMatchedEntitiesToDomain, with AlertSummary items
     * taken from "values".
     */
    public static AlertSummary_Paged parseAlertSummaries(JSONObject jsonObject) throws JSONException {
        AlertSummary_Paged alerts = new AlertSummary_Paged();
        alerts.start = getOptionalInt(jsonObject,"start", 0);
        alerts.totalCount = getOptionalInt(jsonObject,"totalCount", 0);
        try {
            JSONArray values = jsonObject.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject value = values.getJSONObject(i);
                AlertSummary alertSummary = jsonToDomain(value, new AlertSummary());
                alerts.result.add(alertSummary);
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (alerts.totalCount == 0) {
            alerts.totalCount = alerts.result.size();
        }

        return alerts;
    }

    /**
     * Array form of the alert list. start keeps the container's initial value, and a zero
     * totalCount becomes the number of alerts parsed before any failure.
     */
    public static AlertSummary_Paged parseAlertSummaries(JSONArray alertsObject) throws JSONException {
        AlertSummary_Paged list = new AlertSummary_Paged();
        try {
            for(int i = 0; i < alertsObject.length(); i++) {
                JSONObject value = alertsObject.getJSONObject(i);
                AlertSummary alertSummary = jsonToDomain(value, new AlertSummary());
                list.result.add(alertSummary);
            }
        }
        catch (Exception e) {
            // no items is okay here
        }

        if (list.totalCount == 0)
        {
            list.totalCount = list.result.size();
        }

        return list;
    }


    /**
     * Builds and returns a new Notification. Every key is required except IS_ENABLED_FOR_USER, and
     * a failure returns the object as filled so far. name and title both come from TITLE.
     * isEnabledForUser is null when absent, true for "YES" and false for any other text.
     */
    public static Notification jsonToDomain(JSONObject jsonObject, Notification notification) throws JSONException {
        Notification dst = new Notification();

        try {
            dst.id = jsonObject.getLong("ID");
            dst.name = jsonObject.getString("TITLE");
            dst.querySql = jsonObject.getString("QUERY");
            dst.type = jsonObject.getLong("TYPE");
            dst.title = jsonObject.getString("TITLE");
            dst.recipient = jsonObject.getString("RECIPIENT");
            dst.notes = jsonObject.getString("NOTES");
            dst.dateModified = jsonObject.getString("MODIFIED");
            dst.dateCreated = jsonObject.getString("CREATED");
            dst.dateNextRun = jsonObject.getString("NEXT_RUN");
            dst.frequency = jsonObject.getLong("FREQUENCY");
            dst.locale = jsonObject.getString("LOCALE");
            dst.queryJson = jsonObject.getString("FF_JSON");
            dst.isAdvancedSearch = jsonObject.getLong("IS_ADVANCED_SEARCH") != 0l;
            dst.isEnabledForUser = jsonObject.has("IS_ENABLED_FOR_USER") ? jsonObject.getString("IS_ENABLED_FOR_USER").equals("YES") : null;

            // A blank title is replaced by a localized string formatted with the creation date,
            // and title then copies name. Both steps need the application context.
            if (dst.name.trim().isEmpty()) {
                Resources resources = K1MobileApplication.getAppContext().getResources();
                dst.name = String.format(resources.getString(R.string.notification_created_at), dst.dateCreated);

            }

            if (dst.title.trim().isEmpty()) {
                dst.title = dst.name;
            }


        } catch (Exception e) {
            // a partially parsed notification is returned as is
        }

        return dst;
    }

    /**
     * Follows the paged pattern of jsonPaginatedMatchedEntitiesToDomain, with Notification items
     * taken from "values".
     */
    public static Notification_Paged parseNotifications(JSONObject jsonObject) throws JSONException {
        Notification_Paged notifications = new Notification_Paged();
        notifications.start = getOptionalInt(jsonObject,"start", 0);
        notifications.totalCount = getOptionalInt(jsonObject,"totalCount", 0);
        try {
            JSONArray values = jsonObject.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject value = values.getJSONObject(i);
                Notification notification = jsonToDomain(value, new Notification());
                notifications.result.add(notification);
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (notifications.totalCount == 0) {
            notifications.totalCount = notifications.result.size();
        }

        return notifications;
    }

    /**
     * Array form of the notification list. A zero totalCount becomes the number of notifications
     * parsed before any failure.
     */
    public static Notification_Paged parseNotifications(JSONArray jsonNotifications) throws JSONException {
        Notification_Paged list = new Notification_Paged();
        try {
            for (int i = 0; i < jsonNotifications.length(); i++) {
                JSONObject notificationJson = jsonNotifications.getJSONObject(i);
                Notification notification = jsonToDomain(notificationJson, new Notification());
                list.result.add(notification);
            }
        }
        catch(Exception e) {
            // no results is okay.
        }
        if (list.totalCount == 0)
        {
            list.totalCount = list.result.size();
        }
        return list;
    }


    /**
     * Follows the paged pattern of jsonPaginatedMatchedEntitiesToDomain, with User items taken
     * from "values".
     */
    public static User_Paged jsonPaginatedUsersToDomain(JSONObject jsonObject) throws JSONException {
        User_Paged dst = new User_Paged();
        dst.start = getOptionalInt(jsonObject,"start", 0);
        dst.totalCount = getOptionalInt(jsonObject,"totalCount", 0);
        try {
            JSONArray values = jsonObject.getJSONArray("values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject item = values.getJSONObject(i);
                User domainItem = jsonToDomain(item, new User());
                dst.result.add(domainItem);
            }
        } catch (Exception e) {
            //no values is okay here!
        }
        if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
        return dst;
    }

    /**
     * Array form of the user list. Any bad element throws. Otherwise result is replaced with a new
     * list, start is 0, and totalCount is the list size.
     */
    public static User_Paged jsonPaginatedUsersToDomain(JSONArray jsonArray) throws JSONException {
        User_Paged dst = new User_Paged();
        List<User> list = new ArrayList<User>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject user = jsonArray.getJSONObject(i);
            list.add(jsonToDomain(user, new User()));
        }
        dst.result = list;
        dst.start = 0;
        dst.totalCount = list.size();
        return dst;
    }

    public static KnowledgeBaseAttachment jsonToDomain(JSONObject attachmentJson, KnowledgeBaseAttachment dst) throws JSONException {
        // name and size are both required.
        dst.name = attachmentJson.getString("name");
        dst.size =attachmentJson.getLong("size");
        return dst;
    }

    /**
     * In the new format this reads the first element of "Articles" and uses the numeric id as both
     * name and articleID, so id 57 gives "57". The old format reads ARTICLE_NUMBER instead.
     * Created and modified dates are formatted for the device. Attachments are optional; when
     * absent, the field keeps its earlier value.
     */
    public static KnowledgeBaseArticle jsonToDomain(JSONObject jsonObject, KnowledgeBaseArticle dst, Boolean useNewFormat) throws JSONException {
        JSONObject oldStyleObject;
        JSONArray attachments;

        if (useNewFormat) {
            oldStyleObject = jsonObject.getJSONArray("Articles").getJSONObject(0);

            dst.id = oldStyleObject.getLong("id");
            dst.title = oldStyleObject.getString("title");
            // the article id doubles as the "name" attribute
            dst.name = String.valueOf(dst.id);
            dst.articleID = dst.name;
            dst.category = oldStyleObject.getString("category");
            dst.platform = oldStyleObject.getString("platform");
            dst.note = oldStyleObject.getString("note");
            dst.importance = oldStyleObject.getString("importance");
            dst.created = DateUtilities.getDeviceFormattedDate(oldStyleObject.getString("created"), true);
            dst.modified = DateUtilities.getDeviceFormattedDate(oldStyleObject.getString("modified"), true);
            attachments = oldStyleObject.optJSONArray("attachments");
        } else {
            dst.id = jsonObject.getLong("ID");
            dst.title = jsonObject.getString("TITLE");
            dst.name = jsonObject.getString("ARTICLE_NUMBER");
            dst.articleID = jsonObject.getString("ARTICLE_NUMBER");
            dst.category = jsonObject.getString("CATEGORY");
            dst.platform = jsonObject.getString("PLATFORM");
            dst.note = jsonObject.getString("NOTE");
            dst.importance = jsonObject.getString("IMPORTANCE");
            dst.created = DateUtilities.getDeviceFormattedDate(jsonObject.getString("CREATED"), true);
            dst.modified = DateUtilities.getDeviceFormattedDate(jsonObject.getString("MODIFIED"), true);
            attachments = jsonObject.optJSONArray("ATTACHMENTS");
        }

        if (attachments != null) {
            List<KnowledgeBaseAttachment> list = new ArrayList<KnowledgeBaseAttachment>();
            for (int i = 0; i < attachments.length(); i++) {
                KnowledgeBaseAttachment attachment = jsonToDomain(attachments.getJSONObject(i), new KnowledgeBaseAttachment());
                list.add(attachment);
            }
            dst.attachments = list;
        }

        return dst;

    }

    /**
     * Every key is required. THREAT must be an integer, and the rest are kept as strings.
     */
    public static StartupProgram jsonToDomain(JSONObject jsonObject, StartupProgram dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.name = jsonObject.getString("NAME");
        dst.createdDate = jsonObject.getString("CREATED");
        dst.modifiedDate = jsonObject.getString("MODIFIED");
        dst.commandExe = jsonObject.getString("COMMAND_EXE");
        dst.commandArgs = jsonObject.getString("COMMAND_ARGS");
        dst.fileName = jsonObject.getString("FILE_NAME");
        dst.fileDescription = jsonObject.getString("FILE_DESCRIPTION");
        dst.fileVersion = jsonObject.getString("FILE_VERSION");
        dst.productName = jsonObject.getString("PRODUCT_NAME");
        dst.productVersion = jsonObject.getString("PRODUCT_VERSION");
        dst.companyName = jsonObject.getString("COMPANY_NAME");
        dst.assignToLabel = jsonObject.getString("LABEL_NAME");
        dst.notes = jsonObject.getString("NOTES");
        dst.category = jsonObject.getString("CATEGORY");
        dst.threat = jsonObject.getInt("THREAT");
        return dst;
    }

    /**
     * Every key is required. Service flags such as CAN_INTERACT_WITH_DESKTOP are kept as the
     * strings sent.
     */
    public static Service jsonToDomain(JSONObject jsonObject, Service dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.name = jsonObject.getString("NAME");
        dst.createdDate = jsonObject.getString("CREATED");
        dst.modifiedDate = jsonObject.getString("MODIFIED");
        dst.displayName = jsonObject.getString("DISPLAY_NAME");
        dst.startupType = jsonObject.getString("STARTUP_TYPE");
        dst.status = jsonObject.getString("STATUS");
        dst.description = jsonObject.getString("DESCRIPTION");
        dst.logonAsUser = jsonObject.getString("LOGON_AS_USER");
        dst.canInteractWithDesktop = jsonObject.getString("CAN_INTERACT_WITH_DESKTOP");
        dst.commandExe = jsonObject.getString("COMMAND_EXE");
        dst.commandArgs = jsonObject.getString("COMMAND_ARGS");
        dst.fileName = jsonObject.getString("FILE_NAME");
        dst.fileDescription = jsonObject.getString("FILE_DESCRIPTION");
        dst.fileVersion = jsonObject.getString("FILE_VERSION");
        dst.productName = jsonObject.getString("PRODUCT_NAME");
        dst.productVersion = jsonObject.getString("PRODUCT_VERSION");
        dst.companyName = jsonObject.getString("COMPANY_NAME");
        dst.assignToLabel = jsonObject.getString("LABEL_NAME");
        dst.notes = jsonObject.getString("NOTES");
        dst.category = jsonObject.getString("CATEGORY");
        dst.threat = jsonObject.getInt("THREAT");
        return dst;
    }

    /**
     * Every key is required. THREAT must be an integer, and the rest are kept as strings.
     */
    public static RunningProcess jsonToDomain(JSONObject jsonObject, RunningProcess dst) throws JSONException {
        dst.id = jsonObject.getLong("ID");
        dst.name = jsonObject.getString("NAME");
        dst.createdDate = jsonObject.getString("CREATED");
        dst.modifiedDate = jsonObject.getString("MODIFIED");
        dst.commandExe = jsonObject.getString("COMMAND_EXE");
        dst.commandArgs = jsonObject.getString("COMMAND_ARGS");
        dst.fileName = jsonObject.getString("FILE_NAME");
        dst.fileDescription = jsonObject.getString("FILE_DESCRIPTION");
        dst.fileVersion = jsonObject.getString("FILE_VERSION");
        dst.productName = jsonObject.getString("PRODUCT_NAME");
        dst.productVersion = jsonObject.getString("PRODUCT_VERSION");
        dst.companyName = jsonObject.getString("COMPANY_NAME");
        dst.assignToLabel = jsonObject.getString("LABEL_NAME");
        dst.notes = jsonObject.getString("NOTES");
        dst.category = jsonObject.getString("CATEGORY");
        dst.threat = jsonObject.getInt("THREAT");
        return dst;
    }

    /**
     * All six keys are required. Both dates are stored formatted for the device.
     */
    public static Asset jsonToDomain(JSONObject jsonObject, Asset asset) throws JSONException{
        asset.id = jsonObject.getLong("ID");
        asset.name = jsonObject.getString("NAME");
        asset.assetTypeID = jsonObject.getLong("ASSET_TYPE_ID");
        asset.assetTypeName = jsonObject.getString("ASSET_TYPE_NAME");
        asset.modifiedDate = DateUtilities.getDeviceFormattedDate(jsonObject.getString("MODIFIED"), true);
        asset.createdDate = DateUtilities.getDeviceFormattedDate(jsonObject.getString("CREATED"), true);
        return asset;
    }

    /**
     * always is true only for 1. from and to are parsed by DateUtilities.parseTimeString, whose
     * ParseException reaches the caller. days is split on commas into a list.
     */
    public static DoNotDisturbSchedule jsonToDomain(JSONObject jsonObject, DoNotDisturbSchedule dst) throws JSONException, ParseException {
        dst.setAlways(jsonObject.getInt("always") == 1);
        dst.setFrom(DateUtilities.parseTimeString(jsonObject.getString("from")));
        dst.setTo(DateUtilities.parseTimeString(jsonObject.getString("to")));
        dst.setDaysOfWeek(Utilities.createArrayList(jsonObject.getString("days"), ","));
        return dst;
    }

    /**
     * token, from, to and days are written only when set. always and timezone are always written.
     * The times are converted to strings in the current time zone, and days are joined with
     * commas.
     */
    public static JSONObject domainToJson(DoNotDisturbSchedule src) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (src.getToken() != null) {
            jsonObject.put("token", src.getToken()); 
        }
        jsonObject.put("always", src.isAlways());
        if (src.getFrom() != null) {
            jsonObject.put("from", DateUtilities.getTimeStringInCurrentTimeZone(src.getFrom()));
        }
        if (src.getTo() != null) {
            jsonObject.put("to", DateUtilities.getTimeStringInCurrentTimeZone(src.getTo()));
        }
        if (src.getDaysOfWeek() != null) {
            jsonObject.put("days", Utilities.createCharacterDelimitedStringFromList(src.getDaysOfWeek(), ","));
        }
        jsonObject.put("timezone", src.getTimezone()); 
        return jsonObject;
    }
    
    /**
     * A missing key gives an empty list. Tasks keep their array order, and a bad element throws.
     */
    public static List<ScriptTask> parseScriptTaskList(JSONObject jsonObject, String key) throws JSONException{
    	List<ScriptTask> scriptTasks = new ArrayList<ScriptTask>();
    	if (jsonObject.has(key)){
    		JSONArray tasksJson = jsonObject.getJSONArray(key);
    		for (int i=0; i<tasksJson.length();i++){
    			scriptTasks.add(parseScriptTask(tasksJson.getJSONObject(i)));
    		}
    	}
    	return scriptTasks;
    }
    /**
     * ordinalId, attempts and onFailure are required. Each of the five step keys goes through
     * parseScriptTaskStep, which returns an empty step when its key is missing.
     */
    public static ScriptTask parseScriptTask(JSONObject jsonObject) throws JSONException{
    	ScriptTask result = new ScriptTask();
    	result.id=jsonObject.getLong("ordinalId");
    	result.attempts = jsonObject.getInt("attempts");
    	result.onFailure = jsonObject.getString("onFailure");
    	result.verify= parseScriptTaskStep(jsonObject, "verify");
    	result.onVerifySuccess =parseScriptTaskStep(jsonObject, "onVerifySuccess");
    	result.onVerifyFailure =parseScriptTaskStep(jsonObject, "onVerifyFailure");
    	result.onRemediationSuccess =parseScriptTaskStep(jsonObject, "onRemediationSuccess");
    	result.onRemediationFailure =parseScriptTaskStep(jsonObject, "onRemediationFailure");
    	return result;    	
    }
    
    /**
     * A missing key gives an empty list, and dependencies keep their array order.
     */
    public static List<ScriptDependency> parseScriptDependencyList(JSONObject jsonObject, String key) throws JSONException{
    	List<ScriptDependency> scriptDependencies = new ArrayList<ScriptDependency>();
    	if (jsonObject.has(key)){
    		JSONArray dependenciesJson = jsonObject.getJSONArray(key);
    		for (int i=0; i<dependenciesJson.length();i++){
    			scriptDependencies.add(parseScriptDependency(dependenciesJson.getJSONObject(i)));
    		}
    	}
    	return scriptDependencies;
    }
    /**
     * ordinalId, fileSize and checksum are all required.
     */
    public static ScriptDependency parseScriptDependency(JSONObject jsonObject) throws JSONException{
    	ScriptDependency result = new ScriptDependency();
    	result.id = jsonObject.getLong("ordinalId");
    	result.fileSize = jsonObject.getInt("fileSize");
    	result.checksum = jsonObject.getString("checksum");
    	return result;
    }
    
    /**
     * A step is filled only when the key holds an array with exactly one action. A missing key, an
     * empty array or several actions give an empty ScriptTaskStep. params is replaced with a
     * LinkedHashMap that keeps the order of the JSON keys, and every value is read as a string, so
     * numbers arrive as their text.
     */
    public static ScriptTaskStep parseScriptTaskStep(JSONObject jsonObject, String key) throws JSONException{
    	ScriptTaskStep result = new ScriptTaskStep();
    	if (jsonObject.has(key)){
	    	JSONArray jsonAction = jsonObject.getJSONArray(key);
	    	if (jsonAction!=null && jsonAction.length()==1){
		    	JSONObject jsonActionObject = jsonAction.getJSONObject(0);
		    	result.id = Long.valueOf(jsonActionObject.getInt("id"));
		    	result.params = new LinkedHashMap<String, String>();
		    	if (jsonActionObject.has("params")){
			    	JSONObject jsonActionParams = jsonActionObject.getJSONObject("params");
			    	Iterator<?> it =  jsonActionParams.keys();
			    	while(it.hasNext()) {
			    		 String param = (String) it.next();
			    		 String value = jsonActionParams.getString(param);
			    		 result.params.put(param, value);
			    	}
		    	}
	    	}
    	}
    	return result; 
    }
    
   
   //SCRIPT SUMMARY PARSING   
    
    public static ScriptSummary parseScriptSummary(JSONObject jsonObject) throws JSONException {
		// Any exception stops the filling and returns the object as it stands. So a missing early
		// key, such as notes, leaves later fields such as machines and tasks at their defaults.
		ScriptSummary dst = new ScriptSummary();
      	try {
	        dst.id = jsonObject.getLong("id");
	        dst.name=jsonObject.getString("name");
	        dst.enabled= jsonObject.getBoolean("enabled");
	        dst.status=jsonObject.getString("status");	        
	        dst.type=jsonObject.getString("type");
	        dst.notes=jsonObject.getString("notes");	        
	        dst.description=jsonObject.getString("description");
	        dst.machines= getLongList(jsonObject, "machines");
	        dst.dependencies = parseScriptDependencyList(jsonObject, "dependencies");
	        dst.osTypes=getStringList(jsonObject, "osTypes");
	        dst.schedule=getStringList(jsonObject, "schedule");
	        dst.scheduleType=jsonObject.getString("scheduleType");	  
	        dst.tasks = parseScriptTaskList(jsonObject, "tasks");
	      } catch (Exception e) {
	            //no values is okay here!
      }	
        return dst;
    }
    
    /**
     * start and totalCount come from the caller. A zero total becomes the number of scripts parsed
     * before any failure.
     */
    public static ScriptSummary_Paged parseScriptSummaries(JSONArray jsonObjects, int start, int totalCount) throws JSONException {
    	ScriptSummary_Paged dst = new ScriptSummary_Paged();
    	dst.start=start;
    	dst.totalCount=totalCount;   	
    	try {
	    	  for (int i = 0; i < jsonObjects.length(); i++) {
	              JSONObject item = jsonObjects.getJSONObject(i);
	              ScriptSummary domainItem = parseScriptSummary(item);
	              dst.result.add(domainItem);
	          }
    	} catch (Exception e) {
            //no values is okay here!
    	}
    	if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
    	return dst;
    }
    
  //SCRIPT DETAIL PARSING   
    public static ScriptDetail parseScriptDetail(JSONObject jsonObject) throws JSONException {
    	// Reads the same required fields as parseScriptSummary, then the optional run-as, alert,
    	// script-text and upload settings with their defaults. All of them share one try block, so
    	// a missing required key also skips every optional setting after it.
    	ScriptDetail dst = new ScriptDetail();
      	try {
    		dst.id = jsonObject.getLong("id");
	        dst.name=jsonObject.getString("name");
	        dst.enabled= jsonObject.getBoolean("enabled");
	        dst.status=jsonObject.getString("status");	        
	        dst.type=jsonObject.getString("type");
	        dst.notes=jsonObject.getString("notes");	        
	        dst.description=jsonObject.getString("description");
	        dst.machines= getLongList(jsonObject, "machines");
	        dst.dependencies = parseScriptDependencyList(jsonObject, "dependencies");
	        dst.osTypes=getStringList(jsonObject, "osTypes");
	        dst.schedule=getStringList(jsonObject, "schedule");
	        dst.scheduleType=jsonObject.getString("scheduleType");	  
	        dst.tasks = parseScriptTaskList(jsonObject, "tasks");
	        
	        dst.runAs=getOptionalInt(jsonObject, "runAs",0); 	        
	        dst.runAsUser=getOptionalString(jsonObject, "runAsUser");	
	        dst.runAsPassword=getOptionalString(jsonObject, "runAsPassword");
	        
	        dst.alertEnabled=getOptionalBoolean(jsonObject, "alertEnabled",false);
	        dst.alertDialogTimeout=getOptionalInt(jsonObject, "alertDialogTimeout",0);
	        dst.alertSnoozeDuration=getOptionalInt(jsonObject, "alertSnoozeDuration",0);	        
	        dst.alertDialogOptions=getStringList(jsonObject, "alertDialogOptions");
	        
	        dst.alertDialogTimeoutAction=getOptionalString(jsonObject, "alertDialogTimeoutAction");
	        dst.alertMessage=getOptionalString(jsonObject, "alertMessage");
	        
	        dst.scriptText=getOptionalString(jsonObject, "scriptText");	        
	        dst.fileName=getOptionalString(jsonObject, "fileName");	        
	        dst.timeout=getOptionalInt(jsonObject, "timeout", 0);
	        dst.removeFiles=getOptionalBoolean(jsonObject,"removeFiles",false);
	        
	        dst.uploadFile=getOptionalBoolean(jsonObject,"uploadFile",false);	        
	        dst.uploadFilePath=getOptionalString(jsonObject, "uploadFilePath");	        
	        dst.uploadFileName=getOptionalString(jsonObject, "uploadFileName");	        
	        
        } catch (Exception e) {
              //no values is okay here!
        }	
        return dst;
    }	
    
    
  //SCRIPT STATUS PARSING     
    public static ScriptStatus parseScriptStatus(JSONObject jsonObject) throws JSONException {
        ScriptStatus dst = new ScriptStatus();
        // The same scriptId key is stored twice, as the boxed id and as the int scriptId. Each
        // status list is empty when its key is missing.
        dst.id=Long.valueOf(jsonObject.getInt("scriptId"));    
        dst.scriptId=jsonObject.getInt("scriptId");
        dst.targeted=parseScriptMachineList(jsonObject, "targeted");
        dst.pending=parseScriptMachineList(jsonObject, "pending");
        dst.success=parseScriptMachineList(jsonObject, "success");
        dst.pushFailed=parseScriptMachineList(jsonObject, "pushFailed");
        dst.failed=parseScriptMachineList(jsonObject, "failed");
        return dst;
    }
    
    /**
     * start and totalCount come from the caller. A zero total becomes the number of machines
     * parsed before any failure.
     */
    public static ScriptMachine_Paged parseScriptMachines(JSONArray jsonObjects, int start, int totalCount) throws JSONException {
    	ScriptMachine_Paged dst = new ScriptMachine_Paged();
    	dst.start=start;
    	dst.totalCount=totalCount;   	
    	try {
	    	  for (int i = 0; i < jsonObjects.length(); i++) {
	              JSONObject item = jsonObjects.getJSONObject(i);
	              ScriptMachine domainItem = parseScriptMachine(item);
	              dst.result.add(domainItem);
	          }
    	} catch (Exception e) {
            //no values is okay here!
    	}
    	if (dst.totalCount == 0) {
            dst.totalCount = dst.result.size();
        }
    	return dst;
    }
    
    /**
     * A missing key gives an empty list, and entries keep their array order.
     */
    public static List<ScriptMachine> parseScriptMachineList(JSONObject jsonObject, String key) throws JSONException{
    	List<ScriptMachine> scriptMachines = new ArrayList<ScriptMachine>();
    	if (jsonObject.has(key)){
    		JSONArray machinesJson = jsonObject.getJSONArray(key);
    		for (int i=0; i<machinesJson.length();i++){
    			scriptMachines.add(parseScriptMachine(machinesJson.getJSONObject(i)));
    		}
    	}
    	return scriptMachines;
    }
    
    public static ScriptMachine parseScriptMachine(JSONObject jsonObject) throws JSONException {
        ScriptMachine dst = new ScriptMachine();
        //assume this can be null.
        dst.name="";
        
        // kbotLogId and id both come from scriptId. status defaults to 0 through optInt, while
        // requestTime, requestStatus and ip are required.
        dst.kbotLogId=jsonObject.getInt("scriptId");
        dst.id=Long.valueOf(dst.kbotLogId);
        dst.requestTime=jsonObject.getString("requestTime");
        dst.requestStatus=jsonObject.getString("requestStatus");
        dst.status=jsonObject.optInt("status");
        dst.ip=jsonObject.getString("ip");
        
        return dst;
    }
    
    /**
     * A missing key gives an empty list. A present key that does not hold an array throws
     * JSONException.
     */
    public static List<String> getStringList(JSONObject jsonObject, String key) throws JSONException{
    	List<String> list = new ArrayList<String>();
    	if (jsonObject.has(key)){
    		JSONArray dsta = jsonObject.getJSONArray(key);
    		for (int i=0; i<dsta.length();i++){
    			list.add(dsta.getString(i));
    		}
    	}
    	return list;
    }
    
    public static String getOptionalString(JSONObject jsonObject, String key) throws JSONException{
    	// Returns null when the key is missing or JSON null, and otherwise the getString value.
    	return	jsonObject.isNull(key)?null:jsonObject.getString(key);
    }
    
    /**
     * A missing key gives an empty list. Each element is converted by getLong and throws if it
     * cannot be converted.
     */
    public static List<Long> getLongList(JSONObject jsonObject, String key) throws JSONException{
    	List<Long> list = new ArrayList<Long>();
    	if (jsonObject.has(key)){
    		JSONArray dsta = jsonObject.getJSONArray(key);
    		for (int i=0; i<dsta.length();i++){
    			list.add(dsta.getLong(i));
    		}
    	}
    	return list;
    }
    
    public static long getOptionalLong(JSONObject jsonObject, String key, long defaultValue) throws JSONException{
    	// The default is used only when the key is missing. A present value goes through getLong,
    	// which turns numeric text such as "5" into 5 and throws JSONException for anything it
    	// cannot convert, JSON null included.
    	return jsonObject.has(key) && jsonObject.get(key) != null ? jsonObject.getLong(key) : defaultValue;
    }
    
    public static int getOptionalInt(JSONObject jsonObject, String key, int defaultValue) throws JSONException{
    	// The default is used only when the key is missing. A present value goes through getInt,
    	// which turns numeric text such as "5" into 5 and throws JSONException for anything it
    	// cannot convert, JSON null included.
    	return jsonObject.has(key) && jsonObject.get(key) != null ? jsonObject.getInt(key) : defaultValue;
    }
    
    public static boolean getOptionalBoolean(JSONObject jsonObject, String key, boolean defaultValue) throws JSONException{
    	// The default is used only when the key is missing. A present value goes through
    	// getBoolean, which accepts true, false and their text forms, and throws JSONException for
    	// anything else.
    	return jsonObject.has(key) && jsonObject.get(key) != null ? jsonObject.getBoolean(key) : defaultValue;
    }
}
