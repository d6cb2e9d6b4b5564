/*
 * Callback for list taps; a null server means the automatic choice.
 */
package com.fenletec.vpn.Interface;

import com.fenletec.vpn.Extra.ServerModel;

public interface ServerCallBack {
    void onServerClick(int position, ServerModel serverModel);
}
