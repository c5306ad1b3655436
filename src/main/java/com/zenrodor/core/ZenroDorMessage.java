package com.zenrodor.core;

/** A push message: the vendor that delivered it, its title, description and payload (JSON text, may be null). */
public class ZenroDorMessage {
    private String vendor;
    private String title;
    private String description;
    private String payload;

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "ZenroDorMessage{vendor='" + vendor + "', title='" + title + "', description='" + description
                + "', payload='" + payload + "'}";
    }
}
