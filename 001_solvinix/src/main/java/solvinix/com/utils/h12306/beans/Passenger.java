package solvinix.com.utils.h12306.beans;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONObject;

import solvinix.com.pojo.IdentityTypes;
import solvinix.com.pojo.PassengerTypes;

/**
 * One 12306 contact (乘客), read from and written as the JSON the passenger screens build:
 * passenger_name, passenger_type, passenger_type_name, passenger_id_no, passenger_id_type_code,
 * passenger_id_type_name, mobile_no, isSelf (Y/N), the host's check and mobile states, and the
 * student fields (province_code, school_name, ...), which are kept as given.
 */
public class Passenger {
    private JSONObject source;
    private String name;
    private String type;
    private String typeName;
    private String idNo;
    private String idTypeCode;
    private String idTypeName;
    private String mobile;
    private boolean self;
    private String checkStatus;
    private String checkReason;
    private String passenger_mobile_status;
    private String passenger_mobile_valided;

    public Passenger(JSONObject jsonObject) {
        source = jsonObject;
        setName(jsonObject.optString("passenger_name"));
        setType(jsonObject.optString("passenger_type"));
        setTypeName(jsonObject.optString("passenger_type_name"));
        setIdNo(jsonObject.optString("passenger_id_no"));
        setIdTypeCode(jsonObject.optString("passenger_id_type_code"));
        setIdTypeName(jsonObject.optString("passenger_id_type_name"));
        setMobile(jsonObject.optString("mobile_no"));
        setSelf("Y".equals(jsonObject.optString("isSelf")));
        setCheckStatus(jsonObject.optString("check_status"));
        setCheckReason(jsonObject.optString("check_reason"));
        passenger_mobile_status = jsonObject.optString("passenger_mobile_status");
        setPassenger_mobile_valided(jsonObject.optString("passenger_mobile_valided"));
    }

    /**
     * The JSON of this passenger: the fields as now set over the keys it was read with.
     */
    public JSONObject getJsonObject() {
        JSONObject j = new JSONObject();
        try {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                j.put(key, source.opt(key));
            }
            j.put("passenger_name", getName());
            j.put("passenger_type", getType());
            j.put("passenger_type_name", getTypeName());
            j.put("passenger_id_no", getIdNo());
            j.put("passenger_id_type_code", getIdTypeCode());
            j.put("passenger_id_type_name", getIdTypeName());
            j.put("mobile_no", getMobile());
            j.put("isSelf", isSelf() ? "Y" : "N");
            j.put("check_status", getCheckStatus());
            j.put("check_reason", getCheckReason());
        } catch (Exception e) {
        }
        return j;
    }

    /**
     * The passenger type's name (成人票 ...), from the type code when no name was given.
     */
    public String getTypeDescri() {
        if (!TextUtils.isEmpty(getTypeName())) {
            return getTypeName();
        }
        String name = new PassengerTypes().getIdentityName(getType());
        return name == null ? "" : name;
    }

    /**
     * The identity card type's name (二代身份证 ...), from its code when no name was given.
     */
    public String getTypeCodeDescri() {
        if (!TextUtils.isEmpty(getIdTypeName())) {
            return getIdTypeName();
        }
        String name = new IdentityTypes().getIdentityName(getIdTypeCode());
        return name == null ? "" : name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getIdTypeCode() {
        return idTypeCode;
    }

    public void setIdTypeCode(String idTypeCode) {
        this.idTypeCode = idTypeCode;
    }

    public String getIdTypeName() {
        return idTypeName;
    }

    public void setIdTypeName(String idTypeName) {
        this.idTypeName = idTypeName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getCheckReason() {
        return checkReason;
    }

    public void setCheckReason(String checkReason) {
        this.checkReason = checkReason;
    }

    /**
     * "Y" when the host has checked the mobile number, "N" when not; "" when it did not say.
     */
    public String getPassenger_mobile_status() {
        return passenger_mobile_status;
    }

    public String getPassenger_mobile_valided() {
        return passenger_mobile_valided;
    }

    public void setPassenger_mobile_valided(String passenger_mobile_valided) {
        this.passenger_mobile_valided = passenger_mobile_valided;
    }

    public String getS_ProvinceCode() {
        return source.optString("province_code");
    }

    public String getS_SchoolName() {
        return source.optString("school_name");
    }

    public String getS_SchoolSystem() {
        return source.optString("school_system");
    }

    public String getS_SchoolEnterYear() {
        return source.optString("enter_year");
    }

    public String getS_PreferenceFromName() {
        return source.optString("preference_from_station_name");
    }

    public String getS_PreferenceToName() {
        return source.optString("preference_to_station_name");
    }

    public String getS_StudentNo() {
        return source.optString("student_no");
    }

    /**
     * A passenger with no fields yet, set one by one.
     */
    public Passenger() {
        this(new JSONObject());
    }
}
