/*
 * Sets up and tears down the local-network stack as one unit. init prepares the database, the
 * command layer, the local manager, the native encryption module and logging, in that order.
 * release shuts down the command layer, the local manager and encryption. getBrideDexAP exposes
 * the local manager only through its ITSmartLocalManager interface.
 */
package com.bridedex.tcp.interfaces;

import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.velrivik.tbencrypt.JniEncrypt;
import com.bridedex.core.BrideDexEnvironment;
import com.bridedex.core.utils.TSLogger;
import com.bridedex.tcp.tcp.CommandFactory;
import com.bridedex.tcp.tcp.BrideDexLocalManager;
import com.bridedex.tcp.tcp.db.DaoManager;

/**
 * Static entry point. init must run before getBrideDexAP is used.
 */
public class BrideDexTcp {

    public static void init(Context context) {
        //数据库初始化
        DaoManager.getInstance().init(context);
        //指令初始化
        BrideDexEnvironment environment = BrideDexEnvironment.Companion.getInstance();
        // Takes the company id and SSL context from BrideDexEnvironment, so that environment must be
        // configured before init.
        CommandFactory.init(context.getApplicationContext(), "",
                environment.getCompanyId(), environment.getSslContext());
        //局域网管理初始化
        BrideDexLocalManager.instance().init(context.getApplicationContext());
        //加解密初始化
        JniEncrypt.getInstance().init(context.getApplicationContext());
        // Passes the current TSLogger flag once, right after the native module is initialised, so
        // its log setting matches.
        JniEncrypt.getInstance().log(TSLogger.INSTANCE.isLog());
        //日志
        PrettyFormatStrategy strategy = PrettyFormatStrategy.newBuilder()
                .methodCount(2)
                .methodOffset(1)
                .tag("Topband")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(strategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                // Checked on every log call, so turning TSLogger's flag on or off later takes
                // effect for this output without registering the adapter again.
                return TSLogger.INSTANCE.isLog();
            }
        });
    }

    public static void release() {
        CommandFactory.release();
        BrideDexLocalManager.instance().release();
        JniEncrypt.getInstance().release();
    }

    public static ITSmartLocalManager getBrideDexAP() {
        return BrideDexLocalManager.instance();
    }


}
