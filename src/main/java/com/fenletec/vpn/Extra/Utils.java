package com.fenletec.vpn.Extra;

import java.util.ArrayList;

public class Utils {
    /**
     * The server list that Launcher publishes once it has parsed whole; null until then.
     */
    public static ArrayList<DataModel> _utilsDataModels;
}
