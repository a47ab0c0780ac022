/*
 * Starts the AppsFlyer SDK with deep-link and attribution callbacks, logs named events, and
 * recovers install-referrer parameters, passing every result to AppsFlyersPlugin for delivery to
 * JavaScript listeners. initializeAFSDK registers both listeners, calls init and start, then runs
 * initReferrerInfo. callMethodLog runs on a helper built from a different bundle, one holding
 * "methodName" and "values" instead of "packageName" and "devKey". Referrer handling reads the
 * clipboard first and falls back to the Play Install Referrer service. A "referrer_handled" flag,
 * read and written through SessionManagerUtils, stops either path from emitting again once one has
 * succeeded.
 */
package com.app.android.appsFlyer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.app.android.utils.SessionManagerUtils;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerHelper {

  private static final String TAG = "AppsFlyerHelper";

  private Context context;

  /**
   * Which keys this bundle holds depends on which plugin method built it. Calling the other
   * method's logic on it makes Bundle.getString return null for the keys that are absent.
   */
  private Bundle parameters;

  private Activity activity;

  private AppsFlyerLib appsFlyerLib;

  /**
   * Receives every deep-link and referrer result. It must be set before any SDK or referrer
   * callback fires.
   */
  private AppsFlyersPlugin appsFlyersPlugin;

  private String packageName;

  public AppsFlyerHelper(Context context, Bundle configParams, Activity activity, String packageName, AppsFlyersPlugin appsFlyersPlugin) {
    this.context = context;
    this.parameters = configParams;
    this.appsFlyersPlugin = appsFlyersPlugin;
    this.activity = activity;
    this.packageName = packageName;
    appsFlyerLib = AppsFlyerLib.getInstance();
  }

  /**
   * Both listeners are registered before init and start are called. initReferrerInfo runs
   * afterward whatever the SDK reports.
   */
  public void initializeAFSDK() {
    appsFlyerLib.setDebugLog(true);
    appsFlyerLib.setMinTimeBetweenSessions(0);
    appsFlyerLib.setAppId(parameters.getString("packageName"));
    appsFlyerLib.subscribeForDeepLink(new DeepLinkListener() {
      @Override
      public void onDeepLinking(DeepLinkResult deepLinkResult) {
        // Only the FOUND status goes on to emit. NOT_FOUND and error statuses just log and return,
        // so the plugin hears nothing for them.
        DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
        if (dlStatus == DeepLinkResult.Status.FOUND) {
          Log.d(TAG, "Deep link found");
        } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
          Log.d(TAG, "Deep link not found");
          return;
        } else {
          DeepLinkResult.Error dlError = deepLinkResult.getError();
          Log.d(TAG, "There was an error getting Deep Link data: " + dlError.toString());
          return;
        }
        DeepLink deepLinkObj = deepLinkResult.getDeepLink();
        // If getDeepLink() returned null, toString throws NullPointerException. It is caught here,
        // which turns a null result into an early return before getDeepLinkValue is reached.
        try {
          Log.d(TAG, "The DeepLink data is: " + deepLinkObj.toString());
        } catch (Exception e) {
          Log.d(TAG, "DeepLink data came back null");
          return;
        }
        String deepLinkValue = deepLinkObj.getDeepLinkValue();

        // The emitted bundle carries only "deep_link_value", which may be null. The plugin adds
        // the Firebase instance id before notifying listeners.
        final Bundle extras = new Bundle();
        extras.putString("deep_link_value", deepLinkValue);
        sendBackUrlLink(extras);
      }
    });
    // Of this listener's four callbacks, only onAppOpenAttribution forwards anything, and only
    // when the data contains "deep_link_value". Successful conversion data is just logged.
    AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
      @Override
      public void onConversionDataSuccess(Map<String, Object> conversionData) {
        // Se obtuvieron los datos de conversión
        for (String key : conversionData.keySet()) {
          Log.d(TAG, "Conversion Data: " + key + " = " + conversionData.get(key));
        }
      }

      @Override
      public void onConversionDataFail(String errorMessage) {
        Log.e(TAG, "Error on conversion data: " + errorMessage);
      }
      @Override
      public void onAppOpenAttribution(Map<String, String> attributionData) {
        // Se obtuvieron datos de enlace profundo (Deep Linking)
        for (String key : attributionData.keySet()) {
          Log.d(TAG, "Deep Link Data: " + key + " = " + attributionData.get(key));
        }
        String deepLinkValue = attributionData.get("deep_link_value");
        if (deepLinkValue != null) {
          final Bundle extras = new Bundle();
          extras.putString("deep_link_value", deepLinkValue);
          sendBackUrlLink(extras);
        }
      }

      @Override
      public void onAttributionFailure(String errorMessage) {
        Log.d(TAG, "onAttributionFailure: " + errorMessage);
      }
    };
    appsFlyerLib.init(parameters.getString("devKey"), conversionDataListener, context);
    appsFlyerLib.start(context);
    initReferrerInfo();
  }

  /**
   * Parses the "values" text back into a JSONObject, flattens it to a map, and logs it under
   * methodName. For example, values {"price":9.99,"qty":2} logs price=9.99 and qty=2. A value that
   * is not JSON object text throws JSONException to the plugin.
   */
  public void callMethodLog() throws JSONException {
    JSONObject eventValuesJSON =  new JSONObject(parameters.getString("values"));
    HashMap<String, Object> eventValue = jsonObjectToHashMap(eventValuesJSON);
    appsFlyerLib.logEvent(context, parameters.getString("methodName"), eventValue);
  }

  /**
   * Copies one level deep. Nested objects and arrays stay as JSONObject or JSONArray values, so
   * {"a":1,"b":{"c":2}} gives a→1 and b→a JSONObject. An empty object gives an empty map.
   */
  public HashMap<String, Object> jsonObjectToHashMap(JSONObject jsonObject) throws JSONException {
    HashMap<String, Object> map = new HashMap<>();

    Iterator<String> keys = jsonObject.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = jsonObject.get(key);
      map.put(key, value);
    }

    return map;
  }

  private void sendBackUrlLink(Bundle extras) {
    appsFlyersPlugin.sendDeepLinkResultEmitter(extras);
  }

  private void initReferrerInfo() {
    // Evitar doble manejo
    if (SessionManagerUtils.getBoolean(context, "referrer_handled", false)) {
      return;
    }

    // 1) Intento por clipboard (WEBSITE -> APK) - Prioridad
    boolean handled = false;
    // Both paths fill this bundle. The Play path only runs when the clipboard path put nothing in
    // it, so it starts empty there.
    final Bundle clipExtras = new Bundle();
    try {
      ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      if (cbm != null && cbm.hasPrimaryClip()) {
        ClipData data = cbm.getPrimaryClip();
        if (data != null && data.getItemCount() > 0) {
          CharSequence cs = data.getItemAt(0).coerceToText(context);
          String referrerUrl = cs == null ? null : cs.toString().trim();
          // Clipboard text qualifies only if it is non-blank and contains "=", such as
          // "utm_source=site&ref=42". Text without "=" falls through to the Play referrer path.
          if (referrerUrl != null && !referrerUrl.isEmpty() && referrerUrl.contains("=")) {
            Log.d(TAG, "Referrer Clipboard URL: " + referrerUrl);
            // Putting a fixed https URL and "?" in front lets Uri parse the raw text as a query
            // string. For "utm_source=site&ref=42" this gives utm_source→"site" and ref→"42". A
            // repeated key keeps only its first value.
            Uri parsed = Uri.parse("https://dummy.com/?" + referrerUrl);
            Set<String> keys = parsed.getQueryParameterNames();
            for (String k : keys) {
              String v = parsed.getQueryParameter(k);
              if (v != null) {
                clipExtras.putString(k, v);
              }
            }
            // These are written after the parsed keys, so they overwrite query parameters that
            // have the same names.
            clipExtras.putString("raw", referrerUrl);
            clipExtras.putString("source", "website-apk");
            appsFlyersPlugin.sendConversionDataEmitter(clipExtras);
            handled = true;
            // The flag is set right after emitting. The clipboard is then replaced with empty text
            // so the same string is not read again, and a failure to clear it is ignored.
            SessionManagerUtils.putBoolean(context, "referrer_handled", true);
            try {
              cbm.setPrimaryClip(ClipData.newPlainText("","" ));
            } catch (Exception ignored) {
              // ignore
            }
          }
        }
      }
    } catch (Throwable t) {
      // Any failure while reading leaves handled false, so the Play referrer path still runs.
      Log.w(TAG, "Clipboard read failed", t);
    }

    // 2) Fallback Play Install Referrer
    if (!handled) {
      // The connection starts only after Firebase returns the app instance id, so that id can be
      // attached as clientID. If that lookup fails, nothing is emitted and the flag stays unset.
      final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
      FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnSuccessListener(instanceId -> {
        referrerClient.startConnection(new InstallReferrerStateListener() {
          @Override
          public void onInstallReferrerSetupFinished(int responseCode) {
            try {
              switch (responseCode) {
                // With an OK response, data is emitted and the flag is set even when the referrer
                // URL is null or empty. In that case the emitted bundle is empty.
                case InstallReferrerClient.InstallReferrerResponse.OK:
                  try {
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    String referrerUrl = response != null ? response.getInstallReferrer() : null;
                    Log.d(TAG, "Play Referrer URL: " + referrerUrl);
                    if (referrerUrl != null && !referrerUrl.isEmpty()) {
                      Uri parsed = Uri.parse("https://dummy.com/?" + referrerUrl);
                      Set<String> keys = parsed.getQueryParameterNames();
                      for (String k : keys) {
                        String v = parsed.getQueryParameter(k);
                        if (v != null) {
                          clipExtras.putString(k, v);
                        }
                      }
                      // clientID, raw and source overwrite any query parameters with the same
                      // names.
                      clipExtras.putString("clientID", instanceId);
                      clipExtras.putString("raw", referrerUrl);
                      clipExtras.putString("source", "playstore");
                    }
                    appsFlyersPlugin.sendConversionDataEmitter(clipExtras);
                    SessionManagerUtils.putBoolean(context, "referrer_handled", true);
                  } catch (Exception e) {
                    Log.e(TAG, "Error obteniendo Install Referrer", e);
                  }
                  break;
                // Non-OK codes only log and leave the flag unset, so the next initializeAFSDK call
                // tries again.
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                  Log.w(TAG, "InstallReferrer API no soportada en este dispositivo");
                  break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                  Log.w(TAG, "Servicio de InstallReferrer no disponible");
                  break;
                default:
                  Log.w(TAG, "InstallReferrer respuesta desconocida: " + responseCode);
                  break;
              }
            } finally {
              // Runs for every response code, including when the OK branch threw.
              try {
                referrerClient.endConnection();
              } catch (Exception ignored) {
              }
            }
          }

          @Override
          public void onInstallReferrerServiceDisconnected() {
            // Only logs; no reconnection is attempted here.
            Log.d(TAG, "Servicio de InstallReferrer desconectado. Se puede reintentar.");
          }
        });
      }).addOnFailureListener(e -> {
        Log.w(TAG, "No se pudo obtener Firebase Instance ID para adjuntar a referrer", e);
        try { referrerClient.endConnection(); } catch (Exception ignored) {}
      });
    }
  }

}
