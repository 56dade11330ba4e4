/*
 * Keeps one process-wide choice of service domain. selectDomain times a DNS lookup of each
 * candidate and stores the fastest one in a volatile field. getSelectedDomain reads that field and
 * falls back to the default constant until a lookup has succeeded.
 */
package com.vivo.speechsdk.module.net.utils;

import android.content.Context;
import android.os.SystemClock;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The speech service's domains. selectDomain picks, among the default and the backup domain, the
 * one whose name resolves fastest; while none has been picked, the default stands.
 */
public class DomainManager {
    public static final String DEFAULT_DOMAIN = "aispeech.example";
    public static final String BACKUP_DOMAIN = "aispeech-ali.example";

    private static final DomainManager INSTANCE = new DomainManager();
    private volatile String selectedDomain;

    public static DomainManager getInstance() {
        return INSTANCE;
    }

    /**
     * Lookups run one after another and block the calling thread; an unresolvable domain is
     * skipped. A strict '<' keeps the default on a tie, and if neither resolves the earlier choice
     * stays.
     */
    public void selectDomain(Context context) {
        String best = null;
        long bestTime = Long.MAX_VALUE;
        for (String domain : new String[]{DEFAULT_DOMAIN, BACKUP_DOMAIN}) {
            long start = SystemClock.elapsedRealtime();
            try {
                InetAddress.getAllByName(domain);
            } catch (UnknownHostException e) {
                continue;
            }
            long time = SystemClock.elapsedRealtime() - start;
            if (time < bestTime) {
                bestTime = time;
                best = domain;
            }
        }
        if (best != null) {
            selectedDomain = best;
        }
    }

    public String getSelectedDomain() {
        // The volatile field is read once, so the null check and the returned value come from the
        // same read.
        String selected = selectedDomain;
        return selected == null ? DEFAULT_DOMAIN : selected;
    }

    public String getDefaultDomain() {
        return DEFAULT_DOMAIN;
    }
}
