/*
 * Keeps the saved account records for each account type as an AES-encrypted JSON array. One copy
 * is a file in app-private storage and a second sits under the external storage directory.
 * updateSignRecord is the entry point: it picks the file by token type, then for each copy reads
 * all records and marks the one matching the token with the server time and a cleared sign. It
 * rewrites a copy only if a match was found there. The two copies are read and written
 * independently, so one may be updated while the other is missing.
 */
package com.baidu.platformsdk.login;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.login2.Token;
import com.baidu.platformsdk.security.crypto.AesStringCodec;
import com.baidu.platform.resource.ConfigFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountRecordCache {
    private int mode;

    private static String getCacheDir() {
        return ConfigFileUtil.getStorageDir() + File.separator + "com.baidu.gamesdk";
    }

    /**
     * Writes the whole list as one encrypted array, dropping records that fail to convert, and
     * closes fos itself. If encryption returns null nothing is written, which leaves the
     * just-opened file empty.
     */
    private void writeRecords(Context context, List<AccountInfo> infoList, FileOutputStream fos) throws IOException {
        JSONArray jsonList = new JSONArray();
        for (int i = 0; i < infoList.size(); i++) {
            JSONObject json = AccountInfo.toJson(infoList.get(i));
            if (json != null) {
                jsonList.put(json);
            }
        }
        byte[] encryptBytes = AesStringCodec.encryptBytes(jsonList.toString());
        if (encryptBytes != null) {
            fos.write(encryptBytes);
        }
        fos.close();
    }

    /**
     * A missing file or unreadable content leaves infoList as it was, with no error reported to
     * the caller.
     */
    private void readRecordsFromPrivateFile(Context context, List<AccountInfo> infoList, String name) {
        try {
            parseRecords(infoList, context.openFileInput(name), true);
        } catch (IOException e) {
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Appends to infoList rather than replacing it. The stream is read to the end in 128-byte
     * chunks and closed here. Empty decrypted text adds nothing, and entries that fromJson rejects
     * are skipped.
     */
    private void parseRecords(List<AccountInfo> infoList, FileInputStream fis, boolean fromPrivateFolder) throws IOException, JSONException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        while (true) {
            int length = fis.read(buffer);
            if (length == -1) {
                break;
            }
            baos.write(buffer, 0, length);
        }
        fis.close();
        String jsonText = AesStringCodec.decryptBytes(baos.toByteArray());
        if (TextUtils.isEmpty(jsonText)) {
            return;
        }
        JSONArray jsonList = new JSONArray(jsonText);
        for (int i = 0; i < jsonList.length(); i++) {
            AccountInfo info = AccountInfo.fromJson((JSONObject) jsonList.get(i));
            if (info != null) {
                infoList.add(info);
            }
        }
    }

    /**
     * Only the first record whose credential matches the token is changed, and its sign is cleared
     * to an empty string. The return value lets callers skip rewriting an unchanged file.
     */
    private boolean updateSignMillis(List<AccountInfo> localRecords, Token token, long serverMillis) {
        boolean found = false;
        int j = 0;
        while (true) {
            if (j >= localRecords.size()) {
                break;
            }
            AccountInfo info = localRecords.get(j);
            if (!info.getCredential().isSameAs(token)) {
                j++;
            } else {
                found = true;
                info.setSignMillis(serverMillis);
                info.getCredential().setSign("");
                break;
            }
        }
        return found;
    }

    private void saveToPrivateFile(Context context, List<AccountInfo> records, String name) {
        try {
            FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            writeRecords(context, records, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveToExternalFile(Context context, List<AccountInfo> records, String name) {
        if (!ConfigFileUtil.isExternalStorageAvailable()) {
            return;
        }
        try {
            File file = new File(getCacheDir(), name);
            // Creates the directory first so the FileOutputStream can be opened when the cache
            // directory does not exist yet.
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            writeRecords(context, records, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFromExternalFile(Context context, List<AccountInfo> infoList, String name) {
        if (!ConfigFileUtil.isExternalStorageAvailable()) {
            return;
        }
        try {
            File file = new File(getCacheDir(), name);
            file.getParentFile().mkdirs();
            // A missing external copy is not an error: the list stays empty, so updateSignRecord
            // finds no match and writes nothing.
            if (!file.exists()) {
                return;
            }
            FileInputStream fis = new FileInputStream(file);
            parseRecords(infoList, fis, false);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setMode(Context context, int mode) {
        this.mode = mode;
    }

    /**
     * Synchronized so two updates on this instance cannot interleave their read, modify and write
     * of the same files. Token types other than 0, 1 and 2 have no file name and are ignored.
     */
    synchronized void updateSignRecord(Context context, Token token, long serverMillis) {
        String fileName = null;
        ArrayList<AccountInfo> localList = new ArrayList<>(5);
        ArrayList<AccountInfo> externalList = new ArrayList<>(5);
        int accountType = token.getType();
        if (accountType == 0) {
            fileName = "bdp_bd";
        } else if (accountType == 2) {
            fileName = "bdp_91";
        } else if (accountType == 1) {
            fileName = "bdp_dk";
        }
        if (!TextUtils.isEmpty(fileName)) {
            readRecordsFromPrivateFile(context, localList, fileName);
            if (updateSignMillis(localList, token, serverMillis)) {
                saveToPrivateFile(context, localList, fileName);
            }
            loadFromExternalFile(context, externalList, fileName);
            if (updateSignMillis(externalList, token, serverMillis)) {
                saveToExternalFile(context, externalList, fileName);
            }
        }
    }
}
