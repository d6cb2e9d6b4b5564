/*
 * Shows the server picker screen. It copies the global group list from Utils into a list headed by
 * a null entry, hands that list to the adapter, and starts a TCP ping for every server so
 * latencies fill in as results arrive. A tap comes back through serverCallBack. That either asks
 * Main to auto-connect, or stores the chosen server on Main's intent and recreates Main, and then
 * closes this screen. Leaving by back or by the up button collapses every group first.
 */
package com.fenletec.vpn.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.qiniu.android.netdiag.Output;
import com.qiniu.android.netdiag.TcpPing;
import com.fenletec.vpn.Extra.DataModel;
import com.fenletec.vpn.Extra.ServerModel;
import com.fenletec.vpn.Extra.Utils;
import com.fenletec.vpn.Interface.ServerCallBack;
import com.fenletec.vpn.R;
import com.fenletec.vpn.Service.Ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class ServerList extends AppCompatActivity {

    Toolbar _serverToolbar;
    ArrayList<DataModel> _serverList;
    RecyclerView _serverRecyclerView;

    com.fenletec.vpn.Adapter.ServerList _serverListAdapter;
    AdView _serverAdView;

    /**
     * Maps each country's display name in the device locale to its two-letter ISO code; when two
     * codes share a display name, the later one wins.
     */
    Map<String, String> _serverCountries;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_list);
        _serverCountries = new HashMap<String, String>();
        for (String countryCode : Locale.getISOCountries()) {
            Locale locale = new Locale("", countryCode);
            String name = locale.getDisplayCountry();
            _serverCountries.put(name, countryCode);
        }

        _serverToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(_serverToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title);

        // The first entry stands for the automatic server choice row
        _serverList = new ArrayList<>();
        // Keeps group entries offset by one, so group i of Utils sits at adapter position i+1;
        // onBackPressed skips this null.
        _serverList.add(null);

        _serverRecyclerView = findViewById(R.id.list);
        _serverListAdapter = new com.fenletec.vpn.Adapter.ServerList(this, _serverList, serverCallBack, _serverCountries);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        _serverRecyclerView.setNestedScrollingEnabled(false);
        _serverRecyclerView.setLayoutManager(mLayoutManager);
        _serverRecyclerView.setAdapter(_serverListAdapter);
        // When Utils._utilsDataModels is null, the list keeps only the automatic row.
        if (Utils._utilsDataModels != null) {
            for (int i = 0; i < Utils._utilsDataModels.size(); i++) {
                DataModel dataModel = Utils._utilsDataModels.get(i);
                // Groups always open collapsed, whatever state they were left in.
                dataModel.setExpand(false);
                for (int j = 0; j < Utils._utilsDataModels.get(i).getArrayList().size(); j++) {
                    ServerModel server = Utils._utilsDataModels.get(i).getArrayList().get(j);
                    // Each ping completes asynchronously; its callback stores the average time on
                    // the shared ServerModel and refreshes the whole list through runOnUiThread,
                    // because adapter notifications must happen on the main thread.
                    TcpPing.start(server.getServerIP(), output, tcpPingResult -> {
                        server.setTime(tcpPingResult.avgTime);
                        runOnUiThread(() -> _serverListAdapter.notifyDataSetChanged());
                    });
                }
                _serverListAdapter.add(dataModel);
            }
        }
        new Ads(this).showBannerAds(findViewById(R.id.adView));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    ServerCallBack serverCallBack = (position, serverModel) -> {
        if (serverModel != null) {
            // A server with an empty config string cannot be used, so this screen stays open and
            // shows an error.
            if (serverModel.getOvpnBase().equals("")) {
                Toast.makeText(this, getString(R.string.server_list_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            if (Main.getInstance()._mainCurrentServer != null) {
                // Choosing the server that is already current only closes this screen.
                if (!Main.getInstance()._mainCurrentServer.getId().equals(serverModel.getId())) {
                    Main.getInstance().stopVpn();

                    // The choice travels as extras on Main's existing intent, and recreate()
                    // rebuilds Main with that same intent, with autoConnection set to true.
                    Intent intent = Main.getInstance().getIntent();
                    intent.putExtra(ServerModel.class.getCanonicalName(), serverModel);
                    intent.putExtra("fastConnection", false);
                    intent.putExtra("autoConnection", true);
                    Main.getInstance().recreate();
                }
            } else {
                Main.getInstance().stopVpn();

                Intent intent = Main.getInstance().getIntent();
                intent.putExtra(ServerModel.class.getCanonicalName(), serverModel);
                intent.putExtra("fastConnection", false);
                intent.putExtra("autoConnection", true);
                Main.getInstance().recreate();
            }
        } else {
            // Null comes only from the automatic row at position 0.
            Main.getInstance().autoConnect();
        }
        // Every path except the empty-config case ends here and closes this screen.
        onBackPressed();
    };

    /**
     * Receives the ping's text output and discards it.
     */
    Output output = str -> {

    };

    @Override
    public void onBackPressed() {
        // These DataModel objects are the same ones held in Utils, so resetting them here makes
        // the next visit start collapsed.
        for (int i = 0; i < _serverList.size(); i++) {
            if (_serverList.get(i) != null) {
                _serverList.get(i).setExpand(false);
            }
        }
        super.onBackPressed();
    }
}
