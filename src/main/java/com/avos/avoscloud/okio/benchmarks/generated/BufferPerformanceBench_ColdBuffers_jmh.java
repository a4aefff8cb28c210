/*
 * Adds no members; every field and method comes from its superclass.
 */
package com.avos.avoscloud.okio.benchmarks.generated;

public class BufferPerformanceBench_ColdBuffers_jmh extends BufferPerformanceBench_ColdBuffers_jmh_B3 {

}
