/*
 * Loads a music list and app settings from one JSON document, fetched over HTTP or HTTPS and
 * cached per list type. loadMusicAsync shows a spinner, picks fetchHttpsJson or fetchHttpJson by
 * the URL prefix on a pool thread, then parses the same text twice: parseMusicList for items and
 * parseConfig for settings. Each fetch saves a successful response into the app cache directory
 * and reads it back; on a bad status or any exception it falls back to readJsonFile, which prefers
 * the cached file and else the bundled asset of the same name. The callback then runs on the main
 * thread.
 */
package app.music;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import model.AppConfig;
import model.MusicItem;
import model.StringCipher;

import errors.ConfigException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLoader {
    /**
     * Status strings placed in slot 0 of the fetch results; they are mutable public statics, so
     * any reassignment changes what every later fetch reports.
     */
    public static String statusOk = "200";
    public static String statusError = "000";


	 /**
	  * Shared by every parseConfig call together with key below; parseMusicList builds its own
	  * instance instead.
	  */
	 public  static  StringCipher crypto = new StringCipher();
	 public  static  String key = "CIPHER_KEY_PLACEHOLDER";
	

    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * The result is {status, body}. The cache name is derived from musicListType, so musicListType
     * 3 gives "music3.json", and musicListType 0 or below always maps to "music1.json".
     */
    public static String[] fetchHttpJson(Context inContext, String URL, int musicListType) {

        // Slot 0 holds the status and slot 1 the body. Both start empty, so a 200 response whose
        // stream yields nothing leaves the raw "200" code with an empty body.
        String[] ret_text_wrapper = {"", ""};
        StringBuffer ret = new StringBuffer();
        String ret_text = "";
        String cacheName =  "music"+String.valueOf(musicListType)+".json";
        if(musicListType <=0){cacheName = "music1.json";}

        HttpURLConnection conn = null;
        try {
            URL url = new URL(URL);
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setRequestMethod("GET");
            // Only the connect phase is bounded, at 20 seconds; no read timeout is set, so a
            // stalled body read can block this pool thread.
            conn.setConnectTimeout(20000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "close");
            conn.setDoInput(true);
            conn.setDoOutput(false);

            int resCode = conn.getResponseCode();
            // The raw code is recorded first but is overwritten by statusOk or statusError on
            // every branch except the empty-body case.
            ret_text_wrapper[0] = resCode + "";
            if (resCode == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                // Writing the response to the cache consumes the stream; the body is then taken
                // from the file through readJsonFile. If writing fails, the else branch reads
                // whatever the stream still yields directly.
                if (saveStreamToFile(inContext, cacheName, is)) {
                    ret_text = readJsonFile(inContext, cacheName);
                    ret_text_wrapper[0] = statusOk;
                    ret_text_wrapper[1] = ret_text;
                } else {
                    BufferedReader in = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Line breaks are replaced by '\r', which JSON parsing treats as
                        // whitespace, so the parsed result is unaffected.
                        ret.append(line).append('\r');
                    }
                    in.close();
                    if (!TextUtils.isEmpty(ret)) {
                        ret_text = ret.toString();
                        ret_text_wrapper[0] = statusOk;
                        ret_text_wrapper[1] = ret_text;
                    }

                }
            } else {
                // A non-200 response still returns usable text: the cached copy from an earlier
                // success, or the bundled asset, marked with statusError.
                ret_text_wrapper[0] = statusError;
                ret_text_wrapper[1] = readJsonFile(inContext, cacheName);
            }
        } catch (Exception e) {
            // Covers malformed URLs, timeouts and read errors alike, and falls back to the same
            // cache-or-asset text as a bad status.
            ret_text_wrapper[0] = statusError;
            ret_text_wrapper[1] = readJsonFile(inContext, cacheName);
        } finally {
            // Also closes the response stream.
            if (conn != null) conn.disconnect();
        }
        return ret_text_wrapper;
    }


    /**
     * Same contract as fetchHttpJson plus upd, which must be non-null because comparing it with
     * false unboxes it, outside the try block. With upd false and a cache file present, no request
     * is made at all.
     */
    public static String[] fetchHttpsJson(Context inContext, String URL, int musicListType,Boolean upd) {
        String[] ret_text_wrapper = {"", ""};
        StringBuffer ret = new StringBuffer();
        String ret_text = "";
        String cacheName =  "music"+String.valueOf(musicListType)+".json";
        if(musicListType <=0){cacheName = "music1.json";}

        // Without a forced update, an existing cached file is used instead of the network
        if (upd ==false &&  getFileLastModified(inContext, cacheName) > 0 ) {
            // A cache hit is reported as statusError ("000"), and loadMusicAsync passes that code
            // on to parseConfig as the response code.
            ret_text_wrapper[0] = statusError;
            ret_text_wrapper[1] = readJsonFile(inContext, cacheName);
        }else {
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(URL);
                // The cast only succeeds for an https URL; loadMusicAsync routes by prefix, and a
                // ClassCastException here would end in the catch below and the cache fallback.
                conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                conn.setRequestMethod("GET");
                // Connect timeout here is 10 seconds, half of the plain HTTP path.
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);
                conn.setRequestProperty("Connection", "close");
                conn.setDoInput(true);
                conn.setDoOutput(false);

                int resCode = conn.getResponseCode();
                ret_text_wrapper[0] = resCode + "";
                if (resCode == HttpsURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    if (saveStreamToFile(inContext, cacheName, is)) {
                        ret_text = readJsonFile(inContext, cacheName);
                        ret_text_wrapper[0] = statusOk;
                        ret_text_wrapper[1] = ret_text;
                    } else {
                        BufferedReader in = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = in.readLine()) != null) {
                            ret.append(line).append('\r');
                        }
                        in.close();
                        if (!TextUtils.isEmpty(ret)) {
                            ret_text = ret.toString();
                            ret_text_wrapper[0] = statusOk;
                            ret_text_wrapper[1] = ret_text;
                        }

                    }
                } else {
                    ret_text_wrapper[0] = statusError;
                    ret_text_wrapper[1] = readJsonFile(inContext, cacheName);
                }
            } catch (Exception e) {
                ret_text_wrapper[0] = statusError;
                ret_text_wrapper[1] = readJsonFile(inContext, cacheName);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
        return ret_text_wrapper;
    }



    /**
     * Returns "" when neither a non-empty cache file nor an asset named _jsonName exists, or when
     * reading fails partway; no partial text is returned on error.
     */
    public static String readJsonFile(Context inContext, String _jsonName) {

        // Reads the cached copy if present, otherwise the bundled asset
        String json = "";
        InputStream is;
        try {
            String jsonFile = getCachePath(inContext)+"/"+_jsonName;
            File cacheFile = new File(jsonFile);
            // A zero-length cache file counts as missing, so for musicListType 2 an empty
            // "music2.json" in the cache leads to opening the asset "music2.json" instead.
            if (cacheFile.exists() && cacheFile.length() != 0) {
                is = new FileInputStream(cacheFile);
            } else {
                AssetManager am = inContext.getAssets();
                is = am.open(_jsonName);
            }

            // The reader uses the platform default charset; lines are rejoined with '\r', as in
            // the fetch methods.
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\r');
            }
            in.close();
            json = buffer.toString();

        } catch (FileNotFoundException e) {
            return json;

        } catch (IOException e) {
            return json;
        }
        return json;
    }

    /**
     * Returns the file's modification time in milliseconds, or 0 when the cache file does not
     * exist; fetchHttpsJson treats any positive value as a usable cache.
     */
    public static long getFileLastModified(Context inContext,String fileName) {
        String jsonFile = getCachePath(inContext)+"/"+fileName;
        File cacheFile = new File(jsonFile);
        if(cacheFile.exists()){
            return cacheFile.lastModified();// 最近修改时间
        }
        return 0;
    }


    /**
     * Reads the array under _key into items and copies agent and urlget from the object under
     * _config_key into every item. The two steps are separate try blocks, so a missing or
     * malformed config object only leaves agent and urlget as "" while the list is still parsed.
     */
    public static List<MusicItem> parseMusicList(String _jsonText, String _key, String _config_key) {
        List<MusicItem> items = new ArrayList<MusicItem>();
        JSONArray jmusic;
        JSONObject jsonObject;
        String m_agent ="";
        String m_urlget ="";

        MusicItem item_music;
        try {
            JSONObject jsons =  new JSONObject(_jsonText).optJSONObject(_config_key);
            m_agent = jsons!=null?jsons.optString("agent"):"";
            m_urlget = jsons!=null?jsons.optString("urlget"):"";
        } catch (Exception e) {e.printStackTrace();}

        try {
            // getJSONArray throws when _key is absent or not an array, which ends in the
            // JSONException handler and returns an empty list; the text is then re-parsed from the
            // array's string form.
            _jsonText = new JSONObject(_jsonText).getJSONArray(_key).toString();
            jmusic = new JSONArray(_jsonText);
            // If element i is not an object, the loop stops there and items 0 to i-1 are still
            // returned.
            for (int i = 0; i < jmusic.length(); i++) {
                item_music = new MusicItem();
                jsonObject = jmusic.getJSONObject(i);
                item_music.setId(jsonObject.optString("id"));
                // Url and source url are the plain concatenation of site and source; for example
                // site "s/" and source "a.mp3" give "s/a.mp3". Missing keys contribute "".
                item_music.setUrl(jsonObject.optString("site") + jsonObject.optString("source"));
                item_music.setSourceUrl(jsonObject.optString("site") + jsonObject.optString("source"));
                item_music.setAgent(m_agent);
                item_music.setUrlGet(m_urlget);
                // A missing flag becomes "1".
                item_music.setFlag(jsonObject.optString("flag", "1"));
                item_music.setTitle(jsonObject.optString("title"));
                item_music.setArtist(jsonObject.optString("artist"));
                item_music.setAlbum(jsonObject.optString("album"));
                item_music.setInfo(jsonObject.optString(""));
                item_music.setDuration(jsonObject.optString("duration"));
                item_music.setImage(jsonObject.optString("site") + jsonObject.optString("image"));
                // Relative image paths are resolved against a base URL
                if (!item_music.getImage().contains("http")) {
                    item_music.setImage(new StringCipher().decrypt("cJ/qONffYW3OwtiT2+H1At9U/eS9epv4+Lu6djEMEJc=","CIPHER_KEY_PLACEHOLDER")+item_music.getFolder()+"/"+jsonObject.optString("image"));
                }
                items.add(item_music);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ConfigException e) {
            throw null;
        }
        return items;
    }

    /**
     * ver becomes the response code unchanged, so it carries statusOk, statusError or a raw HTTP
     * code. Every other field is set only when its JSON value is non-blank after trimming, so
     * whitespace-only or missing values keep AppConfig's own defaults.
     */
    public static AppConfig parseConfig(String _jsonText,String ver) {
        AppConfig config = new AppConfig();
        config.setResponseCode(ver);
        try {
            JSONObject jsonObject = new JSONObject(_jsonText);
            // Without a FIREBASE object, or with text that is not JSON, only the response code is
            // set.
            JSONObject jfirebase = jsonObject.optJSONObject("FIREBASE") ;
            if(jfirebase != null ) {
                if (jfirebase.optString("INTERVAL_FIREBASE").trim().length() > 0) {
                    config.setIntervalFirebase(jfirebase.optString("INTERVAL_FIREBASE"));
                }

                if (jfirebase.optString("INTERVAL_BROWSER_MUSIC").trim().length() > 0) {
                    config.setIntervalBrowserMusic(jfirebase.optString("INTERVAL_BROWSER_MUSIC"));
                }

                if (jfirebase.optString("INSTALL_SOURCE").trim().length() > 0) {
                    config.setInstallSource(jfirebase.optString("INSTALL_SOURCE"));
                }
                if (jfirebase.optString("INSTALL_PACKAGE").trim().length() > 0) {
                    config.setInstallPackage(jfirebase.optString("INSTALL_PACKAGE"));
                }

                JSONObject jsetting = jfirebase.optJSONObject("ADSFLAG");
                if (jsetting != null) {
                    if (jsetting.optString("FLAG_BANNER_MUSIC").trim().length() > 0) {
                        config.setFlagBannerMusic(jsetting.optString("FLAG_BANNER_MUSIC"));
                    }
                    if (jsetting.optString("FLAG_INTERSTITIAL_MAIN_EXIT").trim().length() > 0) {
                        config.setFlagInterstitialMainExit(jsetting.optString("FLAG_INTERSTITIAL_MAIN_EXIT"));
                    }
                    if (jsetting.optString("FLAG_INTERSTITIAL_ON_EXIT").trim().length() > 0) {
                        config.setFlagInterstitialOnExit(jsetting.optString("FLAG_INTERSTITIAL_ON_EXIT"));
                    }
                    if (jsetting.optString("FLAG_INTERSTITIAL_MUSIC_SWITCH").trim().length() > 0) {
                        config.setFlagInterstitialMusicSwitch(jsetting.optString("FLAG_INTERSTITIAL_MUSIC_SWITCH"));
                    }
                }

                JSONObject jadmob = jfirebase.optJSONObject("ADMOB");
                if (jadmob != null) {
                    if (jadmob.optString("BANNER_MUSIC_ID").trim().length() > 0) {
                        // Ad unit IDs are stored encrypted in the JSON and decrypted with the
                        // shared crypto and key; the trim check runs on the encrypted text.
                        config.setBannerMusicId(crypto.decrypt(jadmob.optString("BANNER_MUSIC_ID"), key));
                    }
                    if (jadmob.optString("INTERSTITIAL_MAIN_EXIT_ID").trim().length() > 0) {
                        config.setInterstitialMainExitId(crypto.decrypt(jadmob.optString("INTERSTITIAL_MAIN_EXIT_ID"), key));
                    }
                    if (jadmob.optString("INTERSTITIAL_MUSIC_SWITCH_ID").trim().length() > 0) {
                        config.setInterstitialMusicSwitchId(crypto.decrypt(jadmob.optString("INTERSTITIAL_MUSIC_SWITCH_ID"), key));
                    }

                }

                JSONObject jinterval = jfirebase.optJSONObject("INTERVAL");
                if (jinterval != null) {
                    if (jinterval.optString("INTERVAL_MAIN_EXIT").trim().length() > 0) {
                        config.setIntervalMainExit(jinterval.optString("INTERVAL_MAIN_EXIT"));
                    }
                    if (jinterval.optString("INTERVAL_MUSIC_SWITCH").trim().length() > 0) {
                        config.setIntervalMusicSwitch(jinterval.optString("INTERVAL_MUSIC_SWITCH"));
                    }
                }

                JSONObject jIronSource = jfirebase.optJSONObject("IRONSOURCE");
                if (jIronSource != null) {
                    if (jIronSource.optString("APP_KEY").trim().length() > 0) {
                        // Unlike the surrounding fields, the two IronSource names below are set
                        // even when empty, overwriting any default with "".
                        config.setIronAppKey(crypto.decrypt(jIronSource.optString("APP_KEY"), key));
                    }
                    config.setIronInterstitialMainExitName(jIronSource.optString("IRON_INTERSTITIAL_MAIN_EXIT_NAME"));
                    config.setIronInterstitialMusicSwitchName(jIronSource.optString("IRON_INTERSTITIAL_MUSIC_SWITCH_NAME"));
                }
                JSONObject jbreak = jfirebase.optJSONObject("BREAKPOINT");
                if (jbreak != null) {
                    if (jbreak.optString("BREAK_STATUS").trim().length() > 0) {
                        config.setBreakStatus(jbreak.optString("BREAK_STATUS"));
                    }
                    if (jbreak.optString("BREAK_VERSION").trim().length() > 0) {
                        config.setBreakVersion(jbreak.optString("BREAK_VERSION"));
                    }
                    if (jbreak.optString("BREAK_URI").trim().length() > 0) {
                        config.setBreakUri(jbreak.optString("BREAK_URI"));
                    }
                    if (jbreak.optString("BREAK_MESSAGE").trim().length() > 0) {
                        config.setBreakMessage(jbreak.optString("BREAK_MESSAGE"));
                    }
                }
                JSONObject jmoreapp = jfirebase.optJSONObject("MOREAPP");
                if (jmoreapp != null) {
                    if (jmoreapp.optString("URI_MORE_APP").trim().length() > 0) {
                        config.setUriMoreApp(jmoreapp.optString("URI_MORE_APP"));
                    }
                    if (jmoreapp.optString("URI_MORE_HTTP").trim().length() > 0) {
                        config.setUriMoreHttp(jmoreapp.optString("URI_MORE_HTTP"));
                    }
                    if (jmoreapp.optString("URI_RATE_APP").trim().length() > 0) {
                        config.setUriRateApp(jmoreapp.optString("URI_RATE_APP"));
                    }
                    if (jmoreapp.optString("URI_RATE_HTTP").trim().length() > 0) {
                        config.setUriRateHttp(jmoreapp.optString("URI_RATE_HTTP"));
                    }
                    if (jmoreapp.optString("SHOW_MORE_APP_MENU").trim().length() > 0) {
                        config.setShowMoreAppMenu(jmoreapp.optString("SHOW_MORE_APP_MENU"));
                    }
                    if (jmoreapp.optString("SHOW_MORE_APP_BUTTON").trim().length() > 0) {
                        config.setShowMoreAppButton(jmoreapp.optString("SHOW_MORE_APP_BUTTON"));
                    }


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }



    /**
     * Must be called where a ProgressDialog can be built and shown for context, since the dialog
     * is created and shown before the background step. A null callback is allowed and simply
     * receives nothing.
     */
    public static void loadMusicAsync(final Context context,final String url,final int musicListType,final Boolean upd, final MusicLoadCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            // These fields carry results from the pool thread to onPostExecute; AsyncTask makes
            // values written in doInBackground visible there.
            String[] result = {"", ""};
            List<MusicItem> items = new ArrayList<MusicItem>();
            ProgressDialog progressDialog = new ProgressDialog(context);
            AppConfig config = new AppConfig();
            @Override
            protected Void doInBackground(Void... voids) {
                // Only a URL that starts with "https" takes the HTTPS path, whose cast needs one.
                if(url.startsWith("https")){
                    result = MusicLoader.fetchHttpsJson(context, url, musicListType,upd);
                }else{
                    result = MusicLoader.fetchHttpJson(context, url, musicListType);
                }


                // Both parsers get the same body text; the status string, not a version number,
                // becomes the config's response code.
                String _jsonText =result[1];
                String version =result[0];
                items = MusicLoader.parseMusicList(_jsonText,"music","config");
                config = MusicLoader.parseConfig(_jsonText,version);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressDialog.dismiss();
                // Success needs at least one parsed item; config parsed from the same text is
                // discarded when the list is empty.
                if (callback != null && items != null && items.size() >= 1) {
                    callback.onMusicLoaded(items,config);
                } else if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.setMessage("Loading...");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Overwrites the named file in the cache directory with the whole stream in 1024-byte chunks
     * and returns true only if every write completed. The output file is closed here, but
     * inputStream is left open for the caller; a failure midway can leave a partly written file,
     * which readJsonFile would later read because it is non-empty.
     */
    public static boolean saveStreamToFile(Context inContext, String pathName, InputStream inputStream) {

        String jsonFile = getCachePath(inContext)+"/"+pathName;
        File file = new File(jsonFile);
        try (OutputStream outputStream = new FileOutputStream(file)) {
            byte buffer[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
}
