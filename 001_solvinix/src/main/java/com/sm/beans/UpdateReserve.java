/*
 * Holds three plan settings read from the JSON keys main, alt and market, each with an enabled
 * flag, a title and a default-checked flag. The getters never return null: a plan that was not set
 * is created empty on first access, so callers can read its flags without null checks.
 */
package com.sm.beans;

import org.json.JSONObject;

public class UpdateReserve {

    Plan planMain;
    Plan planAlt;
    Plan planMarket;

    public UpdateReserve() {
    }

    /**
     * With a null object no plan is set here, and the lazy getters supply empty ones later. With a
     * non-null object all three plans are built even when a key is absent, because Plan accepts a
     * null object.
     */
    public UpdateReserve(JSONObject jsonObject) {
        if (jsonObject != null) {
            setPlanMain(new Plan(jsonObject.optJSONObject("main")));
            setPlanAlt(new Plan(jsonObject.optJSONObject("alt")));
            setPlanMarket(new Plan(jsonObject.optJSONObject("market")));
        }
    }

    public class Plan {
        boolean enable;
        String title;
        boolean defaultCheck;

        public Plan() {
        }

        /**
         * optBoolean yields false and optString an empty string for missing keys, so
         * {"enable":true} gives an enabled plan with title "" that is not default-checked.
         */
        public Plan(JSONObject jsonObject) {
            if (jsonObject != null) {
                setEnable(jsonObject.optBoolean("enable"));
                setTitle(jsonObject.optString("title"));
                setDefaultCheck(jsonObject.optBoolean("defaultCheck", false));
            }
        }

        /**
         * This constructor leaves defaultCheck false.
         */
        public Plan(boolean enable, String title) {
            this.enable = enable;
            this.title = title;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isDefaultCheck() {
            return defaultCheck;
        }

        public void setDefaultCheck(boolean defaultCheck) {
            this.defaultCheck = defaultCheck;
        }
    }

    /**
     * Creates an empty plan on first access (disabled, null title, unchecked) so the result is
     * never null.
     */
    public Plan getPlanAlt() {
        if (planAlt == null) {
            planAlt = new Plan();
        }
        return planAlt;
    }

    public void setPlanAlt(Plan planAlt) {
        this.planAlt = planAlt;
    }

    public Plan getPlanMarket() {
        if (planMarket == null) {
            planMarket = new Plan();
        }
        return planMarket;
    }

    public void setPlanMarket(Plan planMarket) {
        this.planMarket = planMarket;
    }

    public Plan getPlanMain() {
        if (planMain == null) {
            planMain = new Plan();
        }
        return planMain;
    }

    public void setPlanMain(Plan planMain) {
        this.planMain = planMain;
    }
}
