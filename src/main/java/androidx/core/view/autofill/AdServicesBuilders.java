/*
 * Wraps constructors of framework classes so callers get ad selection requests, configs and
 * builders, accessibility touch delegate info, and editor MIME type setup through plain static
 * calls. The methods share no state and need no call order, since each one only forwards its
 * arguments to a single constructor or field.
 */
package androidx.core.view.autofill;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.AdSelectionFromOutcomesConfig;
import android.adservices.adselection.GetAdSelectionDataRequest;
import android.adservices.adselection.PersistAdSelectionResultRequest;
import android.adservices.adselection.ReportEventRequest;
import android.adservices.adselection.ReportImpressionRequest;
import android.graphics.Region;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import java.util.Map;

// Static helpers that construct or set up framework API objects.
public final class AdServicesBuilders {

    /**
     * Has an empty body and neither reads nor changes anything.
     */
    public static void noOp() {}

    /**
     * Builds the request from the selection id alone, unlike the overload below that also takes a
     * config.
     */
    public static ReportImpressionRequest newReportImpressionRequest(long adSelectionId) {
        return new ReportImpressionRequest(adSelectionId);
    }

    /**
     * Returns the builder before build is called, so the caller must fill in fields and build it.
     */
    public static AdSelectionConfig.Builder newAdSelectionConfigBuilder() {
        return new AdSelectionConfig.Builder();
    }

    public static PersistAdSelectionResultRequest.Builder newPersistAdSelectionResultRequestBuilder() {
        return new PersistAdSelectionResultRequest.Builder();
    }

    public static ReportEventRequest.Builder newReportEventRequestBuilder(
            long adSelectionId, String eventKey, String data, int reportingDestinations) {
        // The four arguments are passed through in the same order and are not checked here.
        return new ReportEventRequest.Builder(adSelectionId, eventKey, data, reportingDestinations);
    }

    public static GetAdSelectionDataRequest.Builder newGetAdSelectionDataRequestBuilder() {
        return new GetAdSelectionDataRequest.Builder();
    }

    public static AdSelectionFromOutcomesConfig.Builder newAdSelectionFromOutcomesConfigBuilder() {
        return new AdSelectionFromOutcomesConfig.Builder();
    }

    public static ReportImpressionRequest newReportImpressionRequestWithConfig(
            long adSelectionId, AdSelectionConfig adSelectionConfig ) {
        // Forwards both the id and the config to the two-argument constructor.
        return new ReportImpressionRequest(adSelectionId, adSelectionConfig);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo newTouchDelegateInfo(
            Map<Region, View> regionIdMap) {
        // Passes the region-to-view map straight to the framework constructor.
        return new AccessibilityNodeInfo.TouchDelegateInfo(regionIdMap);
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        // Stores the caller's array reference itself, so later changes to that array are visible
        // through the editor info.
        editorInfo.contentMimeTypes = mimeTypes;
    }
}
