/*
 * Serializable holder for an int message type and a string payload, with plain accessors; unset
 * fields stay 0 and null.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import java.io.Serializable;

public class C2DMInfoBean implements Serializable {
    private int messageType;
    private String specificData;
    
    public int getMessageType() {
        return messageType;
    }
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
    public String getSpecificData() {
        return specificData;
    }
    public void setSpecificData(String specificData) {
        this.specificData = specificData;
    }

}
