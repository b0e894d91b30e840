/*
 * Stand-in for the GeTui push SDK's pass-through message (com.igexin.sdk.message.GTTransmitMessage).
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String messageId;
    private final String pkgName;
    private final String clientId;
    private final byte[] payload;

    public GTTransmitMessage(String messageId, String pkgName, String clientId, byte[] payload) {
        this.messageId = messageId;
        this.pkgName = pkgName;
        this.clientId = clientId;
        this.payload = payload;
    }

    /** No GeTui app id is registered for this stand-in. */
    public String getAppid() {
        return null;
    }

    public String getTaskId() {
        return messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
