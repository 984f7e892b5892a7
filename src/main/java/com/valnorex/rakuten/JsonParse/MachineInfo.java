/*
 * Holds one machine's identifiers and endpoint strings, with a Gson-based copy and a
 * numeric-number accessor.
 */
package com.valnorex.rakuten.JsonParse;

import com.google.gson.Gson;

public class MachineInfo {
    public String no;
    public String service_code;
    public String controller_ip;
    public String controller_port;
    public String streamer_ip;
    public String streamer_port;
    public String move_type;

    /**
     * Round-trips through JSON, and because every field is a String the copy shares no mutable
     * state.
     */
    public MachineInfo deepCopy() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        MachineInfo ret = gson.fromJson(json, MachineInfo.class);
        return ret;
    }

    public int getDaiNo() {
        // Removes every "dai_" occurrence before parsing, so "dai_012" gives 12. A non-numeric
        // remainder throws NumberFormatException.
        String single_no = no.replace("dai_", "");
        return Integer.parseInt(single_no);
    }
}
