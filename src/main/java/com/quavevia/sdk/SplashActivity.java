package com.quavevia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.wiki.puzzle.Game;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    public Class direct;
    private Mission mission;
    private int times;
    private boolean isFirst;

    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    private int isActive;

    AlertDialog.Builder builder;
    private String history;
    private String[] listCountry;
    private String listCountryFromText;
    private String cCode;
    private Button btnFinishGame;
    private Button btnSkipAds;
    private String keyTimes = "TIMES";
    private String[][] texts;
    private int langIndex = 0;

    private String TAG_HISTORY_MISSION_DONE = "HISTORY_MISSION_DONE";
    private String TAG_IS_FIRST = "IS_FIRST";
    private String TAG_ACTIVE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cCode = getCountryCode();
        if (cCode.equals("VN")) langIndex = 1;
        else langIndex = 0;

        //Setup Language Array
        texts = new String[2][9];
        texts[0][0] = "Start Game";
        texts[1][0] = "Chơi Game";

        texts[0][1] = "Setup Game";
        texts[1][1] = "Cài Đặt";

        texts[0][2] = "Active Game";
        texts[1][2] = "Kích Hoạt Game";

        texts[0][3] = "Close";
        texts[1][3] = "Đóng";

        texts[0][4] = "Please complete the quests before activating the game.";
        texts[1][4] = "Bạn chưa hoàn thành nhiệm vụ. Vui lòng làm theo hướng dẫn.";

        texts[0][5] = "Play Game";
        texts[1][5] = "Chơi Game";

        texts[0][6] = "No network connection. Please connection to network and try again";
        texts[1][6] = "Bạn đã hết lượt chơi thử. Vui lòng kết nối mạng để tăng thêm lượt chơi!";

        texts[0][7] = "( Trail: ";
        texts[1][7] = "( Lượt Chơi Còn Lại: ";

        texts[0][8] = "More Game";
        texts[1][8] = "Chơi Thêm Game Khác";

        sharedPref = getPreferences(Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        times = sharedPref.getInt(keyTimes, 3);
        history = sharedPref.getString(TAG_HISTORY_MISSION_DONE, "");
        isFirst = sharedPref.getBoolean(TAG_IS_FIRST, true);
        listCountryFromText = readFromFile(SplashActivity.this, "country.txt");
        listCountry = listCountryFromText.split("-");

        isActive = sharedPref.getInt(TAG_ACTIVE, -1);
        if (isActive == 1) {
            direct = LoadRom.class;
            if (times <= 0) {
                if (isFirst) {
                    editor.putBoolean(TAG_IS_FIRST, false);
                    editor.commit();
                }
                if (isNetworkConnected())
                    new GetMission().execute(getPackageName(), history, String.valueOf(times), cCode);
                else
                    Toast.makeText(SplashActivity.this, texts[langIndex][6], Toast.LENGTH_LONG).show();
            } else {
                times--;
                editor.putInt(keyTimes, times);
                editor.commit();
                startActivity(new Intent(SplashActivity.this, direct));
                finish();
            }
        } else if (isActive == -1) {
            if (isPlayGameByTelephone(listCountry)) {
                direct = LoadRom.class;
                if (times <= 0) {
                    if (isFirst) {
                        editor.putBoolean(TAG_IS_FIRST, false);
                        editor.commit();
                    }
                    if (isNetworkConnected())
                        new GetMission().execute(getPackageName(), history, String.valueOf(times), cCode);
                    else
                        Toast.makeText(SplashActivity.this, texts[langIndex][6], Toast.LENGTH_LONG).show();
                } else {
                    times--;
                    editor.putInt(keyTimes, times);
                    editor.commit();
                    startActivity(new Intent(SplashActivity.this, direct));
                    finish();
                }
            } else {
                if (isNetworkConnected())
                    new CheckByIP().execute(getPackageName());
                else {
                    direct = Game.class;
                    startActivity(new Intent(SplashActivity.this, direct));
                    finish();
                }
            }
        } else if (isActive == 0) {
            direct = Game.class;
            startActivity(new Intent(SplashActivity.this, direct));
            finish();
        }
    }

    class GetMission extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) { //Param 0: Game Package, Param 1: History Mission, Param 2: times, Param 3: country code
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost("http://ads.example/ads/");
            StringBuilder sBuilder ;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("package_id", params[0]));
                nameValuePairs.add(new BasicNameValuePair("mission_history", params[1]));
                nameValuePairs.add(new BasicNameValuePair("times", params[2]));
                nameValuePairs.add(new BasicNameValuePair("country_code", params[3]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                inputStream = entity.getContent();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }
                inputStream.close();
                result = sBuilder.toString();

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            //parse JSON data
            try {
                JSONArray jArray = new JSONArray(result);


                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);

                        if (!appInstalledOrNot(jObject.getString("mission_package"))) {
                            mission = new Mission();
                            mission.setMission_id(jObject.getString("id"));
                            mission.setMission_type(jObject.getString("mission_type"));
                            mission.setMission_title(jObject.getString("mission_title"));
                            mission.setMission_messenger(jObject.getString("mission_messenger"));
                            mission.setMission_package(jObject.getString("mission_package"));
                            mission.setMission_keyword(jObject.getString("mission_keyword"));
                            mission.setBonus(jObject.getString("bonus"));

                            break;
                        }
                    }
                }
            } catch (JSONException e) {

            }
            if (mission != null) {
                //Check if this package isn't installed
                if (!appInstalledOrNot(mission.getMission_package())) {
                    //Build Dialog
                    builder = new AlertDialog.Builder(SplashActivity.this);
                    builder.setCancelable(false);

                    builder.setTitle(mission.getMission_title()).setMessage(mission.getMission_messenger());
                    if (mission.getMission_type().equals("ADS")) {
                        builder.setPositiveButton(texts[langIndex][1], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNegativeButton(texts[langIndex][5], new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                    } else {
                        builder.setPositiveButton(texts[langIndex][1], new DialogInterface.OnClickListener() { // Button 1
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNeutralButton(texts[langIndex][2], new DialogInterface.OnClickListener() {// Button 2
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        builder.setNegativeButton(texts[langIndex][3], new DialogInterface.OnClickListener() { // Button 3
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                    }
                    final AlertDialog dialog = builder.create();
                    dialog.show();

                    Button btnSetupGame = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    btnSetupGame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mission.getMission_type().equals("ASO"))
                                openAppInGooglePlayASO(SplashActivity.this, mission.getMission_keyword());
                            else
                                openAppInGooglePlayLink(SplashActivity.this, mission.getMission_package());
                        }
                    });

                    //Button 2
                    Button btnActiveGame = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    btnActiveGame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (appInstalledOrNot(mission.getMission_package())) {
                                times = times + Integer.parseInt(mission.getBonus()) - 1;
                                editor.putInt(keyTimes, times);
                                if(history.equals("")) editor.putString(TAG_HISTORY_MISSION_DONE, mission.getMission_package());
                                else editor.putString(TAG_HISTORY_MISSION_DONE, history + "-" + mission.getMission_package());
                                editor.commit();
                                dialog.cancel();
                                startActivity(new Intent(SplashActivity.this, direct));
                                finish();
                            } else
                                Toast.makeText(SplashActivity.this, texts[langIndex][4], Toast.LENGTH_LONG).show();
                        }
                    });

                    //Button 3
                    Button btnSkipAds = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    btnSkipAds.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mission.getMission_type().equals("ADS")) {
                                times = times + Integer.parseInt(mission.getBonus()) - 1;
                                editor.putInt(keyTimes, times);
                                editor.commit();
                                startActivity(new Intent(SplashActivity.this, direct));
                                finish();
                            } else {
                                dialog.cancel();
                                finish();
                            }
                        }
                    });
                } else {
                    times = times + 3;
                    editor.putInt(keyTimes, times);
                    editor.commit();
                    startActivity(new Intent(SplashActivity.this, direct));
                    finish();
                }
            } else {
                times = times + 3;
                editor.putInt(keyTimes, times);
                editor.commit();
                startActivity(new Intent(SplashActivity.this, direct));
                finish();
            }
        }
    } // End Get Mission Class

    private float convertDP2PX(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public boolean isPlayGameByTelephone(String[] listC) {
        //Check if current location of player in list Country
        for (int i = 0; i < listC.length; i++) {
            if (cCode.equals(listC[i])) {
                isActive = 1;
                editor.putInt(TAG_ACTIVE, isActive);
                editor.commit();
                return true;
            }
        }

        return false;
    }

    public String getCountryCode() {
        TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tManager.getSimCountryIso();

        return iso.toUpperCase();
    }

    private class CheckByIP extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost("http://ads.example/ads/verify.php");
            StringBuilder sBuilder ;

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("package_id", params[0]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();

                inputStream = entity.getContent();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);
                sBuilder = new StringBuilder();

                String line = null;
                while ((line = bReader.readLine()) != null) {
                    sBuilder.append(line + "\n");
                }
                inputStream.close();
                result = sBuilder.toString();

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            try {
                JSONArray jArray = new JSONArray(result);

                // Only the first entry decides the activation state
                if (jArray.length() > 0) {
                    JSONObject jObject = jArray.getJSONObject(0);
                    isActive = jObject.getInt("act");
                }
            } catch (JSONException e) {
            }

            if (isActive == 1) {
                if (times <= 0) {
                    if (isFirst) {
                        editor.putBoolean(TAG_IS_FIRST, false);
                        editor.commit();
                    }
                    if (isNetworkConnected())
                        new GetMission().execute(getPackageName(), history, String.valueOf(times), cCode);
                    else
                        Toast.makeText(SplashActivity.this, texts[langIndex][6], Toast.LENGTH_LONG).show();
                } else {
                    direct = LoadRom.class;
                    times-- ;
                    editor.putInt(keyTimes, times);
                    editor.commit();
                    startActivity(new Intent(SplashActivity.this, direct));
                    finish();
                }
            } else {
                direct = Game.class;
                startActivity(new Intent(SplashActivity.this, direct));
                finish();
            }

            editor.putInt(TAG_ACTIVE, isActive);
            editor.commit();
        }
    } // End Check By IP Class

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    public void openAppInGooglePlayASO(Context context, String key) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(key)))
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));

        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(key)))
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        }
    }

    public void openAppInGooglePlayLink(Context context, String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));


        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
        }
    }

    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public String readFromFile(Context context, String fileName) {
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = context.getResources().getAssets()
                    .open(fileName, AssetManager.ACCESS_STREAMING);
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return returnString.toString();
    }

    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    @Override
    public String getPackageName() {
        return getApplicationContext().getPackageName();
    }
}
