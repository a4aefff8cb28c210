/*
 * Holds per-instance coordination state: six volatile int fields, each bound by name to a static
 * AtomicIntegerFieldUpdater, and three volatile ready flags for the trial, iteration and
 * invocation levels. The updaters give atomic compare-and-set on the ints without a separate
 * atomic object for each instance.
 */
package com.avos.avoscloud.okio.benchmarks.generated;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class BufferPerformanceBench_jmh_B2 extends BufferPerformanceBench_jmh_B1 {

    /**
     * Each of these ints must stay a volatile int with exactly this name. The matching updater
     * below finds it by a string, so a rename or type change makes class initialisation fail.
     */
    public volatile int setupTrialMutex;
    public volatile int tearTrialMutex;
    public volatile int setupIterationMutex;
    public volatile int tearIterationMutex;
    public volatile int setupInvocationMutex;
    public volatile int tearInvocationMutex;
    
    /**
     * These flags are volatile, so a write to one is visible to any thread that reads it
     * afterwards.
     */
    public volatile boolean readyTrial;
    public volatile boolean readyIteration;
    public volatile boolean readyInvocation;
    /**
     * Static, so one updater serves every instance; each call acts on the instance passed to it.
     */
    public static final AtomicIntegerFieldUpdater<BufferPerformanceBench_jmh_B2> setupTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(BufferPerformanceBench_jmh_B2.class, "setupTrialMutex");
    public static final AtomicIntegerFieldUpdater<BufferPerformanceBench_jmh_B2> tearTrialMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(BufferPerformanceBench_jmh_B2.class, "tearTrialMutex");
    public static final AtomicIntegerFieldUpdater<BufferPerformanceBench_jmh_B2> setupIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(BufferPerformanceBench_jmh_B2.class, "setupIterationMutex");
    public static final AtomicIntegerFieldUpdater<BufferPerformanceBench_jmh_B2> tearIterationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(BufferPerformanceBench_jmh_B2.class, "tearIterationMutex");
    public static final AtomicIntegerFieldUpdater<BufferPerformanceBench_jmh_B2> setupInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(BufferPerformanceBench_jmh_B2.class, "setupInvocationMutex");
    public static final AtomicIntegerFieldUpdater<BufferPerformanceBench_jmh_B2> tearInvocationMutexUpdater
         = AtomicIntegerFieldUpdater.newUpdater(BufferPerformanceBench_jmh_B2.class, "tearInvocationMutex");
    
}
