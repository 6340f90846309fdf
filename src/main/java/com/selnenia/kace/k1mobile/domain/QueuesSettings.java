package com.selnenia.kace.k1mobile.domain;

import android.content.Context;

import com.selnenia.kace.k1mobile.R;

import java.io.Serializable;

/**
 * Settings about the labels for the Queues feature. 
 */
public class QueuesSettings implements Serializable {

    /** Serial version. */
    private static final long serialVersionUID = 1L;

    /* set defaults in constructor */
    /** Label to use for banner label / home screen title. */
    private String serviceDeskTitleLabel;
    /** Label to use in place of one Queue */
    private String queueLabel;
    /** Label to use in place of Multiple Queues */
    private String queuePluralLabel;
    /** Label to use in place of One Ticket */
    private String ticketLabel;
    /** Label to use in place of Multiple Tickets */
    private String ticketPluralLabel;

    /**
     * Constructor sets default labels from the application resources.
     */
    public QueuesSettings(Context context) {
        // Every label starts from a localized resource, so the getters never return null unless a
        // setter stores one.
        this.serviceDeskTitleLabel = context.getString(R.string.service_desk_home_title);
        this.queueLabel = context.getString(R.string.queue);
        this.queuePluralLabel = context.getString(R.string.queues);
        // The single ticket label and the plural ticket label both start from the same resource
        // string.
        this.ticketLabel = context.getString(R.string.tickets_by_status);
        this.ticketPluralLabel = context.getString(R.string.tickets_by_status);
    }

    //////////     Getters and Setters     //////////

    /**
     * Returns the title label of the Queues screen. 
     * 
     * @return title label of the Queues screen
     */
    public String getServiceDeskTitleLabel() {
        return serviceDeskTitleLabel;
    }

    /**
     * Sets the title label of the Queues screen. 
     * 
     * @param serviceDeskTitleLabel Label to use on the main screen.
     */
    public void setServiceDeskTitleLabel(String serviceDeskTitleLabel) {
        this.serviceDeskTitleLabel = serviceDeskTitleLabel;
    }

    /**
     * Returns label for one queue
     * 
     * @return label for one queue
     */
    public String getQueueLabel() {
        return queueLabel;
    }

    /**
     * Sets label to use for one queue
     * 
     * @param queueLabel Label to use 
     */
    public void setQueueLabel(String queueLabel) {
        this.queueLabel = queueLabel;
    }

    /**
     * Returns label for plural queues
     * 
     * @return label for a plural queues
     */
    public String getQueuePluralLabel() {
        return queuePluralLabel;
    }

    /**
     * Sets label to use for plural queues
     * 
     * @param queuePluralLabel Label to use 
     */
    public void setQueuePluralLabel(String queuePluralLabel) {
        this.queuePluralLabel = queuePluralLabel;
    }

    /**
     * Returns label for a single ticket
     * 
     * @return label for one tickets
     */
    public String getTicketLabel() {
        return ticketLabel;
    }

    /**
     * Sets label to use for a single ticket
     * 
     * @param ticketLabel Label for a single ticket
     */
    public void setTicketLabel(String ticketLabel) {
        this.ticketLabel = ticketLabel;
    }

    /**
     * Returns label for plural tickets
     * 
     * @return label for a plural tickets
     */
    public String getTicketPluralLabel() {
        return ticketPluralLabel;
    }

    /**
     * Sets label to use for plural tickets
     * 
     * @param ticketPluralLabel Label for plural tickets
     */
    public void setTicketPluralLabel(String ticketPluralLabel) {
        this.ticketPluralLabel = ticketPluralLabel;
    }
     
}
