/* Stand-in for the IronSource ads SDK: what the app says of its user, kept as it was set. */
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds each user attribute exactly as last set, with no range or format checks; custom pairs go
 * into an unbounded map.
 */
public class IronSourceSegment {
    public String segmentName;
    public int age;
    public String gender;
    public int level;
    public long userCreationDate;
    public double iapTotal;
    public boolean isPaying;
    public final Map<String, String> customs = new HashMap<>();

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUserCreationDate(long userCreationDate) {
        this.userCreationDate = userCreationDate;
    }

    public void setIAPTotal(double iapTotal) {
        this.iapTotal = iapTotal;
    }

    public void setIsPaying(boolean isPaying) {
        this.isPaying = isPaying;
    }

    public void setCustom(String key, String value) {
        customs.put(key, value);
    }
}
