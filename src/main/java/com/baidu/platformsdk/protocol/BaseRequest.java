/*
 * Builds and parses the binary packets for one protocol request. Subclasses set the action and
 * encoding type and supply a JSON body. buildRequest wraps that body in a 64-byte header with a
 * checksum, and applyHeaders adds device and request HTTP headers. On the way back, handleResponse
 * Base64-decodes the reply, reads its 32-byte header, checks the checksum, decodes the body and
 * turns ResultCode and ErrorCode into the stored result; handleResult is left for subclasses to
 * fill the typed payload. deliverResult then hands that stored state to onResult, the callback and
 * onComplete, and type 4 needs a session in the shared ProtocolContext in both directions.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ErrorDialogActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.model.DomainConfig;
import com.baidu.platformsdk.ErrorDialogCallback;
import com.baidu.platformsdk.login.AccountSessionHelper;
import com.baidu.platformsdk.login.LoginManager;
import com.baidu.platformsdk.login2.AutoLoginInfo;
import com.baidu.platform.resource.ResourceUtil;
import com.baidu.platformsdk.security.crypto.AesCipher;
import com.baidu.platformsdk.security.crypto.ByteUtils;
import com.baidu.platformsdk.security.crypto.Md5;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.OrientationUtils;
import com.baidu.platformsdk.utils.SdkTypeUtil;
import com.baidu.platformsdk.utils.TraceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the payload type that handleResult fills. One instance holds the state of a single
 * exchange, since handleResponse overwrites the stored code, message and payload.
 */
public class BaseRequest<T> {
    /**
     * The app key from the constructor. getAppKey replaces it with any non-empty value that
     * getKey() returns.
     */
    private String cachedKey;
    private Context context;
    private ProtocolContext protocolContext;
    /**
     * For action, appId and encryptType, -1 means unset and buildHeader leaves the matching header
     * bytes zero. An unset encryptType also makes encodeBody send an empty body.
     */
    private short action = -1;
    private long appId = -1;
    private int encryptType = -1;

    /**
     * Set when handleResponse launches the server-described error dialog. On that path the final
     * result arrives later through the dialog callback.
     */
    protected boolean dialogShown = false;

    /**
     * Integer.MIN_VALUE marks that no result has been set yet; the -5000 dialog path resets the
     * code to it.
     */
    private int resultCode = Integer.MIN_VALUE;
    private String message;
    private T result;

    /**
     * Set through setCallback. The dialog path uses it when it calls deliverResult itself after
     * the user answers.
     */
    private ICallback<T> callback;

    protected BaseRequest(Context context, String appKey, ProtocolContext callContext) {
        this.cachedKey = appKey;
        // Keeps the application context so the request may outlive the caller's activity. That is
        // also why the dialog intent needs FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        this.protocolContext = callContext;

        appId = callContext.getAppId();
    }

    private String getChannelId(Context context) {
        return protocolContext.getChannelId(context);
    }

    /**
     * Values are URL-encoded with Uri.encode, so non-ASCII text such as a device model stays
     * within legal header characters.
     */
    protected static void addHeader(String k, String v, HttpURLConnection conn) {
        conn.addRequestProperty(k, Uri.encode(v));
    }

    /**
     * Decodes the response body by the type read from its byte 0: 0 copies the bytes, 1 gunzips
     * them, and 4 AES-decrypts them with getSessionSecret(). Any other type returns null, which
     * handleResponse reports as a decrypt error.
     */
    private byte[] decodeByType(int encryptType, byte[] src, int start, int length) {
        byte[] decode = null;
        switch (encryptType) {
            case 0:
                decode = new byte[length];
                System.arraycopy(src, start, decode, 0, length);
                break;
            case 1:
                decode = gunzip(src, start, length);
                break;
            case 4:
                decode = decryptWithKey(getSessionSecret(), src, start, length);
                break;
        }
        return decode;
    }

    /**
     * Encodes the UTF-8 body by this request's own encryptType. An unset or unknown type yields an
     * empty array, and type 4 throws IllegalArgumentException when there is no session.
     */
    private byte[] encodeBody(String body) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] ret = null;
        byte[] bodyBytes = body.getBytes("utf-8");
        switch (encryptType) {
            case 0:
                ret = bodyBytes;
                break;
            case 1:
                ret = gzip(body);
                break;
            case 4:
                ret = encryptWithKey(getSessionSecret(), body.getBytes("utf-8"));
                break;
            default:
                ret = new byte[0];
                break;
        }
        return ret;
    }

    /**
     * Any failure while inflating is swallowed and null is returned, so a corrupt gzip body
     * reaches handleResponse as a decrypt error.
     */
    private static byte[] gunzip(byte[] src, int start, int length) {
        byte[] decompressed = null;
        GZIPInputStream gis = null;
        try {
            // The input length only sizes the initial buffer; the output grows as chunks are
            // inflated.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(length);
            int chunkSize = 1024;
            gis = new GZIPInputStream(new ByteArrayInputStream(src, start, length));
            byte[] chunk = new byte[chunkSize];
            int numRead = 0;
            while ((numRead = gis.read(chunk)) != -1) {
                baos.write(chunk, 0, numRead);
            }
            decompressed = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
        } finally {
            if (gis != null) {
                try {
                    gis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return decompressed;
    }

    /**
     * Joins the header and the encoded body and stamps a checksum into the header. A null or empty
     * body sends the 64-byte header alone, with no checksum. Returns null when the checksum window
     * cannot be taken from the digest.
     */
    private byte[] buildPacket(byte[] header, String body) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] packet = null;
        if (TextUtils.isEmpty(body)) {
            packet = header;
        } else {
            byte[] bodyBytes = encodeBody(body);

            // check sum，[38,41]
            Random rand = new Random();
            // The index runs from 0 to 28. An MD5 hex digest has 32 characters, so a
            // four-character window starting at 28 still ends at character 31. Byte 37 tells the
            // receiver where the window starts.
            int randIndex = rand.nextInt(29);
            header[37] = (byte) randIndex;
            String hex = Md5.digestHex(bodyBytes);
            if (hex != null && hex.length() >= randIndex + 4) {
                // Example: index 5 copies hex characters 5 to 8, as four ASCII bytes, into header
                // bytes 38 to 41. The digest covers the encoded body bytes, not the JSON text.
                String sub = hex.substring(randIndex, randIndex + 4);
                byte[] subBytes = sub.getBytes("utf-8");
                System.arraycopy(subBytes, 0, header, 38, 4);

                packet = new byte[header.length + bodyBytes.length];
                System.arraycopy(header, 0, packet, 0, header.length);
                System.arraycopy(bodyBytes, 0, packet, header.length, bodyBytes.length);
            }
        }
        return packet;
    }

    private static byte[] encryptWithKey(byte[] key, byte[] bodyBytes)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // A null key means there is no session. The exception ends buildRequest, which then
        // returns null.
        if (key == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        return AesCipher.encryptWithKey(key, bodyBytes);
    }

    private static byte[] decryptWithKey(byte[] key, byte[] data, int start, int length) {
        // Without a session this throws. decodeBody catches the exception and returns null, which
        // is reported as a decrypt error.
        if (key == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        byte[] destData = new byte[length];
        System.arraycopy(data, start, destData, 0, length);

        byte[] decryptedData = null;
        try {
            // Cipher failures are swallowed into null, which handleResponse reports as a decrypt
            // error.
            decryptedData = AesCipher.decryptWithKey(key, destData);
        } catch (Exception e) {
        }
        return decryptedData;
    }

    /**
     * Adds the device and request headers sent with every call. It is reached through
     * applyHeaders.
     */
    private void addCommonHeaders(HttpURLConnection conn) {
        addHeader("Platform", String.valueOf(2), conn);
        addHeader("SDKVersion", "1.9.0.2", conn);
        addHeader("FWVersion", Build.VERSION.RELEASE, conn);
        addHeader("PhoneType", OrientationUtils.getPhoneType(context), conn);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        addHeader("Resolution", String.valueOf(dm.widthPixels) + "x" + dm.heightPixels, conn);

        addHeader("Network", String.valueOf(isWifiConnected(context) ? 1 : 0), conn);

        boolean isJailbroken = isJailbroken();

        addHeader("Jailbreak", String.valueOf(isJailbroken ? 1 : 0), conn);

        addHeader("ChannelID",
                getChannelId(context), conn);

        // The Debug marker is added only when the configured domain is the debug one.
        if (UrlConfig.domainType == DomainConfig.Domain.DOMAIN_DEBUG)
            addHeader("Debug",
                    String.valueOf(1), conn);

        // Action 0 requests also carry the app id. When a saved auto-login credential has a uid,
        // that uid is sent as well.
        if (getAction() == 0) {
            addHeader("AppId", String.valueOf(appId), conn);

            AutoLoginInfo login = AutoLoginInfo.loadSaved(getContext());
            if (null != login) {
                if (null != login.getCredential() && null != login.getCredential().getUid())
                    addHeader("BaiduOauthID", login.getCredential().getUid(), conn);
            }
        }

        if (SdkSettings.getInstance().isLogEnabled())
            addHeader("Gray", "1", conn);

        int type = SdkTypeUtil.getSdkType(context);
        if (type != -1)
            addHeader("SDKType", String.valueOf(type), conn);

        // Errors while looking up the trace id are logged and skipped, so they never block the
        // request.
        try {
            String traceId = TraceUtil.getTraceId(context);
            addHeader("traceId", traceId, conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns false, so the Jailbreak header is always 0.
     */
    public static boolean isJailbroken() {
        return false;
    }

    /**
     * True only when the Wi-Fi interface reports both available and connected. Mobile data
     * therefore counts as 0 in the Network header.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * On IOException an empty array is returned, so the request goes out with an empty body.
     */
    private static byte[] gzip(String body) {
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gos = null;
        byte[] ret = new byte[0];
        try {
            byte[] data = body.getBytes("utf-8");
            baos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(baos);
            gos.write(data);
            gos.flush();
            // close() finishes the deflater and writes the gzip trailer. The buffer must therefore
            // be read after close, not just after flush.
            gos.close();
            ret = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Subclass hook. A non-empty return replaces the key passed to the constructor.
     */
    protected String getKey() {
        return null;
    }

    /**
     * Returns the getKey() override when it is non-empty, caching it; otherwise returns the last
     * cached key.
     */
    final String getAppKey() {
        String key = getKey();
        if (!TextUtils.isEmpty(key)) {
            cachedKey = key;
        }
        return cachedKey;
    }

    /**
     * Builds the whole request packet: the header from buildHeader, the JSON body from the
     * subclass, then both through buildPacket. Any exception, such as a missing session for type
     * 4, is logged and null is returned.
     */
    final byte[] buildRequest() {
        try {
            byte[] header = buildHeader();
            JSONObject json = this.buildBody(getProtocolContext());

            String body = null;
            if (null != json) {

                try {
                    // An AccessToken key that is present but empty is filled from the current
                    // login user's getNickname value, when there is one. A failure here only skips
                    // the fill.
                    if (json.has("AccessToken")
                            && TextUtils.isEmpty(json.getString("AccessToken"))) {
                        AutoLoginInfo autoLoginInfo = LoginManager.getInstance().getLoginUser();
                        if (autoLoginInfo != null
                                && !TextUtils.isEmpty(autoLoginInfo.getNickname())) {
                            json.put("AccessToken", autoLoginInfo.getNickname());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                body = json.toString();
            }
            // the body may carry the access token, so only the action is logged
            Logger.debug(BaseRequest.class, "Post: >>>>>>上行 : ACT = " + action);
            return buildPacket(header, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subclass hook for the request JSON. Null sends the header alone.
     */
    protected JSONObject buildBody(ProtocolContext callContext) throws JSONException {
        return null;
    }

    /* package */final void setResult(int code, String message) {
        this.resultCode = code;
        this.message = message;
    }

    final void setResultWithData(int code, String message, T result) {
        this.resultCode = code;
        this.message = message;
        this.result = result;
    }

    /**
     * The default only logs. It runs before the callback in deliverResult.
     */
    protected void onResult(int code, String message, T result) {
        Logger.warn("BaiduPlatformSDK", "ACT:" + action + ",resultCode:" + code + ",resultDesc:" + message);
    }

    /* package */final void setCallback(ICallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Reports in a fixed order: onResult, then the given callback, then onComplete, each with the
     * stored code, message and payload. An exception in any step is logged and skips the later
     * steps.
     */
    final void deliverResult(ICallback<T> callback) {
        try {
            onResult(resultCode, message, result);
            if (callback != null) {
                callback.onCallback(resultCode, message, result);
            }
            onComplete(resultCode, message, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onComplete(int code, String message, T result) {
    }

    /* package */final void applyHeaders(HttpURLConnection connection) {
        addCommonHeaders(connection);
    }

    /* package */final void cancel(ICallback<T> callback) {
        // Only logs; it neither stops a connection nor calls the callback.
        Logger.warn("BaiduPlatformSDK", "request cancel");
    }

    /* package */final String messageFor(String code) {
        return dataError("%s", code);
    }

    protected final String absentMessage(String key) {
        return dataError("%s %s", "absent", key);
    }

    protected final String formatMessage(String key) {
        return dataError("%s %s", "format", key);
    }

    protected final String dataError(String key, Object... args) {
        // Returns the same localized data-error string for every caller, because the key and
        // arguments never enter the text. messageFor, absentMessage and formatMessage all end
        // here.
        return context.getString(ResourceUtil.getStringId(context, "bdp_request_data_error"));
    }

    protected final String netErrorMessage(String code, Object... args) {
        // Like dataError, it ignores its arguments and always returns the localized network-error
        // string.
        return context.getString(ResourceUtil.getStringId(context, "bdp_request_net_error"));
    }

    protected final ProtocolContext getProtocolContext() {
        return this.protocolContext;
    }

    protected final Context getContext() {
        return this.context;
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final String getMessage() {
        return message;
    }

    protected final void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
        // Accepts only the types that encodeBody and decodeByType handle, 0, 1 and 4; any other
        // value throws.
        switch (encryptType) {
            case 0:
            case 1:
            case 4:
                break;
            default:
                throw new RuntimeException("unknown et.");
        }
    }

    public int getEncryptType() {
        return encryptType;
    }

    /**
     * Turns the raw reply into the stored result. After Base64 decoding the layout is: byte 0 the
     * body encoding type, bytes 3 to 6 an action code, byte 7 the checksum start index, bytes 8 to
     * 11 the checksum text, and the body from byte 32. Format failures set code -2 with the
     * data-error text.
     */
    final void handleResponse(byte[] data) {
        if (data.length == 0) {
            setResult(-2,
                    messageFor("receive size error"));
        } else {
            // base64Decode turns a Base64 error into an empty array, so bad input falls into the
            // size check below.
            data = base64Decode(data);
            if (data == null) {
                setResult(-2, messageFor("decrypt error"));
            } else if (data.length < 32) {
                setResult(-2,
                        messageFor("receive size error"));
            } else {
                int respAction = readActionCode(data);
                // A non-zero action code in the reply is a server-level status. Session codes are
                // handled first, then the code and message come from the error table and the body
                // is ignored.
                if (handleSessionCode(respAction)) {

                    MutablePair<Integer, String> result = protocolContext.fetchResult(getContext(),
                            respAction);

                    setResult(result.first,
                            result.second);
                    Logger.debug(BaseRequest.class, "Post: <<<<<<下行 : ACT = " + result.first
                            + result.second);
                    return;
                }
                // A bare 32-byte header with action 0 carries no body, so the stored result is
                // left as it was.
                if (data.length == 32) {
                    return;
                }

                if (!verifyChecksum(data)) {
                    setResult(-2,
                            messageFor("checksum error"));
                } else {
                    byte[] ret = decodeBody(data);
                    if (ret == null) {
                        setResult(-2,
                                messageFor("decrypt error"));
                    } else {
                        JSONObject json = parseJson(ret);
                        Logger.debug(BaseRequest.class, "Post: <<<<<<下行 : ACT = " + action
                                + (json == null ? "" : json));
                        if (json == null) {
                            setResult(-2, messageFor("json error"));
                        } else {
                            String resultCodeValue = json.optString("ResultCode", null);
                            if (TextUtils.isEmpty(resultCodeValue)) {
                                setResult(-2, absentMessage("ResultCode"));
                            } else {
                                int resultCode;
                                try {
                                    resultCode = Integer.parseInt(resultCodeValue);
                                } catch (NumberFormatException e) {
                                    setResult(-2, formatMessage("ResultCode"));
                                    return;
                                }

                                String desc = json.optString("Result", null);
                                // A non-zero ResultCode is recorded here, but the handleResult
                                // step below still runs and overwrites it, unless the dialog path
                                // takes over.
                                if (resultCode != 0) {
                                    setResult(resultCode, desc);
                                }

                                final String errorCodeValue = json.optString("ErrorCode", null);
                                // A missing or non-numeric ErrorCode becomes -2, which takes the
                                // normal path.
                                int errorCode = -2;
                                try {
                                    errorCode = Integer.parseInt(errorCodeValue);
                                } catch (NumberFormatException e) {
                                    errorCode = -2;
                                }
                                // ErrorCode -5000 asks for a dialog described by the server. The
                                // result is cleared first. If Content, BtnOneMsg or a numeric
                                // BtnOneType is missing, the method returns with no result set.
                                if (errorCode == -5000) {//服务器返回错误弹窗需求
                                    setResult(Integer.MIN_VALUE, "");
                                    JSONObject errorMsg = json.optJSONObject("ErrorMsg");
                                    if (null == errorMsg)
                                        return;
                                    final String content = errorMsg.optString("Content", null);
                                    if (TextUtils.isEmpty(content))
                                        return;

                                    String one_name = errorMsg.optString("BtnOneMsg", null);
                                    if (TextUtils.isEmpty(one_name))
                                        return;

                                    String one_status = errorMsg.optString("BtnOneType", null);
                                    if (TextUtils.isEmpty(one_status))
                                        return;
                                    int status = 1;
                                    try {
                                        status = Integer.parseInt(one_status);
                                    } catch (NumberFormatException e) {
                                        return;
                                    }

                                    String one_token = errorMsg.optString("BtnOneUrl", null);

                                    // ResponseData carries the dialog: name holds the content, url
                                    // the first button's text, status its type and token its URL.
                                    // The second button, when it has text and a numeric type, goes
                                    // into sessionId, timeout and extra.
                                    final ResponseData datas = new ResponseData();
                                    datas.setName(content);
                                    datas.setUrl(one_name);
                                    datas.setStatus(status);
                                    datas.setToken(one_token);

                                    String two_name = errorMsg.optString("BtnTwoMsg", null);
                                    if (!TextUtils.isEmpty(two_name)) {
                                        String two_status = errorMsg.optString("BtnTwoType", null);
                                        String two_token = errorMsg.optString("BtnTwoUrl", null);
                                        if (!TextUtils.isEmpty(two_status)) {
                                            try {
                                                status = Integer.parseInt(two_status);
                                                datas.setSessionId(two_name);
                                                datas.setTimeout(status);
                                                datas.setExtra(two_token);
                                            } catch (NumberFormatException e) {
                                            }
                                        }
                                    }

                                    // handleResponse returns on this path without a final result.
                                    // The dialog callback sets it and calls deliverResult itself.
                                    dialogShown = true;

                                    Logger.debug(BaseRequest.class, "start show error dialog");
                                    Intent intent = new Intent(context, AssistActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("bundle_key_error_msg", datas);
                                    final String tempDesc = desc;
                                    AssistActivity.setInvoker(new ErrorDialogCallback(
                                            new ICallback() {
                                                @Override
                                                public void onCallback(int code, String msg,
                                                                       Object ext) {
                                                    Logger.debug(BaseRequest.class,
                                                            "cannel dialog" + msg);
                                                    // Code -5001 from the dialog continues as a normal
                                                    // response, running handleResult on the captured
                                                    // JSON. Any other code ends the request with -2 and
                                                    // an empty message.
                                                    if (code == -5001) {
                                                        MutablePair<String, T> result =
                                                                new MutablePair<String, T>(
                                                                        null, null);
                                                        boolean state = handleResult(
                                                                protocolContext, resultCode, result,
                                                                json);
                                                        if (!state) {
                                                            setResult(
                                                                    -2,
                                                                    result.first);
                                                        } else {
                                                            String value = TextUtils.isEmpty(
                                                                    tempDesc) ? result.first
                                                                    : tempDesc;
                                                            setResultWithData(resultCode, value,
                                                                    result.second);
                                                        }
                                                    } else {
                                                        setResult(
                                                                -2,
                                                                "");
                                                    }
                                                    // Delivers through the callback field set by
                                                    // setCallback.
                                                    deliverResult(callback);
                                                }
                                            }, ErrorDialogActivity.class));
                                    context.startActivity(intent);
                                    return;
                                }
                                // Subclasses put the payload in result.second and may put a
                                // message in result.first. False reports -2 with that message;
                                // true keeps the server's Result text unless it is empty, then
                                // uses result.first.
                                MutablePair<String, T> result = new MutablePair<String, T>(null,
                                        null);
                                boolean state = handleResult(protocolContext, resultCode, result, json);
                                if (!state) {
                                    setResult(-2, result.first);
                                } else {
                                    String value = (TextUtils.isEmpty(desc)) ? result.first : desc;
                                    setResultWithData(resultCode, value, result.second);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The default returns false, so a request class that does not override it always ends with -2.
     */
    protected boolean handleResult(ProtocolContext callContext, int resultCode,
                                   MutablePair<String, T> result, JSONObject json) {
        return false;
    }

    /**
     * Code 2 drops the session and logs out; code 18 resets login state and clears the saved
     * auto-login. Returns true for any non-zero code, meaning the reply is a status rather than a
     * body.
     */
    protected final boolean handleSessionCode(int code) {
        if (code == 2) {// session invalid
            protocolContext.notifyInvalid(context, "session invalid 2");
            protocolContext.logoutReset(getContext(), code);
        } else if (code == 18) {
            protocolContext.notifyInvalid(context, "accesstoken invalid 18");
            protocolContext.resetWithCode(getContext(), code);
            AccountSessionHelper.clearAutoLogin(getContext());
        }
        return code != 0;
    }

    private byte[] decodeBody(byte[] data) {
        byte[] ret = null;
        int encryptType = readEncryptType(data);
        try {
            ret = decodeByType(encryptType, data, 32, data.length - 32);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Recomputes the MD5 hex of the bytes after offset 32 and compares, ignoring case, the four
     * characters at the index in byte 7 with bytes 8 to 11. Example: byte 7 = 10 compares hex
     * characters 10 to 13. An index whose window runs past the digest fails, and a negative one
     * throws inside substring and is caught as false.
     */
    private boolean verifyChecksum(byte[] data) {
        boolean verified = false;
        try {
            byte[] temp = new byte[data.length - 32];

            System.arraycopy(data, 32, temp, 0, temp.length);

            String hex = Md5.digestHex(temp);
            if (hex == null) {
                verified = false;
            } else {
                int start = data[7];
                if (start + 4 > hex.length()) {
                    verified = false;
                } else {
                    String s = hex.substring(start, start + 4);
                    String ss = new String(data, 8, 4, "utf-8");
                    verified = ss.equalsIgnoreCase(s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verified;
    }

    /**
     * Returns the session's IV bytes, which encryptWithKey and decryptWithKey use as the key for
     * type 4. Returns null when there is no session.
     */
    protected byte[] getSessionSecret() {
        CipherParams session = protocolContext.getSession();
        if (session == null) {
            return null;
        }

        return session.getIvBytes();
    }

    /**
     * The session's key bytes, copied into the first 32 header bytes. They must hold at least 32
     * bytes, or arraycopy throws and buildRequest returns null.
     */
    private final byte[] getSessionKey() {
        CipherParams session = protocolContext.getSession();
        if (session == null) {
            return null;
        }

        return session.getKeyBytes();
    }

    /**
     * Header layout: bytes 0 to 31 the session key or zeros, 32 to 33 the short 3, 34 the encoding
     * type, 35 to 36 the action, 37 to 41 the checksum filled later by buildPacket, 42 to 49 the
     * app id, and 50 to 63 zero. Unset fields stay zero.
     */
    private byte[] buildHeader() {
        byte[] header = new byte[64];
        Arrays.fill(header, (byte) 0);

        byte[] sessionKey = getSessionKey();
        if (sessionKey != null) {
            System.arraycopy(sessionKey, 0, header, 0, 32);
        }

        byte[] reservedBytes = ByteUtils.shortToBytes((short) 3);
        System.arraycopy(reservedBytes, 0, header, 32, 2);

        if (encryptType != -1) {
            header[34] = (byte) encryptType;// 加密算法
        }

        if (action != -1) {
            byte[] cmd = ByteUtils.shortToBytes(action);// action code
            System.arraycopy(cmd, 0, header, 35, 2);
        }

        if (appId != -1) {
            byte[] aid = ByteUtils.longToBytes(appId);
            System.arraycopy(aid, 0, header, 42, 8);
        }

        return header;
    }

    /**
     * Malformed input becomes an empty array instead of an exception.
     */
    private byte[] base64Decode(byte[] src) {
        byte[] ret = null;
        try {
            ret = Base64.decode(src, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            ret = new byte[0];
        }
        return ret;
    }

    /**
     * A parse error, or a top level that is not an object and so fails the cast, returns null,
     * which is reported as a json error.
     */
    private JSONObject parseJson(byte[] jsonBytes) {
        JSONObject json = null;
        try {
            json = (JSONObject) JsonUtils.parse(jsonBytes, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Byte 0 is read as signed, so values above 127 become negative and fall to the null case in
     * decodeByType.
     */
    private static int readEncryptType(byte[] response) {
        return response[0];
    }

    /**
     * Reads the four bytes at offsets 3 to 6 as an int through ByteUtils.bytesToInt.
     */
    private static int readActionCode(byte[] response) {
        byte[] temp = new byte[4];
        System.arraycopy(response, 3, temp, 0, temp.length);
        int actCode = ByteUtils.bytesToInt(temp);
        return actCode;
    }

    /**
     * 设置请求的action
     *
     * @param action request code
     */
    protected final void setAction(short action) {
        this.action = action;
    }

    /**
     * Returns -1 until setAction is called.
     */
    short getAction() {
        return action;
    }
}
