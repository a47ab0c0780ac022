/*
 * Holds the state shared by structured-content elements: a type string, four border flags that
 * start as true, a parent link, and a blocking flag read from the element's JSON. Subclasses build
 * from a bare type or a JSON object and must supply toString.
 */
package com.evdedex.lp_structured_content.data.model.elements;

import com.evdedex.lp_structured_content.data.visitor.Visitable;
import com.evdedex.lp_structured_content.ui.utils.BlockingElementsUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseElement implements Visitable {

    public boolean mAllowBorderLeft,mAllowBorderTop,mAllowBorderRight,mAllowBorderBottom;
    protected final String mType;
    private Boolean blockSCWhenNotLastMsg;

    private BaseElement parentElement;

    public BaseElement(String type) {

        mAllowBorderBottom = true;
        mAllowBorderLeft = true;
        mAllowBorderTop = true;
        mAllowBorderRight = true;
        mType = type;
    }

    public BaseElement(JSONObject elementObject) throws JSONException {
        // getString throws JSONException when "type" is absent, so construction fails before the
        // blocking flag is read.
        this(elementObject.getString("type"));
        blockSCWhenNotLastMsg = BlockingElementsUtils.shouldBeBlocked(elementObject);
    }

    public String getType() {
        return mType;
    }

    /**
     * Arguments run bottom, left, top, right, unlike the field order, so callers must match this
     * order.
     */
    public void setAllowedBorders(boolean allowBorderBottom,boolean allowBorderLeft,boolean allowBorderTop,boolean allowBorderRight) {

        mAllowBorderBottom = allowBorderBottom;
        mAllowBorderLeft = allowBorderLeft;
        mAllowBorderTop = allowBorderTop;
        mAllowBorderRight = allowBorderRight;
    }

    @Override
    abstract public String toString();

    public BaseElement getParentElement() {
        return parentElement;
    }

    public void setParentElement(BaseElement parentElement) {
        this.parentElement = parentElement;
    }

    /**
     * Returns null for elements built with the type-only constructor, because only the JSON
     * constructor sets this flag.
     */
    public Boolean shouldBlockSCWhenNotLastMsg() {
        return blockSCWhenNotLastMsg;
    }
}
