package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The age gate's ticket for a login: status 1 needs the birthday, 2 passed, 3 and 4 wait for a
 * parent or refuse, 10 and 11 are refused for the region.
 */
public class AgeTicketEntity {
    @SerializedName("ticket_id")
    private String ticketId;
    private int status;

    public String getTicketId() {
        return ticketId;
    }

    public int getStatus() {
        return status;
    }
}
