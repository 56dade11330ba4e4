/*
 * Resolves host names for OkHttp within a time limit. Each lookup runs on its own thread and first
 * tries an HTTP DNS service found by reflection, then falls back to the system resolver, while the
 * caller waits at most timeoutMillis. Every failure, including a timeout, reaches OkHttp as an
 * UnknownHostException. find runs the same lookup on a background executor and discards the
 * result.
 */
package com.vivo.speechsdk.module.net;

import com.vivo.speechsdk.common.thread.BackgroundExecutor;
import com.vivo.speechsdk.common.utils.LogUtil;
import com.vivo.speechsdk.module.api.net.IDnsFinder;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

public class OkHttpDns implements Dns, IDnsFinder {
    private static final String TAG = "OkHttpDns";
    /**
     * The longest time one lookup may wait; NetModule passes in its connect timeout.
     */
    private long timeoutMillis;

    public OkHttpDns(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        // A null host is rejected before any thread is started.
        if (null == hostname) {
            throw new UnknownHostException("hostname == null");
        }
        try {
            FutureTask<List<InetAddress>> future = new FutureTask<>(
                    new Callable<List<InetAddress>>() {
                        @Override
                        public List<InetAddress> call() throws UnknownHostException {
                            // httpdns优化
                            String[] results = lookupHttpDns(hostname);
                            // An empty result, a null result and a reflection failure all fall
                            // through to the system resolver.
                            if (null == results || results.length <= 0) {
                                // 回退到系统DNS解析
                                return Dns.SYSTEM.lookup(hostname);
                            }

                            // Only the first address string is used. getAllByName parses an IP
                            // literal directly, without another lookup.
                            return Arrays.asList(InetAddress.getAllByName(results[0]));
                        }

                    });

            long startMillis = System.currentTimeMillis();
            // A fresh thread per lookup lets future.get enforce the time limit; that thread is not
            // interrupted when the wait ends.
            Thread dnsThread = new Thread(future);
            final String dnsThreadName = "DnsThread";
            dnsThread.setName(dnsThreadName);
            dnsThread.start();
            // Throws TimeoutException after timeoutMillis, or ExecutionException wrapping an error
            // raised inside the callable.
            List<InetAddress> inetAddresses = future.get(timeoutMillis, TimeUnit.MILLISECONDS);
            LogUtil.d(TAG, "DNS time | "+(System.currentTimeMillis() - startMillis));
            return inetAddresses;
        } catch (Exception e) {
            LogUtil.w(TAG, "lookup error | " + e.getClass().getSimpleName()
                    + " TID " + Thread.currentThread().getId());
            String msg = e.getMessage();

            // The original exception is kept as the cause, while OkHttp sees every failure as an
            // unresolvable host.
            UnknownHostException unknownHostException = new UnknownHostException(
                    "Broken system behaviour for dns lookup of " + hostname + " | " + msg);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }

    // 通过反射调用HttpDnsService解析，失败时返回null
    private String[] lookupHttpDns(String hostname) {
        String[] results = null;
        Method method;
        try {
            // The class is looked up at runtime, so if it is absent the call throws here and the
            // method returns null.
            Class<?> httpdnsService = Class.forName("com.vivo.httpdns.HttpDnsService");
            method = httpdnsService.getDeclaredMethod("getIpsByHostSync", String.class);
            // getIpsByHostSync is called as a static method, hence the null receiver.
            results = (String[]) method.invoke(null, hostname);
            if (results != null && results.length > 0) {
                LogUtil.i(TAG, "http dns success | " + hostname);
            } else {
                LogUtil.i(TAG, "http dns null | " + hostname);
            }
        } catch (Throwable throwable) {
            LogUtil.w(TAG, "http dns failed !!!,error msg is :: " + throwable.getMessage());
        }
        return results;
    }

    @Override
    public void find(final String hostname) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d(TAG, "dns start find | " + hostname);
                    // The result is discarded, and failures are only logged.
                    lookup(hostname);
                } catch (UnknownHostException e) {
                    LogUtil.w(TAG, "TID " + Thread.currentThread().getId(), e);
                }
            }
        });
    }
}
