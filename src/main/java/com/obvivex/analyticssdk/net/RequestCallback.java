/*
 * Turns one AsyncRequest's Observable delivery into two callbacks. A Failure goes to onFailure
 * with its code and message, and anything else goes to onSuccess.
 */
package com.obvivex.analyticssdk.net;

import java.util.Observable;
import java.util.Observer;

/** Observer of one AsyncRequest, turning its result into onSuccess or onFailure. */
public abstract class RequestCallback implements Observer {
  private final AsyncRequest request;

  /**
   * Only records the request; the caller must still add this object with addObserver before
   * execute.
   */
  public RequestCallback(AsyncRequest request) {
    this.request = request;
  }

  @Override
  public final void update(Observable observable, Object result) {
    if (observable != request) return;
    // Removing itself before dispatch makes the callback fire at most once per request.
    request.deleteObserver(this);
    if (result instanceof AsyncRequest.Failure) {
      AsyncRequest.Failure failure = (AsyncRequest.Failure) result;
      onFailure(failure.code, failure.message);
    } else {
      onSuccess(result);
    }
  }

  public abstract void onSuccess(Object result);

  public abstract void onFailure(int code, String message);
}
