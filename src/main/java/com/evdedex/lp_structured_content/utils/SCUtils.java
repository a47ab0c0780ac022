package com.evdedex.lp_structured_content.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.evdedex.lp_structured_content.R;
import com.evdedex.lp_structured_content.data.model.elements.BaseElement;
import com.evdedex.lp_structured_content.data.model.elements.basic.ButtonElement;
import com.evdedex.lp_structured_content.data.model.elements.complex.QuickRepliesElement;
import com.evdedex.lp_structured_content.logger.SCLogHandler;

public class SCUtils {
    public static final String TAG = "UIUtils";
    public static final String SPACE = " ";

    public static void changeCustomTextViewFont(TextView view, Context context, AttributeSet attrs, int[] attributeSetRef, int attributeSetSubRef){
        TypedArray a = getTypedArray(context, attrs, attributeSetRef);
        String fontName;
        try {
            // The string is read before recycle(); the TypedArray must not be used after it is
            // recycled.
            fontName = a.getString(attributeSetSubRef);
        } finally {
            a.recycle();
        }
        // Edit mode is the layout preview, where fonts are not loaded; an empty or null name keeps
        // the default font.
        if(!view.isInEditMode() && !TextUtils.isEmpty(fontName)) {
            try {
                // if the font-name is full name of the fonts file = requires path , otherwise it is just the name
                Typeface newTypeface = fontName.toLowerCase().contains(".") ? Typeface.createFromAsset(context.getAssets(), fontName) : Typeface.create(fontName, view.getTypeface().getStyle());
                // Passing the current style keeps bold or italic set in the layout. If creating
                // the font throws, the view keeps its current typeface.
                view.setTypeface(newTypeface, view.getTypeface().getStyle());
            } catch (Exception e) { }
        }
    }

    private static TypedArray getTypedArray(Context context, AttributeSet attrs, int[] attributeSetRef) {
        // Zero default style attribute and resource, so only values in attrs and the theme are
        // resolved.
        return context.getTheme().obtainStyledAttributes(attrs, attributeSetRef, 0, 0);
    }

    /**
     * Parses the string form of the given object as a float.
     *
     * @return the parsed value, or defaultValue if the object is null or not a number
     */
    public static float tryParse(Object numberAsObject, float defaultValue) {
        if (numberAsObject != null) {
            try {
                return Float.valueOf(numberAsObject.toString());
            } catch (NumberFormatException e) {
                SCLogHandler.INSTANCE.e(TAG, "Exception parsing + numberAsObject: " + e);
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static int dpToPx(float dp) {
        Resources r = Resources.getSystem();
        // Uses the system display metrics, not the app's context. For example, 10dp at density
        // 2.625 gives 26.25, rounded to 26.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return Math.round(px);
    }

    /**
     * Used for Accessibility - the content descriptions of the UI exposed to the user,
     * when it is being spoken/read by accessibility enabler (vocal assistant)
     *
     * @param context Runtime context
     * @param quickRepliesElement the QuickRepliesElement of interest
     * @return A summary of the first Quick Reply element, suitable for Quick Replies Accessibility
     */
    public static String composeQrContentDescription(Context context, QuickRepliesElement quickRepliesElement) {
        String qrVisibleTextCopy = null;
        // The element list must not be empty, or get(0) throws.
        BaseElement firstElement = (BaseElement) quickRepliesElement.getElementList().get(0);
        if (firstElement instanceof ButtonElement) {
            ButtonElement buttonElement = (ButtonElement) firstElement;
            // A non-empty tooltip wins over the title. If the first element is not a button, the
            // text stays null.
            qrVisibleTextCopy = !buttonElement.getTooltip().isEmpty() ? buttonElement.getTooltip(): buttonElement.getTitle();
        }
        return composeQrContentDescription(context, quickRepliesElement.getElementList().size(), qrVisibleTextCopy);
    }

    /**
     * Used for Accessibility - the content descriptions of the UI exposed to the user,
     * when it is being spoken/read by accessibility enabler (vocal assistant)
     *
     * @param context Runtime context
     * @param qrCount Number of quick replies in this particular Quick Replies element
     * @param qrVisibleText The first Quick Replies visible text copy
     * @return A summary of the first Quick Reply element, suitable for Quick Replies Accessibility
     */
    public static String composeQrContentDescription(Context context, int qrCount, String qrVisibleText) {
        String qrHeadline = context.getResources().getString(R.string.lp_accessibility_quick_reply_content_message);
        String qrFirstDesc = context.getResources().getString(R.string.lp_accessibility_quick_reply_first_element, qrVisibleText);
        // qrCount is passed twice: once to pick the plural form, once as the format argument.
        String qrPluralTitle = context.getResources().getQuantityString(R.plurals.lpmessaging_ui_quick_replies_count, qrCount, qrCount);
        // Headline, count, then first reply, separated by single spaces.
        return qrHeadline +
                SPACE + qrPluralTitle +
                SPACE + qrFirstDesc;
    }
}
