/*
 * The platform's user: uid, real name and ID once verified, and the verify_v3 limits. Filled from
 * the platform login's answer and again from the answer to a real-name submission; null before.
 */
package prj.iyinghun.platform.sdk;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UserInfo {
    /**
     * Volatile so a user set by update is seen by other threads; it is null until the first
     * update.
     */
    private static volatile UserInfo instance;

    private String uid;
    private String real_name;
    @SerializedName("id_card")
    private String idCard;
    @SerializedName("verify_v3")
    private VerifyV3 infoVerify_v3;

    /**
     * Returns null before the first update, so callers check before reading fields.
     */
    public static UserInfo getInstance() {
        return instance;
    }

    /**
     * Replaces the user with the one in a platform answer.
     */
    public static void update(JSONObject answer) {
        // Gson fills uid and real_name by field name and idCard and infoVerify_v3 from id_card and
        // verify_v3; other keys are ignored and missing ones leave fields null. Each call replaces
        // the whole object, so a value missing from a later answer becomes null: after
        // {"uid":"42"} then {"real_name":"A"}, getUid returns null.
        instance = new Gson().fromJson(answer.toString(), UserInfo.class);
    }

    public String getUid() {
        return uid;
    }

    public String getReal_name() {
        return real_name;
    }

    public String getIdCard() {
        return idCard;
    }

    public VerifyV3 getInfoVerify_v3() {
        return infoVerify_v3;
    }

    /**
     * verify_v3 limits; lists are comma-separated, hours decimal, flags "0"/"1".
     */
    public static class VerifyV3 {
        /**
         * Every limit is kept as a string; turning hours, counts or flags into numbers is left to
         * the reader.
         */
        @SerializedName("limit_hour")
        private String limitHour;
        @SerializedName("visitor_tip_flag")
        private String visitorTipFlag;
        @SerializedName("verify_tips")
        private String verifyTips;
        @SerializedName("tip_count")
        private String tipCount;
        @SerializedName("visitor_tip_cnt")
        private String visitorTipCount;
        @SerializedName("child_limit_hour")
        private String childLimitHour;
        @SerializedName("child_flag")
        private String childFlag;
        @SerializedName("child_tips")
        private String childTips;
        @SerializedName("rest_tips")
        private String restTips;
        @SerializedName("curfew_slots")
        private String curfewSlots;
        /**
         * Has no SerializedName, so Gson fills it from the JSON key "visitor".
         */
        private String visitor;

        public String getLimitHour() {
            return limitHour;
        }

        public String getVisitorTipFlag() {
            return visitorTipFlag;
        }

        public String getVerifyTips() {
            return verifyTips;
        }

        public String getTipCount() {
            return tipCount;
        }

        public String getVisitorTipCount() {
            return visitorTipCount;
        }

        public String getChildLimitHour() {
            return childLimitHour;
        }

        public String getChildFlag() {
            return childFlag;
        }

        public String getChildTips() {
            return childTips;
        }

        public String getRestTips() {
            return restTips;
        }

        public String getCurfewSlots() {
            return curfewSlots;
        }

        public String getVisitor() {
            return visitor;
        }
    }
}
