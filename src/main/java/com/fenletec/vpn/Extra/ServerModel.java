package com.fenletec.vpn.Extra;

import java.io.Serializable;

/**
 * One VPN server as the server list gives it. Serializable, so it travels in an Intent extra.
 */
public class ServerModel implements Serializable {
    private String id, cityName, serverName, serverIP, isActive, ovpnBase, countryName;
    private int time;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCityName() { return cityName; }
    public void setCityName(String cityName) { this.cityName = cityName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getServerIP() { return serverIP; }
    public void setServerIP(String serverIP) { this.serverIP = serverIP; }
    public void setIsActive(String isActive) { this.isActive = isActive; }
    public String getOvpnBase() { return ovpnBase; }
    public void setOvpnBase(String ovpnBase) { this.ovpnBase = ovpnBase; }
    public String getCountryName() { return countryName; }
    public void setCountryName(String countryName) { this.countryName = countryName; }
    /** Mean TCP ping in ms; 0 while not measured or when the server did not answer. */
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
}
