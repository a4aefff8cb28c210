/*
 * Adds no members; every field and method comes from its superclass.
 */
package com.avos.avoscloud.okio.benchmarks.generated;

public class BufferPerformanceBench_HotBuffers_jmh extends BufferPerformanceBench_HotBuffers_jmh_B3 {

}
