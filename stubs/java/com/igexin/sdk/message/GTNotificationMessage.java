/*
 * Stand-in for the GeTui push SDK's GTNotificationMessage (com.igexin.sdk.message): the stand-in sends no
 * commands or notifications, so it has no members.
 */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
