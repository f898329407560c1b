/*
 * Keeps the single current account in memory and mirrors it to shared preferences. The first
 * getAccount call reads and parses the saved JSON once; later calls return the cached object, and
 * every getter builds on it. setAccount and clear replace the cached value and write it back, and
 * an Account's setNovicePackState edits its JSON in place and saves under the same lock. Every
 * access to the account and loaded fields holds the manager's monitor.
 */
package com.ixneren.readerapi.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanor.common.CommonApp;
import com.ixneren.readerapi.beans.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前账户。账户由 {@link ApiRequestManager#requestAccount()} 从服务器取得，
 * 以 JSON 存在 SharedPreferences "readerapi_account" 的 "account" 里，重启后仍在。
 * <p>
 * 账户 JSON 字段：uid, nickName, avatarUrl, vip, adFree, novicePackState。
 */
public class AccountManager {

    private static final String PREFS_NAME = "readerapi_account";
    private static final String KEY_ACCOUNT = "account";

    private static AccountManager instance;

    private Account account;
    /**
     * Set before reading, so a missing or unparsable saved value is not read again.
     */
    private boolean loaded;

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * @return 当前账户，没有时为 null
     */
    public synchronized Account getAccount() {
        if (!loaded) {
            loaded = true;
            SharedPreferences prefs = prefs();
            // With no app context, nothing is read and the result stays null.
            String saved = prefs == null ? null : prefs.getString(KEY_ACCOUNT, null);
            if (saved != null) {
                try {
                    account = new Account(new JSONObject(saved));
                } catch (JSONException e) {
                    // A parse failure leaves the account null.
                    e.printStackTrace();
                }
            }
        }
        return account;
    }

    public boolean hasAccount() {
        return getAccount() != null;
    }

    /**
     * @return 是否已登录（已有账户）
     */
    public boolean isLoggedIn() {
        return hasAccount();
    }

    /**
     * @return 当前用户信息，没有账户时为 null
     */
    public UserInfo getUserInfo() {
        Account current = getAccount();
        return current == null ? null : current.userInfo;
    }

    /**
     * @return 当前账户是否免广告
     */
    public boolean isAdFree() {
        Account current = getAccount();
        // optBoolean gives false when the field is missing or is not a boolean.
        return current != null && current.json.optBoolean("adFree");
    }

    /**
     * @return 当前账户的 uid，没有账户时为 null
     */
    public String getUid() {
        Account current = getAccount();
        // optString with a null fallback gives null when the uid field is missing.
        return current == null ? null : current.json.optString("uid", null);
    }

    /** 保存服务器下发的账户 */
    synchronized void setAccount(JSONObject json) {
        // Marked loaded, so a later getAccount does not replace this account with the stored copy.
        loaded = true;
        account = new Account(json);
        save();
    }

    /** 丢掉当前账户 */
    synchronized void clear() {
        loaded = true;
        account = null;
        save();
    }

    private synchronized void save() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // For SharedPreferences, putting null is the same as removing the key, so clear
            // deletes the saved account.
            prefs.edit().putString(KEY_ACCOUNT, account == null ? null : account.json.toString()).apply();
        }
    }

    private static SharedPreferences prefs() {
        Context context = CommonApp.getInstance();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 一个账户
     */
    public class Account {
        /**
         * Shared with the getters and edited in place by setNovicePackState.
         */
        final JSONObject json;
        final UserInfo userInfo;

        Account(JSONObject json) {
            this.json = json;
            this.userInfo = UserInfo.fromJson(json);
        }

        /**
         * 新手礼包领取状态，1 为已领取；改后保存
         */
        public void setNovicePackState(int state) {
            // Inner, not static, so it can lock and save through its manager; save writes the
            // manager's current account.
            synchronized (AccountManager.this) {
                try {
                    json.put("novicePackState", state);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                save();
            }
        }
    }
}
