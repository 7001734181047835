/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.galnelio.primary.eventbusbean;

public class WebViewNotification {
}
