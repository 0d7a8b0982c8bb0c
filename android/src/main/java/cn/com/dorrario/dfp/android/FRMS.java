package cn.com.dorrario.dfp.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import cn.com.dorrario.dfp.android.client.cache.DfpFetcher;
import cn.com.dorrario.dfp.android.client.feature.collect.CollectTask;
import cn.com.dorrario.dfp.android.client.network.BlockingClient;
import cn.com.dorrario.dfp.android.client.storage.DfpStorage;
import cn.com.dorrario.dfp.android.common.AppConfig;
import cn.com.dorrario.dfp.android.common.Logger;
import cn.com.dorrario.dfp.android.obj.FailPolicy;
import cn.com.dorrario.dfp.android.obj.ex.InternalException;
import cn.com.dorrario.dfp.android.obj.ex.InvalidStateException;
import cn.com.dorrario.dfp.android.obj.ex.TimeoutException;
import cn.com.dorrario.dfp.android.obj.transfer.Transcode;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FRMS {
    private ExecutorService executorService;  // 获取特征的线程池
    private CollectTask featureTask;          // 特征获取类

    private Context mContext;
    private FRMS() {
    }

    private static class InstanceHolder {
        private static final FRMS INSTANCE = new FRMS();
    }

    public static FRMS getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 设置交易失败后重试策略
     * @param retry
     *        失败后重试(次数)
     * @param timeout
     *        最长等待时间(ms), 例: 5000毫秒(5秒)
     */
    public void setFailPolicy(int retry, long timeout) {
        Logger.debug("setFailPolicy");
        BlockingClient.getInstance().setFailPolicy(new FailPolicy(retry, timeout));
    }

    /**
     * 设置风险校验服务端地址(全路径)
     * @param url
     *        服务端地址
     */
    public void setURL(String url) {
        Logger.debug("setURL");
        BlockingClient.getInstance().setUrl(url);
    }

    /**
     * 设置发送给服务端参数的编码器
     * @param transcoder 编码器
     */
    public void setTranscoder(Transcode transcoder) {
        BlockingClient.getInstance().setTranscode(transcoder);
    }


    /**
     * 初始化启动
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startup(Context context) {
       /* 初始化逻辑,并启动异步线程收集feature */
        Logger.debug("startup");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {  // >=3.0
            mContext = context.getApplicationContext();
            loadConfig(mContext);
            verifyPermission();

            featureTask = new CollectTask(mContext);
            executorService = Executors.newCachedThreadPool();
            featureTask.executeOnExecutor(executorService);
        } else {  // <3.0

            mContext = context.getApplicationContext();
            loadConfig(mContext);
            verifyPermission();
        }
    }

    /**
     * 重置风险校验客户端
     *
     * @param url     服务端地址(全路径)
     * @param retry   失败后重试(次数)
     * @param timeout 最长等待时间(ms), 例: 5000毫秒(5秒)
     */
    public void reset(String url, int retry, long timeout) {

        if (mContext != null) {

            if (DfpStorage.getInstance().getTime(mContext) != null) {
                DfpStorage.getInstance().removeTime(mContext);  // 清空读取缓存时间
            }

            BlockingClient.getInstance().reset();

            loadConfig(mContext);

            setURL(url); //重设服务器地址

            setFailPolicy(retry, timeout); //重设失败策略

        } else {
            Logger.debug("mContext is null");
        }

    }


    /**
     * 获取配置文件中custId
     */
    private void loadConfig(final Context context) {

        Logger.debug("loadConfig");
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null
                    && applicationInfo.metaData.containsKey("CUST_ID")) {
                AppConfig.custId = applicationInfo.metaData.get("CUST_ID") + "";

                if (AppConfig.custId == null || AppConfig.custId.equals(""))
                    Logger.warn("CustID is null or empty");

            } else {
                Logger.info("Con not find META_DATA FOR CUST_ID");
            }
        } catch (Exception e) {
            Logger.error("Get CustID Failed");
        }

    }

    /**
     * 验证权限
     */
    private void verifyPermission() {

        Logger.debug("verifyPermission");
        PackageManager pm = mContext.getPackageManager();
        String pkgName = mContext.getPackageName();

        boolean enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.INTERNET", pkgName);
        if (!enable)
            Logger.warn("Lack necessary permission : android.permission.INTERNET");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.CHANGE_CONFIGURATION", pkgName);
        if (!enable)
            Logger.debug("Lack permission : android.permission.CHANGE_CONFIGURATION");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.ACCESS_NETWORK_STATE", pkgName);
        if (!enable)
            Logger.debug("Lack permission : android.permission.ACCESS_NETWORK_STATE");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.ACCESS_WIFI_STATE", pkgName);
        if (!enable)
            Logger.debug("Lack permission : android.permission.ACCESS_WIFI_STATE");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.BLUETOOTH", pkgName);
        if (!enable)
            Logger.debug("Lack permission : android.permission.BLUETOOTH");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.BLUETOOTH_ADMIN", pkgName);
        if (!enable)
            Logger.debug("Lack permission : android.permission.BLUETOOTH_ADMIN");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.READ_PHONE_STATE", pkgName);
        if (!enable)
            Logger.debug("Lack permission : android.permission.READ_PHONE_STATE");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE", pkgName);
        if (!enable)
            Logger.warn("Lack permission : android.permission.WRITE_EXTERNAL_STORAGE");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.READ_EXTERNAL_STORAGE", pkgName);
        if (!enable)
            Logger.warn("Lack permission : android.permission.READ_EXTERNAL_STORAGE");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.CHANGE_WIFI_STATE", pkgName);
        if (!enable)
            Logger.debug("Lack permission : android.permission.CHANGE_WIFI_STATE");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.READ_CONTACTS", pkgName);
        if (!enable)
            Logger.debug("Lack permission : android.permission.READ_CONTACTS");


        enable = PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                "android.permission.ACCESS_COARSE_LOCATION", pkgName);
        if (!enable)
            Logger.debug("Lack permission : android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * 关闭并退出收集
     */
    public void shutdown() {

        Logger.debug("shutdown");
        DfpFetcher.getInstance().shutdown();
        BlockingClient.getInstance().shutdown();
        if (featureTask != null && !(featureTask.isCancelled()))
            featureTask.cancel(true);                // 关闭feature收集异步
        if (executorService != null && !(executorService.isShutdown())) {
            executorService.shutdown();
        }

    }

    /**
     * 异步获取DeviceFingerPrint，阻塞直到获取成功。
     */
    public String get() throws InternalException, InvalidStateException {
        Logger.debug("get start");
        try {
            return DfpFetcher.getInstance().getDfp(mContext, 0, false);
        } catch (TimeoutException ex) {
            Logger.warn("get() method should not throw timeout exception");
            throw new InvalidStateException("timeout");
        }
    }

    /**
     * 异步获取DeviceFingerPrint，阻塞直到获取成功或超时。
     *
     * @param timeout 超时时间
     * @throws TimeoutException 超过指定超时时间仍未获取到
     */
    public String get(long timeout) throws TimeoutException, InternalException, InvalidStateException {
        Logger.debug("get start");
        if (Looper.myLooper() == Looper.getMainLooper() && timeout >= 10 * 1000) {
            throw new InternalException("parameter(timeout) cannot over 10 seconds in main thread");
        }
        return DfpFetcher.getInstance().getDfp(mContext, timeout, false);
    }

    /**
     * 异步获取DeviceFingerPrint，阻塞直到获取成功或超时。
     *
     * @param timeout         超时时间
     * @param isForceToUpdate 是否强制获取DeviceFingerPrint
     * @throws TimeoutException 超过指定超时时间仍未获取到
     */
    public String get(long timeout, boolean isForceToUpdate)
            throws TimeoutException, InternalException, InvalidStateException {
        Logger.debug("get start");
        if (Looper.myLooper() == Looper.getMainLooper() && timeout >= 10 * 1000) {
            throw new InternalException("parameter(timeout) cannot over 10 seconds in main thread");
        }
        return DfpFetcher.getInstance().getDfp(mContext, timeout, isForceToUpdate);
    }

    /**
     * 返回明文特征提取结果包
     *
     */
    public Map getFeatures() {
        if (mContext != null) {
            return DfpFetcher.getInstance().getFeatures(mContext);
        }

        return null;
    }


}
