/*
 * Capacitor plugin with two JavaScript-callable methods. initializeAFSDK checks for packageName
 * and devKey and starts the SDK through a new AppsFlyerHelper. methodCalled checks for methodName
 * and values and logs an event through another new helper. The helper calls back into the two
 * emitter methods, which push deep-link and referrer data to JavaScript listeners under event
 * names from AppConstants. Each call is resolved on success or rejected with the exception's
 * localized message.
 */
package com.app.android.appsFlyer;

import static com.app.android.utils.AppConstants.URL_APPSFLYER_CONVERSION_METHOD_LISTENER;
import static com.app.android.utils.AppConstants.URL_APPSFLYER_METHOD_LISTENER;

import android.os.Bundle;
import android.util.Log;

import com.app.android.utils.exceptions.CustomDataException;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;

@CapacitorPlugin(name = "AppsFlyersPlugin")
public class AppsFlyersPlugin extends Plugin {

  private static final String TAG = "AppsFlyersPlugin";

  /**
   * Replaced on every plugin-method call, so only the latest helper is kept. All helpers share the
   * object returned by AppsFlyerLib.getInstance().
   */
  private AppsFlyerHelper appsFlyerHelper;

  @PluginMethod
  public void initializeAFSDK(PluginCall call) {

    try {
      Bundle configurationArguments = getInitialConfiguration(call);
      appsFlyerHelper = new AppsFlyerHelper(getContext(), configurationArguments, getActivity(), getActivity().getPackageName(), this);
      appsFlyerHelper.initializeAFSDK();
      call.resolve();
    } catch (CustomDataException exception) {
      call.reject(exception.getLocalizedMessage(), null, exception);
    } catch (Exception exception) {
      call.reject(exception.getLocalizedMessage(), null, exception);
    }

  }

  /**
   * Only checks that each key is present, not its type or whether it is empty.
   */
  public Bundle getInitialConfiguration(PluginCall call) throws CustomDataException {
    Bundle bundle = new Bundle();

    if (!call.getData().has("packageName")) {
      throw new CustomDataException("Must provide an clientKey");
    }

    if (!call.getData().has("devKey")) {
      throw new CustomDataException("Must provide an devKey");
    }

    bundle.putString("packageName", call.getString("packageName"));
    bundle.putString("devKey", call.getString("devKey"));

    return bundle;
  }

  @PluginMethod
  public void methodCalled(PluginCall call) {

    try {

      Bundle methodCallArgument = getMethodCallConfiguration(call);

      appsFlyerHelper = new AppsFlyerHelper(getContext(), methodCallArgument, getActivity(), getActivity().getPackageName(), this);

      appsFlyerHelper.callMethodLog();
      call.resolve();
    } catch (CustomDataException exception) {
      call.reject(exception.getLocalizedMessage(), null, exception);
    } catch (JSONException exception) {
      call.reject(exception.getLocalizedMessage(), null, exception);
    } catch (Exception exception) {
      call.reject(exception.getLocalizedMessage(), null, exception);
    }

  }

  public Bundle getMethodCallConfiguration(PluginCall pluginCall) throws CustomDataException {
    Bundle bundle = new Bundle();

    if (!pluginCall.getData().has("methodName")) {
      throw new CustomDataException("Must provide an clientKey");
    }

    if (!pluginCall.getData().has("values")) {
      throw new CustomDataException("Must provide an devKey");
    }

    bundle.putString("methodName", pluginCall.getString("methodName"));
    // The values object is serialized to JSON text here and parsed back in callMethodLog.
    bundle.putString("values", pluginCall.getObject("values").toString());

    return bundle;
  }

  /**
   * Emission waits for Firebase to return the app instance id. If that task fails, no listener is
   * notified. The payload is "deep_link_value" plus "clientID".
   */
  public void sendDeepLinkResultEmitter(Bundle extra) {
    FirebaseAnalytics.getInstance(getContext()).getAppInstanceId().addOnSuccessListener(appInstanceId -> {
      Log.e(TAG, String.format("Emitter AppsFLyer Message DeepLink URL"));
      JSObject retObj = new JSObject();
      retObj.put("deep_link_value", extra.getString("deep_link_value"));
      retObj.put("clientID", appInstanceId.toString());
      notifyListeners(URL_APPSFLYER_METHOD_LISTENER, retObj);
    });
  }

  /**
   * Every bundle entry is turned into a string (or null) in a flat object. A null bundle still
   * notifies listeners with an empty object. For example, a clipboard bundle arrives with its
   * parsed keys plus "raw" and "source".
   */
  public void sendConversionDataEmitter(Bundle extra) {
    Log.e(TAG, String.format("Emitter AppsFLyer Message Conversion Params"));
    JSObject retObj = new JSObject();
    if (extra != null) {
      for (String key : extra.keySet()){
        Object value = extra.get(key);
        retObj.put(key, value != null ? value.toString() : null);
      }
    }
    Log.d(TAG, "Conversion JSON: " + retObj.toString());
    notifyListeners(URL_APPSFLYER_CONVERSION_METHOD_LISTENER, retObj);
  }

}
