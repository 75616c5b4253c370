/*
 * A two-party rendezvous on the object's monitor: one thread hands over a value with setContent
 * and another takes it with getContent. Each call blocks until the other side has arrived. isElder
 * compares a given object with the elder passed to the constructor.
 */
package com.bravimex.weather3.core.service;

import android.util.Log;

public class BrotherStacks {
    private static final  String TAG = "BrotherStacks";

    private Object mElder;
    private Object mYounger;
    private Object mContent;

    private boolean isElderExisted = false;
    private boolean isYoungerExisted = false;

    public BrotherStacks(Object elder, Object younger) {
        mElder = elder;
        mYounger = younger;
    }

    public synchronized boolean isElder(Object obj) {
        return obj==null? false:obj.equals(mElder);
    }

    public synchronized void setContent(Object obj) {
        Log.d(TAG, "setContent: object = " + obj);
        mContent = obj;
        isElderExisted = true;
        notify();
        // Waits in a loop, so a wakeup is followed by a recheck of the flag. An interrupt is only
        // printed, and the wait goes on.
        while(isYoungerExisted==false) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * May run before setContent; it then waits and returns the value stored once the elder
     * arrives.
     */
    public synchronized Object getContent() {
        Log.d(TAG, "getContent: mContent = " + mContent);
        isYoungerExisted = true;
        notify();
        while(isElderExisted==false) {
            try {
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mContent;
    }
}
