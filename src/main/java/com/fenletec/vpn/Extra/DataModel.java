/*
 * DataModel holds one country of the server list: its name, its code for the flag, its servers and
 * whether its row is open.
 */
package com.fenletec.vpn.Extra;

import java.util.ArrayList;

/**
 * One country of the server list, with its servers (ServerModel items).
 */
public class DataModel {
    private String countryName, countryCode;
    /**
     * Whether the country's row shows its servers; going back from the list clears this for every
     * country.
     */
    private boolean expand;
    /**
     * Starts as an empty list, so a country read before setArrayList has no servers rather than a
     * null list.
     */
    private ArrayList<ServerModel> arrayList = new ArrayList<>();

    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public boolean isExpand() { return expand; }
    public void setExpand(boolean expand) { this.expand = expand; }
    public ArrayList<ServerModel> getArrayList() { return arrayList; }
    public void setArrayList(ArrayList<ServerModel> arrayList) { this.arrayList = arrayList; }
}
