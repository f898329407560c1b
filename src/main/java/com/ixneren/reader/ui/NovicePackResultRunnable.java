/*
 * Shows the claim message on the main thread. When the code is "0", it also sets the account's
 * novice pack state to 1 and sends message 4221 through MessageCenter.
 */
package com.ixneren.reader.ui;

import android.os.Message;

import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.NovicePackInfo;
import com.cysanor.common.utils.MessageCenter;
import com.cysanor.common.utils.ToastUtils;

class NovicePackResultRunnable implements Runnable {
    final NovicePackManager manager;
    final NovicePackInfo info;

    NovicePackResultRunnable(NovicePackManager novicePackManager, NovicePackInfo novicePackInfo) {
        this.manager = novicePackManager;
        this.info = novicePackInfo;
    }

    @Override
    public void run() {
        ToastUtils.show(this.info.getMsg());
        // Any other code only shows the toast and leaves the account state unchanged.
        if (this.info.getCode().equals("0")) {
            AccountManager.getInstance().getAccount().setNovicePackState(1);
            Message msg = Message.obtain();
            msg.what = 4221;
            MessageCenter.sendMessage(msg);
        }
    }
}
