package com.ellaza.ads.base.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ellaza.ads.network.RequestContext;
import com.ellaza.ads.network.RequestTag;
import com.ellaza.ads.base.http.error.AuthFailureError;
import com.ellaza.ads.base.http.error.VolleyError;
import com.ellaza.ads.service.policy.data.ResponseResult;

import java.util.Collections;
import java.util.Map;

/**
 * Base class for all network requests.
 *
 * @param <T> The type of parsed response this request expects.
 */
@SuppressWarnings("unused")
public abstract class Request<T> implements Comparable {

  /**
   * Null when logging is disabled. Every use is guarded by the same ENABLED flag.
   */
  final HttpLog.RequestLog requestLog = HttpLog.RequestLog.ENABLED ? new HttpLog.RequestLog() : null;

  private final Object lock = new Object();

  private final int method; // 请求方法
  private final String url; // 请求的URL地址
  private final int cacheKeyHash; // URL主机名的HashCode
  private RequestTag tag;  // 请求标签
  private Integer sequence; // 请求序号

  private boolean shouldCache = true;  // 是否需要缓存
  private boolean canceled = false; // 是否取消了请求
  private boolean responseDelivered = false; // 请求结果是否已经送达

  private RetryPolicy retryPolicy; // 重试策略
  private ErrorListener errorListener; // 错误监听器
  private RequestFinishedListener finishedListener; // 完成事件监听器
  private RequestQueue requestQueue; // 请求队列

  /**
   * Creates a new request with the given method.
   *
   * @param method        the request method to use
   * @param url           URL to fetch the string at
   * @param errorListener Error listener, or null to ignore errors
   */
  public Request(int method, String url, ErrorListener errorListener) {
    this.method = method;
    this.url = url;
    this.errorListener = errorListener;
    // getTimeoutMs calls straight into this policy, so it must stay non-null, including after
    // setRetryPolicy.
    this.retryPolicy = new DefaultRetryPolicy();
    this.cacheKeyHash = getHostHashCode(url);
  }

  private int getHostHashCode(String url) {
    int res = 0;
    if (!TextUtils.isEmpty(url)) {
      Uri uri = Uri.parse(url);
      if (uri != null) {
        String host = uri.getHost();
        if (host != null) {
          res = host.hashCode();
        }
      }
    }
    return res;
  }

  public final int getMethod() {
    return method;
  }

  public final int getCacheKeyHash() {
    return cacheKeyHash;
  }

  public final Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
    this.retryPolicy = retryPolicy;
    return this;
  }

  /**
   * Adds an event to this request's event log; for debugging.
   */
  public final void addMarker(String tag) {
    if (HttpLog.RequestLog.ENABLED) {
      requestLog.add(tag, Thread.currentThread().getId());
    }
  }

  /**
   * Tells the request queue that this request is done and closes the event log.
   */
  final void finish(final String tag) {
    // The queue is told first, so the request leaves it even when logging is off.
    if (requestQueue != null) {
      requestQueue.finish(this);
    }
    if (HttpLog.RequestLog.ENABLED) {
      // Captured before posting, so the log records the finishing thread rather than the main
      // thread. A thread with no Looper also takes the posting path.
      final long threadId = Thread.currentThread().getId();
      if (Looper.myLooper() != Looper.getMainLooper()) {
        // Write the log on the main thread
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            requestLog.add(tag, threadId);
            requestLog.finish(Request.this.toString());
          }
        });
        return;
      }

      requestLog.add(tag, threadId);
      requestLog.finish(toString());
    }
  }

  /**
   * Notify RequestQueue that the request is finished
   */
  final void notifyRequestQueueFinished() {
    if (requestQueue != null) {
      requestQueue.notifyFinished();
    }
  }

  public final Request<?> setRequestQueue(RequestQueue requestQueue) {
    this.requestQueue = requestQueue;
    return this;
  }

  public final Request<?> setSequence(int i) {
    sequence = i;
    return this;
  }

  public final String getUrl() {
    return url;
  }

  /**
   * Returns a cache key for this request: the URL, prefixed with the method unless it is 0 or -1.
   */
  public final String getCacheKey() {
    String url = this.url;
    if (method != 0 && method != -1) {
      return Integer.toString(method) + '-' + url;
    }
    return url;
  }

  public final Request<?> setTag(RequestTag tag) {
    this.tag = tag;
    return this;
  }

  public final RequestTag getTag() {
    return tag;
  }

  /**
   * Mark this request as canceled and drop its error listener.
   */
  public void cancel() {
    // Dropping the listener under the lock means any deliverError after cancel finds null and
    // reports nothing.
    synchronized (lock) {
      canceled = true;
      errorListener = null;
    }
  }

  /**
   * Returns true if this request has been canceled.
   */
  public final boolean isCanceled() {
    synchronized (lock) {
      return canceled;
    }
  }

  /**
   * Returns a list of extra HTTP headers to go along with this request. Can
   * throw {@link AuthFailureError} as authentication may be required to
   * provide these values.
   */
  public Map<String, String> getHeaders() throws AuthFailureError {
    return Collections.emptyMap();
  }

  /**
   * Returns the raw POST or PUT body to be sent; null by default.
   *
   * @throws AuthFailureError in the event of auth failure
   */
  @Deprecated
  public byte[] getBody() throws AuthFailureError {
    return null;
  }

  /**
   * Returns the content type of the POST or PUT body.
   */
  public String getBodyContentType() {
    return "application/x-www-form-urlencoded; charset=UTF-8";
  }

  /**
   * Returns a body for POST or PUT requests; null by default.
   *
   * @throws AuthFailureError in the event of auth failure
   */
  public byte[] getPostBody() throws AuthFailureError {
    return null;
  }

  /**
   * Whether or not responses to this request should be cached.
   */
  public final boolean shouldCacheResponse() {
    return shouldCache;
  }

  /**
   * Priority values.  Requests will be processed from higher priorities to
   * lower priorities, in FIFO order.
   */
  public enum Priority {
    LOW,
    NORMAL,
    HIGH,
    IMMEDIATE
  }

  /**
   * Returns the {@link Priority} of this request; {@link Priority#NORMAL} by default.
   */
  public Priority getPriority() {
    return Priority.NORMAL;
  }

  /**
   * Returns the current timeout of the retry policy.
   */
  public final int getTimeoutMs() {
    return retryPolicy.getCurrentTimeout();
  }

  /**
   * Returns the retry policy that should be used  for this request.
   */
  public final RetryPolicy getRetryPolicy() {
    return retryPolicy;
  }

  /**
   * Mark this request as having a response delivered on it.
   */
  public final void markDelivered() {
    synchronized (lock) {
      responseDelivered = true;
    }
  }

  /**
   * Returns true if this request has had a response delivered for it.
   */
  public final boolean hasHadResponseDelivered() {
    synchronized (lock) {
      return responseDelivered;
    }
  }

  /**
   * Subclasses must implement this to parse the raw network response
   * and return an appropriate response type.
   */
  protected abstract ResponseResult<T> parseNetworkResponse(RequestContext requestContext);

  /**
   * Subclasses can override this method to parse 'networkError' and return a more specific error.
   *
   * <p>The default implementation just returns the passed 'networkError'.</p>
   *
   * @param volleyError the error retrieved from the network
   * @return an NetworkError augmented with additional information
   */
  protected static VolleyError parseNetworkError(VolleyError volleyError) {
    return volleyError;
  }

  /**
   * Subclasses must implement this to perform delivery of the parsed
   * response to their listeners.
   *
   * @param response The parsed response returned by
   *                 {@link #parseNetworkResponse(RequestContext)}
   */
  protected abstract void deliverResponse(T response);

  /**
   * Delivers error message to the ErrorListener that the Request was
   * initialized with.
   *
   * @param error Error details
   */
  public final void deliverError(VolleyError error) {
    // The listener is read under the lock but invoked outside it, so listener code never runs
    // while holding the lock.
    ErrorListener listener;
    synchronized (lock) {
      listener = errorListener;
    }
    if (listener != null) {
      listener.onErrorResponse(error);
    }
  }

  final void setRequestFinishedListener(RequestFinishedListener listener) {
    synchronized (lock) {
      finishedListener = listener;
    }
  }

  final void notifyResponseReceived(ResponseResult<?> response) {
    RequestFinishedListener listener;
    // Same pattern as deliverError: read under the lock, call outside it.
    synchronized (lock) {
      listener = finishedListener;
    }
    if (listener != null) {
      listener.onResponseDelivered(this, response);
    }
  }

  final void notifyResponseNotUsable() {
    RequestFinishedListener listener;
    synchronized (lock) {
      listener = finishedListener;
    }
    if (listener != null) {
      listener.onRequestFinished(this);
    }
  }

  /**
   * Our comparator sorts from high to low priority, and secondarily by
   * sequence number to provide FIFO ordering.
   */
  @Override
  public int compareTo(Object another) {
    // This throws ClassCastException for non-Request arguments. On equal priority both sequences
    // are unboxed, so setSequence must have been called on each first.
    Request<?> other = (Request<?>) another;
    Priority left = this.getPriority();
    Priority right = ((Request<?>) other).getPriority();
    // High-priority requests are "lesser" so they are sorted to the front.
    // Equal priorities are sorted by sequence number to provide FIFO ordering.
    return left == right ?
        this.sequence - other.sequence :
        right.ordinal() - left.ordinal();
  }

  @Override
  public String toString() {
    // The host hash is shown in hex, so a hash of 255 prints "0xff".
    String trafficStatsTag = "0x" + Integer.toHexString(cacheKeyHash);
    return (isCanceled() ? "[X] " : "[ ] ")
        + url + " "
        + trafficStatsTag + " "
        + getPriority() + " "
        + sequence;
  }

  interface RequestFinishedListener {

    void onRequestFinished(Request<?> request);

    void onResponseDelivered(Request<?> request, ResponseResult<?> response);

  }
}
