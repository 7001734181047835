/*
 * Empty class with no state; an instance conveys meaning only by its type.
 */
package com.galnelio.primary.eventbusbean;

public class TimeNotification {//计时消息
}
