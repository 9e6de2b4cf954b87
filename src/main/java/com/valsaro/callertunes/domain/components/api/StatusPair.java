/*
 * Holds a key with an on/off flag, as sent in status and profile lists, and strips phone numbers
 * down to digits.
 */
package com.valsaro.callertunes.domain.components.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatusPair {
    private String mKey;
    private boolean mOn;
    
    public static StatusPair create (String key, boolean on) {
        StatusPair p = new StatusPair();
        p.setKey(key);
        p.setOn(on);
        return p;
    }
    /**
     * Each run of digits is appended in order and everything else dropped, so "+1 (555) 010-2000"
     * becomes "15550102000". An input with no digits gives an empty string.
     */
    public static String convertToDecimalPhoneNumber (String phoneNumber) {
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(phoneNumber);
        StringBuffer sb = new StringBuffer();
        
        while (m.find()) {
            sb.append(phoneNumber.substring(m.start(), m.end()));
        }
        return sb.toString();
    }
    
    private void setKey (String key) {
        mKey = key;
    }

    private void setOn (boolean on) {
        mOn = on;
    }

    public String getKey () {
        return mKey;
    }

    public boolean isOn () {
        return mOn;
    }
}
