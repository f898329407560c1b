/*
 * Defines the download service's calls and a Stub base class that, like generated binder code,
 * registers itself under DESCRIPTOR. asInterface resolves a binder only through
 * queryLocalInterface, so it works only when the service lives in the caller's process.
 */
package com.ixneren.content.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 章节下载服务的接口（照 AIDL 生成代码的样子手写）。服务与调用方在同一进程，
 * asInterface 直接返回服务里的本地对象，不需要跨进程的 Proxy。
 * 状态码见 {@link DownloadState}。
 */
public interface IDownloadService extends IInterface {

    /**
     * @return 该书下载任务的状态码，没有任务时为 {@link DownloadState#STATE_NONE}
     */
    int queryDownload(String bookId) throws RemoteException;

    /** 下载整本书（章节目录从服务器取） */
    void downloadBook(String bookId, String bookName) throws RemoteException;

    /** 下载任务里给出的章节 */
    void addTask(DownloadTask task) throws RemoteException;

    /**
     * @return 0 已暂停；-1 没有等待中或下载中的任务
     */
    int pauseDownload(String bookId) throws RemoteException;

    /**
     * @return 0 已继续；-1 没有暂停的任务
     */
    int resumeDownload(String bookId) throws RemoteException;

    /**
     * @return 任务的状态，没有任务时为 null
     */
    DownloadState getDownloadState(String bookId) throws RemoteException;

    /** 停止并移除该书的下载任务（已下载的章节文件保留） */
    void removeDownload(String bookId) throws RemoteException;

    /** 服务端实现的基类 */
    abstract class Stub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.ixneren.content.aidl.IDownloadService";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * @return binder 对应的本进程服务对象；binder 为空或不是本进程的下载服务时为 null
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDownloadService)
                return (IDownloadService) iin;
            // With no proxy class, a binder from another process yields null here rather than a
            // remote stub.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
