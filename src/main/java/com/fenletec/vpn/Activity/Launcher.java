/*
 * Splash screen that loops three localized sentences with an animated text view while it fetches a
 * JSON server list in the background. Once every country and server has parsed, the list is stored
 * in the shared static Utils._utilsDataModels. The animation timer is the only thing that checks
 * that field: after a full cycle it sees a non-null list, requests the app status config and stops
 * itself. A "suspend" status opens a dialog pointing to another app's store page; any other status
 * shows an interstitial ad, and only the ad's finish callback opens Main and closes this screen.
 */
package com.fenletec.vpn.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.fenletec.vpn.Extra.DataModel;
import com.fenletec.vpn.Extra.ServerModel;
import com.fenletec.vpn.Extra.Utils;
import com.fenletec.vpn.R;
import com.fenletec.vpn.Service.Ads;
import com.fenletec.vpn.View.HTextView;
import com.fenletec.vpn.View.HTextViewType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends AppCompatActivity  {

    /**
     * Fixed at three entries; _launcherAnimationCounter indexes it and is kept within 0..2
     * whenever animateText is called.
     */
    String[] _launcherSentences = new String[3];
    ArrayList<DataModel> _launcherDataModels;
    Timer _launcherAnimationTimer;
    HTextView _launcherAnimationTextView;
    int _launcherAnimationCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        MobileAds.initialize(Launcher.this);
        _launcherSentences[0] = getString(R.string.launcher_slider_1);
        _launcherSentences[1] = getString(R.string.launcher_slider_2);
        _launcherSentences[2] = getString(R.string.launcher_slider_3);

        _launcherDataModels = new ArrayList<>();
        _launcherAnimationCounter = 0;
        _launcherAnimationTextView = findViewById(R.id.splashText);
        _launcherAnimationTextView.setTypeface(ResourcesCompat.getFont(this, R.font.vpn_font));
        _launcherAnimationTextView.setAnimateType(HTextViewType.SCALE);
        _launcherAnimationTimer = new Timer();
        // Delay 0 and period 1500 ms: sentences 0, 1 and 2 show at 0, 1.5 and 3 s, leaving the
        // counter at 3, so the list check first runs on the tick at 4.5 s and then on every third
        // tick.
        _launcherAnimationTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread, but changeTextAnimation touches views,
                // so each tick is posted to the UI thread.
                Launcher.this.runOnUiThread(() -> changeTextAnimation());
            }
        }, 0, 1500);

        // If the package lookup fails, the trace is only logged and the version label keeps its
        // layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            TextView appVersionText = findViewById(R.id.versionName);
            appVersionText.setText("v " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs alongside the animation; nothing waits on this call, and its result is seen only
        // through the shared static field.
        loadservers("https://vpn.example/servers.json");
    }

    private void loadservers(String url) {
        // Expects an object whose "data" array holds countries with country_name, country_code and
        // a "servers" array; each server needs id, city_name, server_name, server_ip, is_active,
        // ovpn_base and country_name, all read with getString.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // display response
            if(response != null && !response.equals("")){
                try {
                    JSONArray dataArray = response.getJSONArray("data");
                    for (int i=0; i<dataArray.length(); i++) {
                        JSONObject jo = dataArray.getJSONObject(i);
                        DataModel dataModel = new DataModel();
                        dataModel.setExpand(false);
                        String countryName = jo.getString("country_name");
                        String countryCode = jo.getString("country_code");
                        dataModel.setCountryName(countryName);
                        dataModel.setCountryCode(countryCode);
                        ArrayList<ServerModel> serverArraylist = new ArrayList<>();
                        JSONArray serversArray = jo.getJSONArray("servers");
                        for (int s=0; s<serversArray.length(); s++) {
                            ServerModel serverModel = new ServerModel();
                            JSONObject so = serversArray.getJSONObject(s);
                            String id = so.getString("id");
                            String cityName = so.getString("city_name");
                            String serverName = so.getString("server_name");
                            String serverIP = so.getString("server_ip");
                            String isActive = so.getString("is_active");
                            String ovpn_base = so.getString("ovpn_base");
                            String server_countryName = so.getString("country_name");
                            serverModel.setId(id);
                            serverModel.setIsActive(isActive);
                            serverModel.setCityName(cityName);
                            serverModel.setServerName(serverName);
                            serverModel.setServerIP(serverIP);
                            serverModel.setOvpnBase(ovpn_base);
                            serverModel.setCountryName(server_countryName);
                            serverArraylist.add(serverModel);
                        }
                        dataModel.setArrayList(serverArraylist);
                        // Countries added before a later parse failure stay in this list, but the
                        // list is not published in that case.
                        _launcherDataModels.add(dataModel);
                    }
                    // Published only after every country and server has parsed. One missing key
                    // throws a JSONException, which skips this assignment and shows the error
                    // message, so the launcher does not move on.
                    Utils._utilsDataModels = _launcherDataModels;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.launcher_network_error_message), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.launcher_network_error_message), Toast.LENGTH_LONG).show();
            }
        }, error -> {
                    // On a network or HTTP error nothing is published, so the animation keeps
                    // looping on the splash screen.
                    Toast.makeText(this, getString(R.string.launcher_network_error_message), Toast.LENGTH_LONG).show();
                });

        // add it to the RequestQueue
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(jsonObjectRequest);
    }

    /**
     * Called once per timer tick; the status request is only reached when the counter has passed
     * the last sentence.
     */
    public void changeTextAnimation() {
        if(_launcherAnimationCounter >= _launcherSentences.length) {
            // A non-null list is the signal that the server fetch succeeded.
            if(Utils._utilsDataModels != null) {
                // The config URL is Ads.urlconfig plus the package name plus ".php", e.g. ending
                // in "com.fenletec.vpn.php".
                getStatusApp(Ads.urlconfig+getApplicationContext().getPackageName()+".php");
                // Cancelled right after the request starts, so the status request goes out once;
                // the counter reset and the animateText call below still run for this tick.
                _launcherAnimationTimer.cancel();
            }
            _launcherAnimationCounter = 0;
        }
        _launcherAnimationTextView.animateText(_launcherSentences[_launcherAnimationCounter]);
        _launcherAnimationCounter++;
    }

    /**
     * Expects string fields "statusapp" and "appupdate", which are stored in static fields on Ads
     * before they are acted on.
     */
    private void getStatusApp(String url) {
        Log.e("getStatusApp", "getStatusApp: "+url);

        JsonObjectRequest request_json = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            try {
                Ads.statusapp = response.getString("statusapp");
                Ads.appupdate = response.getString("appupdate");
                // Only the exact value "suspend" blocks the app; every other value, including an
                // empty one, takes the ad path.
                if (Ads.statusapp.equals("suspend")){
                    showDialog(Ads.appupdate);
                }else{
                    // Main is started only from onAdsfinish, and finish() takes the launcher off
                    // the back stack so Back does not return to the splash.
                    Ads ads = new Ads(Launcher.this);
                    ads.showinters();
                    ads.setadsListener(new Ads.adsListener() {
                        @Override
                        public void onAdsfinish() {
                            startActivity(new Intent(Launcher.this,Main.class));
                            finish();
                        }
                    });
                }
            } catch (JSONException e) {
                // The timer is already cancelled at this point, so after the toast the text stops
                // changing and no other request is made.
                Log.e("errorparsing",e.getMessage());
                Toast.makeText(this, getString(R.string.launcher_network_error_message), Toast.LENGTH_LONG).show();
            }

        }, volleyError -> {
            Toast.makeText(this, getString(R.string.launcher_network_error_message), Toast.LENGTH_LONG).show();
        });

        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(request_json);
    }
    @Override
    protected void onDestroy() {
        // Stops further UI posts once the activity is gone; calling cancel on a timer that
        // changeTextAnimation has already cancelled has no effect.
        _launcherAnimationTimer.cancel();
        super.onDestroy();
    }

    /**
     * appupdate is used as the id in the store details URL. Confirm turns the dialog into a
     * progress view, then after 3000 ms launches a view intent limited to the store app's package.
     */
    private void showDialog(final String appupdate){
        new SweetAlertDialog(Launcher.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("App Was Discontinue")
                .setContentText("Please Install Our New Music App")
                .setConfirmText("Install")
                .setConfirmClickListener(sDialog -> {
                    sDialog.setTitleText("Install From Playstore")
                            .setContentText("Please Wait, Open Playstore")
                            .setConfirmText("Go")
                            .changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
                    new Handler().postDelayed(() -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+appupdate));
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    }, 3000);
                })
                .show();
    }

}
