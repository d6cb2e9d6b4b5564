/*
 * Main shows the chosen VPN server and the connection state, and connects or disconnects on a tap
 * of its button. The server choice comes in on the launching Intent: a serialized ServerModel
 * extra, or flags asking Main to pick the fastest server itself and to connect at once. Main never
 * switches servers in place; autoConnect() sets the flags on its own intent and calls recreate(),
 * so the new instance reads them in onCreate. A static reference to the latest instance lets other
 * screens reach it, and showState() refreshes the labels after every engine call.
 */
package com.fenletec.vpn.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenletec.vpn.Extra.DataModel;
import com.fenletec.vpn.Extra.FlagImageView;
import com.fenletec.vpn.Extra.ServerModel;
import com.fenletec.vpn.Extra.Utils;
import com.fenletec.vpn.R;

import java.nio.charset.StandardCharsets;

import openvpn.VpnEngine;

public class Main extends AppCompatActivity {

    /**
     * Set in onCreate, so after recreate() it points to the new instance and no longer to the one
     * that asked for it.
     */
    static Main _mainInstance;
    public ServerModel _mainCurrentServer;
    FlagImageView _mainFlagImageView;
    TextView _mainLocation, _mainState;
    Button _mainConnect;

    public static Main getInstance() {
        return _mainInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        _mainInstance = this;
        _mainFlagImageView = findViewById(R.id.flag);
        _mainLocation = findViewById(R.id.location);
        _mainState = findViewById(R.id.state);
        _mainConnect = findViewById(R.id.connect);

        // ServerList and autoConnect() put the choice on this intent, then recreate() this screen.
        Intent intent = getIntent();
        // Null on a plain launch that carries no server extra; the extra's key is ServerModel's
        // canonical class name.
        _mainCurrentServer = (ServerModel) intent.getSerializableExtra(ServerModel.class.getCanonicalName());
        // The fast choice replaces any passed server, and it can still leave null when no server
        // has a profile.
        if (intent.getBooleanExtra("fastConnection", false)) {
            _mainCurrentServer = fastestServer();
        }
        // Only with a server, because connect() decodes the current server's profile.
        if (intent.getBooleanExtra("autoConnection", false) && _mainCurrentServer != null) {
            connect();
        }
        // A tap disconnects when connected; with no server it lets the recreated screen choose
        // one; otherwise it connects to the current server.
        _mainConnect.setOnClickListener(view -> {
            if (VpnEngine.isConnected()) {
                stopVpn();
            } else if (_mainCurrentServer == null) {
                autoConnect();
            } else {
                connect();
            }
        });
        findViewById(R.id.servers).setOnClickListener(view -> startActivity(new Intent(this, ServerList.class)));
        showState();
    }

    /**
     * Stops the VPN connection if one is up.
     */
    public void stopVpn() {
        VpnEngine.stop();
        showState();
    }

    /**
     * The automatic choice: the recreated screen picks the server itself and connects to it.
     */
    public void autoConnect() {
        // Stops any running connection before the screen is rebuilt around a new choice.
        stopVpn();
        // The flags go on the activity's own intent, which recreate() hands to the new instance,
        // so its onCreate takes the fast and auto branches.
        getIntent().putExtra("fastConnection", true);
        getIntent().putExtra("autoConnection", true);
        recreate();
    }

    /**
     * The server with the lowest measured ping time, else the first one with a profile; null when
     * none has one.
     */
    ServerModel fastestServer() {
        // Servers with an empty profile are skipped, and one with time 0 never replaces a chosen
        // one. Example: Berlin 0, Frankfurt 25, Munich 0 and Tokyo 30 without a profile. Berlin is
        // taken first, Frankfurt replaces it because Berlin's time is 0, Munich is skipped and
        // Tokyo is skipped, so the result is Frankfurt.
        ServerModel fastest = null;
        if (Utils._utilsDataModels != null) {
            for (DataModel dataModel : Utils._utilsDataModels) {
                for (ServerModel server : dataModel.getArrayList()) {
                    if (!server.getOvpnBase().equals("") && (fastest == null
                            || server.getTime() > 0 && (fastest.getTime() == 0 || server.getTime() < fastest.getTime()))) {
                        fastest = server;
                    }
                }
            }
        }
        return fastest;
    }

    /**
     * ovpn_base is the server's OpenVPN profile in Base64: the engine gets it decoded.
     */
    void connect() {
        // The engine receives the profile text decoded from Base64 as UTF-8.
        VpnEngine.start(new String(Base64.decode(_mainCurrentServer.getOvpnBase(), Base64.DEFAULT), StandardCharsets.UTF_8));
        showState();
    }

    /**
     * Sets the location, the flag, the state text and the button label from the current server and
     * from whether the engine reports a connection.
     */
    void showState() {
        boolean connected = VpnEngine.isConnected();
        if (_mainCurrentServer == null) {
            _mainLocation.setText(R.string.no_server);
            _mainFlagImageView.setVisibility(View.INVISIBLE);
        } else {
            _mainLocation.setText(_mainCurrentServer.getCountryName() + ", " + _mainCurrentServer.getCityName());
            // The flag code comes from the country whose name equals the server's; if no country
            // matches, the flag keeps the code it had.
            for (DataModel dataModel : Utils._utilsDataModels) {
                if (dataModel.getCountryName().equals(_mainCurrentServer.getCountryName())) {
                    _mainFlagImageView.setCountryCode(dataModel.getCountryCode());
                }
            }
        }
        _mainState.setText(connected ? R.string.connected : R.string.disconnected);
        _mainConnect.setText(connected ? R.string.disconnect : R.string.connect);
    }
}
