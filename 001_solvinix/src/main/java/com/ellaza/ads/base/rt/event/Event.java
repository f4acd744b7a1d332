/*
 * Describes an event named by an action string. It can carry up to two weakly held arguments and,
 * through the BaseHelper append methods, key/value pairs. The constructor is private, so instances
 * come only from the obtain factories, which build the nested SchedulableEvent. Equality and
 * hashing use the action alone. release drops both argument references after the superclass
 * release.
 */
package com.ellaza.ads.base.rt.event;

import com.ellaza.ads.base.helper.BaseHelper;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * An event identified by its action, carrying up to two weakly referenced arguments.
 */
@SuppressWarnings("unused")
public abstract class Event extends BaseHelper implements Serializable {

  private static final long serialVersionUID = 1L;

  private String action; // 事件的动作（这个事件是干什么）
  /**
   * Only disableReport changes this, turning it to false.
   */
  private boolean canReport = true; // 该事件是否需要上报
  /**
   * After the referent is garbage collected, getArg1 returns null even though the reference object
   * remains.
   */
  private WeakReference<Object> arg1; // 参数1，弱引用防止内存泄漏
  private WeakReference<Object> arg2;// 参数2，弱引用防止内存泄漏
  /**
   * obtain does not set this, so it stays 0 until setTimestamp is called.
   */
  private long timestamp;                          // 该事件产生的时间戳

  private Event() {
    super();
  }

  public static Event obtain(String action) {
    return obtain(action, null, null);
  }

  public static Event obtain(String action, Object arg1) {
    return obtain(action, arg1, null);
  }

  public static Event obtain(String action, Object arg1, Object arg2) {
    // The private constructor is reachable from the nested subclass, so every obtain result is a
    // SchedulableEvent.
    Event event = new SchedulableEvent();
    event.setAction(action);
    // A null argument leaves the field null instead of wrapping null in a reference.
    if (arg1 != null)
      event.setArg1(arg1);
    if (arg2 != null)
      event.setArg2(arg2);
    return event;
  }

  /**
   * Narrowing the return type to Event keeps chained calls typed as Event.
   */
  @Override
  public Event append(String key, String val) {
    super.append(key, val);
    return this;
  }

  @Override
  public Event append(String key, int val) {
    super.append(key, val);
    return this;
  }

  @Override
  public Event append(String key, boolean val) {
    super.append(key, val);
    return this;
  }

  /**
   * Marks this event as not to be reported.
   *
   * @return this event
   */
  public Event disableReport() {
    this.canReport = false;
    return this;
  }

  @SuppressWarnings("unchecked")
  public <T> T getArg1() {
    // The cast is unchecked; a wrong T surfaces as a ClassCastException where the caller assigns
    // the result.
    return arg1 != null ? (T) arg1.get() : null;
  }

  public void setArg1(Object arg1) {
    this.arg1 = new WeakReference<>(arg1);
  }

  @SuppressWarnings("unchecked")
  public <T> T getArg2() {
    return arg2 != null ? (T) arg2.get() : null;
  }

  public void setArg2(Object arg2) {
    this.arg2 = new WeakReference<>(arg2);
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  @Override
  public boolean equals(Object another) {
    if (!(another instanceof Event))
      return false;
    Event other = (Event) another;
    // Two events with the same action are equal whatever their arguments or timestamps; two null
    // actions also compare equal.
    return this.action == null ? other.getAction() == null : this.action.equals(other.getAction());
  }

  @Override
  public int hashCode() {
    return this.action.hashCode();
  }

  @Override
  public String toString() {
    // Prints the WeakReference object itself rather than its referent.
    return "Event{" + "action='" + action + '\'' + ", arg1=" + arg1 + ", timestamp=" + timestamp + '}';
  }

  @Override
  public boolean release() {
    super.release();
    this.arg1 = null;
    this.arg2 = null;
    return true;
  }

  static final class SchedulableEvent extends Event {
    private static final long serialVersionUID = 1L;
  }

}
