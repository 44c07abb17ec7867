/*
 * Holds a vehicle-notes update, which parseMessage decodes for VEH_NOTE messages; Gson fills notes
 * and adesavehid by field name, and the accessors rename them.
 */
package com.quarero.supports.web_socket.json_obj;

import com.quarero.supports.web_socket.WebSocketMessageBase;

/**
 * The vehicle notes updated notification from the server.
 */
public class VehicleNotesUpdateNotification extends WebSocketMessageBase
{
    private String notes;
    /**
     * Field name matches the JSON key Gson reads; renaming it changes which key is read.
     */
    private String adesavehid;

    public String getVehicleNotes() { return notes; }
    public void setVehicleNotes(String notes) { this.notes = notes; }

    public String getAdesaVehicleID() { return adesavehid; }
    public void setAdesaVehicleID(String adesavehid) { this.adesavehid = adesavehid; }
}
