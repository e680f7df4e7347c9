/*
 * A single callback carrying the integer result code of the channel SDK's initialization.
 */
package h5.sgs.platform;

/** Lets the host hear the channel's init result (AnysdkDispatch.mExtCallBack) besides the page. */
public interface ExtCallBack {
    void extInitResult(int code);
}
