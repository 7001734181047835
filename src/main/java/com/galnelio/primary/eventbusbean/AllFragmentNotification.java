/*
 * Empty class with no state; BaseFragment subscribes to its instances, delivered on the main
 * thread.
 */
package com.galnelio.primary.eventbusbean;

public class AllFragmentNotification {//各个Fragment的监听，如果有消息，都可以用这个Notification。
}
